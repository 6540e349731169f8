/*
 * Connects the activity_file_manager layout to typed fields and checks that every required child
 * exists. Both inflate overloads end in bind. bind looks up each child by ID in a fixed order and
 * wraps the included title view in a CommonTitleBinding. It either returns a fully filled binding
 * or throws for the first view it cannot find. Callers use getRoot as the content view and the
 * public fields to reach children.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.jk.fastzip.app.R;
import com.braredor.common.view.CustomTextView;
import com.lihang.ShadowLayout;

public final class ActivityFileManagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CustomTextView ctZip;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ShadowLayout slBottomLayout;

  @NonNull
  public final TabLayout subTabLayout;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * A nested binding rather than a view. It is built from the title_layout child, so its own
   * fields reach the title's inner views.
   */
  @NonNull
  public final CommonTitleBinding titleLayout;

  @NonNull
  public final TextView tvSelectAll;

  @NonNull
  public final TextView tvSelectSize;

  private ActivityFileManagerBinding(@NonNull FrameLayout rootView,
      @NonNull CustomTextView ctZip, @NonNull RecyclerView recyclerView,
      @NonNull ShadowLayout slBottomLayout, @NonNull TabLayout subTabLayout,
      @NonNull TabLayout tabLayout, @NonNull CommonTitleBinding titleLayout,
      @NonNull TextView tvSelectAll, @NonNull TextView tvSelectSize) {
    this.rootView = rootView;
    this.ctZip = ctZip;
    this.recyclerView = recyclerView;
    this.slBottomLayout = slBottomLayout;
    this.subTabLayout = subTabLayout;
    this.tabLayout = tabLayout;
    this.titleLayout = titleLayout;
    this.tvSelectAll = tvSelectAll;
    this.tvSelectSize = tvSelectSize;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false means the root gets no layout params from a container and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params. Attaching
    // happens on the next line instead. With attachToParent true, parent must be non-null, or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_file_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileManagerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its ID in id before the lookup. When a break leaves the block, id therefore
    // holds the first missing view, and later lookups are skipped.
    missingId: {
      id = R.id.ct_zip;
      CustomTextView ctZip = ViewBindings.findChildViewById(rootView, id);
      if (ctZip == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sl_bottom_layout;
      ShadowLayout slBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (slBottomLayout == null) {
        break missingId;
      }

      id = R.id.subTabLayout;
      TabLayout subTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (subTabLayout == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      // The title view is checked for null before CommonTitleBinding.bind runs, so a missing
      // include is reported here under title_layout.
      CommonTitleBinding binding_titleLayout = CommonTitleBinding.bind(titleLayout);

      id = R.id.tv_select_all;
      TextView tvSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAll == null) {
        break missingId;
      }

      id = R.id.tv_select_size;
      TextView tvSelectSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectSize == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout, which getRoot then returns with
      // that type.
      return new ActivityFileManagerBinding((FrameLayout) rootView, ctZip, recyclerView,
          slBottomLayout, subTabLayout, tabLayout, binding_titleLayout, tvSelectAll, tvSelectSize);
    }
    // Reached only through a break. getResourceName turns the numeric id into a name such as
    // package:id/tv_select_size for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
