/*
 * Binds the dialog_commom layout to typed fields: inflate loads the layout and hands its root to
 * bind, which finds each of seven required child views by id and builds the binding through the
 * private constructor. bind stops at the first child it cannot find and throws with that id's
 * resource name, so a binding either holds every view or is never created. The root must be a
 * LinearLayout because bind casts it.
 */
package com.braredor.common.databinding;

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

import com.braredor.common.R;
import com.braredor.common.view.CustomTextView;

public final class DialogCommomBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot, which returns this same view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView cancel;

  @NonNull
  public final TextView content;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final ImageView ivDialogClose;

  @NonNull
  public final LinearLayout llPassword;

  @NonNull
  public final CustomTextView submit;

  @NonNull
  public final TextView title;

  private DialogCommomBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView cancel,
      @NonNull TextView content, @NonNull EditText etPassword, @NonNull ImageView ivDialogClose,
      @NonNull LinearLayout llPassword, @NonNull CustomTextView submit, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.content = content;
    this.etPassword = etPassword;
    this.ivDialogClose = ivDialogClose;
    this.llPassword = llPassword;
    this.submit = submit;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater so the parent only supplies layout parameters; the root is
    // attached by hand below when asked. Asking to attach with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_commom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommomBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out and reports its id.
    int id;
    // id is reassigned before every lookup, so after a break it holds the id that failed and the
    // code after the block can name it in the message.
    missingId: {
      id = R.id.cancel;
      CustomTextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.iv_dialog_close;
      ImageView ivDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogClose == null) {
        break missingId;
      }

      id = R.id.ll_password;
      LinearLayout llPassword = ViewBindings.findChildViewById(rootView, id);
      if (llPassword == null) {
        break missingId;
      }

      id = R.id.submit;
      CustomTextView submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new DialogCommomBinding((LinearLayout) rootView, cancel, content, etPassword,
          ivDialogClose, llPassword, submit, title);
    }
    // getResourceName gives the full resource name in package:type/entry form, so a missing title
    // yields a message ending in something like package:id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
