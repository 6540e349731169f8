/*
 * Binds the activity_recently layout to typed fields. Both inflate overloads end in bind, which
 * checks six ids in a fixed order and wraps the title_layout view in a CommonTitleBinding. Only
 * when all six are present does bind construct the instance; otherwise it reports the first absent
 * id in a NullPointerException. The instance then holds final references and does no further
 * lookups.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import com.jk.fastzip.app.R;

@SuppressWarnings("all")
public final class ActivityRecentlyBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.FrameLayout rootView;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout bottomLayout;

  @androidx.annotation.NonNull
  public final com.braredor.common.view.CustomTextView ctZip;

  @androidx.annotation.NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  /**
   * Holds the nested binding built from the title_layout view, not the view itself.
   */
  @androidx.annotation.NonNull
  public final CommonTitleBinding titleLayout;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvSelectAll;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvSelectSize;

  /**
   * Private; bind is the only caller and supplies every argument already checked non-null, in this
   * parameter order.
   */
  private ActivityRecentlyBinding(@androidx.annotation.NonNull android.widget.FrameLayout rootView,
      @androidx.annotation.NonNull android.widget.LinearLayout bottomLayout,
      @androidx.annotation.NonNull com.braredor.common.view.CustomTextView ctZip,
      @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView recyclerView,
      @androidx.annotation.NonNull CommonTitleBinding titleLayout,
      @androidx.annotation.NonNull android.widget.TextView tvSelectAll,
      @androidx.annotation.NonNull android.widget.TextView tvSelectSize) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.ctZip = ctZip;
    this.recyclerView = recyclerView;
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
  public static ActivityRecentlyBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // With no parent, the root comes back unattached, and its XML layout_ attributes produce no
    // layout params.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ActivityRecentlyBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the inflated root itself, which is what bind
    // needs; the parent only shapes its layout params.
    View root = inflater.inflate(R.layout.activity_recently, parent, false);
    // A true attachToParent needs a non-null parent. The root is added before bind runs, so if
    // bind fails, the view stays attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ActivityRecentlyBinding bind(@androidx.annotation.NonNull View rootView) {
    // Leaving the block early keeps in id the first view that is missing.
    int id;
    missingId: {
      id = R.id.bottom_layout;
      android.widget.LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.ct_zip;
      // ct_zip must be a com.braredor.common.view.CustomTextView. A view of another class fails the
      // cast on assignment.
      com.braredor.common.view.CustomTextView ctZip = ViewBindings.findChildViewById(rootView, id);
      if (ctZip == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      androidx.recyclerview.widget.RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      // Only the presence of title_layout is checked here; its contents are left to
      // CommonTitleBinding.bind, which runs before tv_select_all and tv_select_size are looked up.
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

      // The root must be a FrameLayout; another class throws ClassCastException here even though
      // every id was found.
      return new ActivityRecentlyBinding((android.widget.FrameLayout) rootView, bottomLayout, ctZip,
          recyclerView, binding_titleLayout, tvSelectAll, tvSelectSize);
    }
    // Example: a layout lacking only tv_select_size reaches here with id equal to
    // R.id.tv_select_size, and getResourceName gives its package:id/tv_select_size name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
