/*
 * Binds the layout_common_empty layout: an ImageView and a TextView found by id under a
 * LinearLayout root. inflate loads the layout, attaches it by hand when asked, and hands the root
 * to bind, which checks the two children in order and throws naming the first one missing. The
 * root itself also fills the layoutCommonEmpty field.
 */
package com.braredor.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braredor.common.R;

public final class LayoutCommonEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCommonEmpty;

  /**
   * Refers to the same object as rootView, so getRoot() and this field can be used
   * interchangeably.
   */
  @NonNull
  public final LinearLayout layoutCommonEmpty;

  @NonNull
  public final TextView tvCommonEmpty;

  private LayoutCommonEmptyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCommonEmpty, @NonNull LinearLayout layoutCommonEmpty,
      @NonNull TextView tvCommonEmpty) {
    this.rootView = rootView;
    this.ivCommonEmpty = ivCommonEmpty;
    this.layoutCommonEmpty = layoutCommonEmpty;
    this.tvCommonEmpty = tvCommonEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCommonEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCommonEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.layout_common_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCommonEmptyBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, breaks out and reports its id.
    int id;
    missingId: {
      id = R.id.iv_common_empty;
      ImageView ivCommonEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivCommonEmpty == null) {
        break missingId;
      }

      // Taken from the root rather than looked up among its children, so it adds no missing-view
      // check; the cast throws if the root is not a LinearLayout.
      LinearLayout layoutCommonEmpty = (LinearLayout) rootView;

      id = R.id.tv_common_empty;
      TextView tvCommonEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvCommonEmpty == null) {
        break missingId;
      }

      return new LayoutCommonEmptyBinding((LinearLayout) rootView, ivCommonEmpty, layoutCommonEmpty,
          tvCommonEmpty);
    }
    // If ivCommonEmpty is missing, tv_common_empty is never checked and the message names only
    // iv_common_empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
