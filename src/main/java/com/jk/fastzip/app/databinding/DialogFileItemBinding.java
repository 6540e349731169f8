/*
 * Gives typed access to the eleven child views of the dialog_file_item layout: one EditText, three
 * LinearLayouts and seven TextViews. The two inflate overloads build the tree from that layout and
 * hand its root to bind. bind finds every child by ID and throws before construction if any one is
 * absent. The returned object keeps the root and all children in final fields, so it is valid only
 * for that one inflated tree.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jk.fastzip.app.R;

public final class DialogFileItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etFilename;

  @NonNull
  public final LinearLayout llFilePathLayout;

  @NonNull
  public final LinearLayout llResetNameLayout;

  /**
   * A LinearLayout found by the ID ll_root_layout. ViewBindings.findChildViewById searches the
   * children of rootView rather than rootView itself, so this is a separate view from the one
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout llRootLayout;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvFilePath;

  @NonNull
  public final TextView tvPath;

  @NonNull
  public final TextView tvResetName;

  @NonNull
  public final TextView tvShare;

  @NonNull
  public final TextView tvSure;

  private DialogFileItemBinding(@NonNull LinearLayout rootView, @NonNull EditText etFilename,
      @NonNull LinearLayout llFilePathLayout, @NonNull LinearLayout llResetNameLayout,
      @NonNull LinearLayout llRootLayout, @NonNull TextView tvCancel, @NonNull TextView tvDelete,
      @NonNull TextView tvFilePath, @NonNull TextView tvPath, @NonNull TextView tvResetName,
      @NonNull TextView tvShare, @NonNull TextView tvSure) {
    this.rootView = rootView;
    this.etFilename = etFilename;
    this.llFilePathLayout = llFilePathLayout;
    this.llResetNameLayout = llResetNameLayout;
    this.llRootLayout = llRootLayout;
    this.tvCancel = tvCancel;
    this.tvDelete = tvDelete;
    this.tvFilePath = tvFilePath;
    this.tvPath = tvPath;
    this.tvResetName = tvResetName;
    this.tvShare = tvShare;
    this.tvSure = tvSure;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to generate layout params from. The root's
    // own layout attributes in the XML therefore do not become LayoutParams until the view is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false here. Attaching is done by the explicit addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_file_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileItemBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names exactly the view that was
    // not found.
    int id;
    missingId: {
      id = R.id.et_filename;
      EditText etFilename = ViewBindings.findChildViewById(rootView, id);
      if (etFilename == null) {
        break missingId;
      }

      id = R.id.ll_file_path_layout;
      LinearLayout llFilePathLayout = ViewBindings.findChildViewById(rootView, id);
      if (llFilePathLayout == null) {
        break missingId;
      }

      id = R.id.ll_reset_name_layout;
      LinearLayout llResetNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (llResetNameLayout == null) {
        break missingId;
      }

      id = R.id.ll_root_layout;
      LinearLayout llRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (llRootLayout == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_file_path;
      TextView tvFilePath = ViewBindings.findChildViewById(rootView, id);
      if (tvFilePath == null) {
        break missingId;
      }

      id = R.id.tv_path;
      TextView tvPath = ViewBindings.findChildViewById(rootView, id);
      if (tvPath == null) {
        break missingId;
      }

      id = R.id.tv_reset_name;
      TextView tvResetName = ViewBindings.findChildViewById(rootView, id);
      if (tvResetName == null) {
        break missingId;
      }

      id = R.id.tv_share;
      TextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      id = R.id.tv_sure;
      TextView tvSure = ViewBindings.findChildViewById(rootView, id);
      if (tvSure == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast requires the inflated root to be
      // a LinearLayout; otherwise a ClassCastException escapes instead of the missing-view error.
      return new DialogFileItemBinding((LinearLayout) rootView, etFilename, llFilePathLayout,
          llResetNameLayout, llRootLayout, tvCancel, tvDelete, tvFilePath, tvPath, tvResetName,
          tvShare, tvSure);
    }
    // getResourceName returns the full package:type/entry form. If only tv_sure, the last of the
    // eleven lookups, is absent, the message ends in the app's id/tv_sure name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
