/*
 * Binds the dialog_common_loading layout, whose LinearLayout root must contain a TextView with id
 * tv_common_loading. inflate loads the layout, optionally attaches it to a parent, and passes the
 * root to bind, which looks up that one view and throws naming its id when it is absent.
 */
package com.braredor.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braredor.common.R;

public final class DialogCommonLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCommonLoading;

  private DialogCommonLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvCommonLoading) {
    this.rootView = rootView;
    this.tvCommonLoading = tvCommonLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommonLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCommonLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent, which may be null, only lends layout parameters;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_common_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommonLoadingBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out and reports its id.
    int id;
    missingId: {
      id = R.id.tv_common_loading;
      TextView tvCommonLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvCommonLoading == null) {
        break missingId;
      }

      // The root cast means a layout whose root is not a LinearLayout fails here rather than at
      // the lookup.
      return new DialogCommonLoadingBinding((LinearLayout) rootView, tvCommonLoading);
    }
    // Only one id is checked, so any message from here names tv_common_loading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
