/*
 * Gives typed access to the seven child views of the dialog_file_unzip layout, among them an
 * EditText, an ImageView and three TextViews, kept together with the root in final fields. The
 * inflate overloads build that layout and pass its root to bind. bind looks up the IDs in a fixed
 * order and throws a NullPointerException naming the first one it cannot find. Nothing here holds
 * state beyond the view references, so callers read and set values through the fields.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jk.fastzip.app.R;
import com.braredor.common.view.CustomTextView;

/**
 * Binds R.layout.dialog_file_unzip, including a CustomTextView from com.braredor.common.view; all
 * seven views must exist for bind to return.
 */
public final class DialogFileUnzipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView ctZip;

  @NonNull
  public final EditText etUnzipPassword;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout llRootLayout;

  @NonNull
  public final TextView tvFileInfo;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvUnzipPath;

  private DialogFileUnzipBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView ctZip,
      @NonNull EditText etUnzipPassword, @NonNull ImageView ivClose,
      @NonNull LinearLayout llRootLayout, @NonNull TextView tvFileInfo,
      @NonNull TextView tvFileName, @NonNull TextView tvUnzipPath) {
    this.rootView = rootView;
    this.ctZip = ctZip;
    this.etUnzipPassword = etUnzipPassword;
    this.ivClose = ivClose;
    this.llRootLayout = llRootLayout;
    this.tvFileInfo = tvFileInfo;
    this.tvFileName = tvFileName;
    this.tvUnzipPath = tvUnzipPath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileUnzipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileUnzipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only as a source of layout params and is never attached here. Attachment is
    // left to the explicit addView, which fails on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_file_unzip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileUnzipBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ct_zip;
      // findChildViewById is generic, so the CustomTextView type is inferred from this
      // declaration. If the view with ID ct_zip has another class, the implicit cast fails with
      // ClassCastException rather than with the missing-view error.
      CustomTextView ctZip = ViewBindings.findChildViewById(rootView, id);
      if (ctZip == null) {
        break missingId;
      }

      id = R.id.et_unzip_password;
      EditText etUnzipPassword = ViewBindings.findChildViewById(rootView, id);
      if (etUnzipPassword == null) {
        break missingId;
      }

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

      id = R.id.tv_file_info;
      TextView tvFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvFileInfo == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_unzip_path;
      TextView tvUnzipPath = ViewBindings.findChildViewById(rootView, id);
      if (tvUnzipPath == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, matching getRoot's declared return type. The root and
      // llRootLayout are distinct views because the lookups search only below the root.
      return new DialogFileUnzipBinding((LinearLayout) rootView, ctZip, etUnzipPassword, ivClose,
          llRootLayout, tvFileInfo, tvFileName, tvUnzipPath);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
