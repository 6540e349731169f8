/*
 * Binds the dialog_file_tips layout, exposing an ImageView and an inner LinearLayout alongside the
 * root. inflate builds the tree, and bind checks both IDs before anything is constructed.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jk.fastzip.app.R;

public final class DialogFileTipsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout llRootLayout;

  private DialogFileTipsBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivClose,
      @NonNull LinearLayout llRootLayout) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.llRootLayout = llRootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_file_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only two lookups run, iv_close and then ll_root_layout. If both are absent, the error names
   * iv_close, because the first failure breaks out before the second is tried.
   */
  @NonNull
  public static DialogFileTipsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ll_root_layout;
      LinearLayout llRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (llRootLayout == null) {
        break missingId;
      }

      // Success path: rootView must be a LinearLayout for the cast to hold. It differs from
      // llRootLayout because findChildViewById looks only below the root.
      return new DialogFileTipsBinding((LinearLayout) rootView, ivClose, llRootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
