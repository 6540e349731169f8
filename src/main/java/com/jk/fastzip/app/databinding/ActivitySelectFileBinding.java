/*
 * Binds the activity_select_file layout to typed fields: two CustomTextViews, an ImageView, two
 * RecyclerViews, a ShadowLayout, a TabLayout, the included title section as a CommonTitleBinding,
 * and two TextViews. bind checks ten ids in a fixed order and throws, naming the first one that is
 * absent. Only when all ten are found does it cast the root to FrameLayout and call the private
 * constructor. Both inflate overloads route the new tree through bind, so every path to an
 * instance passes the same checks.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import com.jk.fastzip.app.R;

@SuppressWarnings("all")
public final class ActivitySelectFileBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.FrameLayout rootView;

  @androidx.annotation.NonNull
  public final com.braredor.common.view.CustomTextView ctZip;

  @androidx.annotation.NonNull
  public final com.braredor.common.view.CustomTextView ctZipPackage;

  @androidx.annotation.NonNull
  public final android.widget.ImageView ivInput;

  /**
   * recyclerView and selectRecyclerView share a class, so the layout must keep each id on the
   * intended list; swapped ids would bind without any error.
   */
  @androidx.annotation.NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  @androidx.annotation.NonNull
  public final androidx.recyclerview.widget.RecyclerView selectRecyclerView;

  @androidx.annotation.NonNull
  public final com.lihang.ShadowLayout slBottomLayout;

  @androidx.annotation.NonNull
  public final com.google.android.material.tabs.TabLayout sourceTabLayout;

  /**
   * Holds the CommonTitleBinding built from the title_layout view rather than the view itself.
   */
  @androidx.annotation.NonNull
  public final CommonTitleBinding titleLayout;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvSelectAll;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvSelectSize;

  /**
   * Private; the argument order matches the single call at the end of bind, where every value is
   * already non-null.
   */
  private ActivitySelectFileBinding(@androidx.annotation.NonNull android.widget.FrameLayout rootView,
      @androidx.annotation.NonNull com.braredor.common.view.CustomTextView ctZip,
      @androidx.annotation.NonNull com.braredor.common.view.CustomTextView ctZipPackage,
      @androidx.annotation.NonNull android.widget.ImageView ivInput,
      @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView recyclerView,
      @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView selectRecyclerView,
      @androidx.annotation.NonNull com.lihang.ShadowLayout slBottomLayout,
      @androidx.annotation.NonNull com.google.android.material.tabs.TabLayout sourceTabLayout,
      @androidx.annotation.NonNull CommonTitleBinding titleLayout,
      @androidx.annotation.NonNull android.widget.TextView tvSelectAll,
      @androidx.annotation.NonNull android.widget.TextView tvSelectSize) {
    this.rootView = rootView;
    this.ctZip = ctZip;
    this.ctZipPackage = ctZipPackage;
    this.ivInput = ivInput;
    this.recyclerView = recyclerView;
    this.selectRecyclerView = selectRecyclerView;
    this.slBottomLayout = slBottomLayout;
    this.sourceTabLayout = sourceTabLayout;
    this.titleLayout = titleLayout;
    this.tvSelectAll = tvSelectAll;
    this.tvSelectSize = tvSelectSize;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ActivitySelectFileBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root comes back unattached, and its XML layout_
    // attributes produce no layout params.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ActivitySelectFileBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns this layout's root, not the parent;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_select_file, parent, false);
    // A true attachToParent needs a non-null parent. The view is added before bind runs, so if
    // bind fails, the view stays attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ActivitySelectFileBinding bind(@androidx.annotation.NonNull View rootView) {
    // Leaving the block early keeps in id the first view that is missing.
    int id;
    missingId: {
      id = R.id.ct_zip;
      // Both ct_zip and ct_zip_package must be com.braredor.common.view.CustomTextView. Another class
      // under either id fails the cast on assignment.
      com.braredor.common.view.CustomTextView ctZip = ViewBindings.findChildViewById(rootView, id);
      if (ctZip == null) {
        break missingId;
      }

      id = R.id.ct_zip_package;
      com.braredor.common.view.CustomTextView ctZipPackage = ViewBindings.findChildViewById(rootView, id);
      if (ctZipPackage == null) {
        break missingId;
      }

      id = R.id.iv_input;
      android.widget.ImageView ivInput = ViewBindings.findChildViewById(rootView, id);
      if (ivInput == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      androidx.recyclerview.widget.RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // This id is looked up separately from recyclerView, so both lists must exist under the root
      // even if one of them is empty.
      id = R.id.selectRecyclerView;
      androidx.recyclerview.widget.RecyclerView selectRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (selectRecyclerView == null) {
        break missingId;
      }

      id = R.id.sl_bottom_layout;
      com.lihang.ShadowLayout slBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (slBottomLayout == null) {
        break missingId;
      }

      id = R.id.sourceTabLayout;
      com.google.android.material.tabs.TabLayout sourceTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (sourceTabLayout == null) {
        break missingId;
      }

      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      // Only the presence of title_layout is checked here; its contents are left to
      // CommonTitleBinding.bind, which runs before the two TextView ids are checked.
      CommonTitleBinding binding_titleLayout = CommonTitleBinding.bind(titleLayout);

      id = R.id.tv_select_all;
      android.widget.TextView tvSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAll == null) {
        break missingId;
      }

      id = R.id.tv_select_size;
      android.widget.TextView tvSelectSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectSize == null) {
        break missingId;
      }

      // All ten ids were found; the root must still be a FrameLayout, or this cast throws
      // ClassCastException.
      return new ActivitySelectFileBinding((android.widget.FrameLayout) rootView, ctZip,
          ctZipPackage, ivInput, recyclerView, selectRecyclerView, slBottomLayout, sourceTabLayout,
          binding_titleLayout, tvSelectAll, tvSelectSize);
    }
    // Example: if ct_zip is present and ct_zip_package is absent, id is R.id.ct_zip_package here,
    // and the message ends with its :id/ct_zip_package name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
