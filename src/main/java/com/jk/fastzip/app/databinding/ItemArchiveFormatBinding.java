/*
 * Binds the item_archive_format layout, whose root is the only bound view. bind casts the root to
 * CustomTextView and stores that same object as both rootView and ctArchiveFormat, with no child
 * lookup and no resource-name error path.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jk.fastzip.app.R;
import com.braredor.common.view.CustomTextView;

public final class ItemArchiveFormatBinding implements ViewBinding {
  @NonNull
  private final CustomTextView rootView;

  @NonNull
  public final CustomTextView ctArchiveFormat;

  private ItemArchiveFormatBinding(@NonNull CustomTextView rootView,
      @NonNull CustomTextView ctArchiveFormat) {
    this.rootView = rootView;
    this.ctArchiveFormat = ctArchiveFormat;
  }

  @Override
  @NonNull
  public CustomTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArchiveFormatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemArchiveFormatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_archive_format, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArchiveFormatBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so this check turns a null root into a
    // NullPointerException naming rootView instead of a binding holding null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast fails with ClassCastException if the layout's root is another view type.
    // ctArchiveFormat and getRoot() are then one object, so a change made through either shows on
    // both.
    CustomTextView ctArchiveFormat = (CustomTextView) rootView;

    return new ItemArchiveFormatBinding((CustomTextView) rootView, ctArchiveFormat);
  }
}
