/*
 * Connects the activity_input_course layout to typed fields: five image views, an image view named
 * tvTips, and a nested title binding. Both inflate forms end in bind. bind looks up each child by
 * ID in declaration order and wraps title_layout in CommonTitleBinding. It either returns a
 * complete binding or throws, naming the first missing child.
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

public final class ActivityInputCourseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivImg;

  @NonNull
  public final ImageView ivOne;

  @NonNull
  public final ImageView ivShareType;

  @NonNull
  public final ImageView ivThree;

  @NonNull
  public final ImageView ivTwo;

  /**
   * Holds the nested binding for the included title layout, not the title view itself. The inner
   * views are reached through its fields.
   */
  @NonNull
  public final CommonTitleBinding titleLayout;

  /**
   * Despite its prefix, this child is typed and looked up as an ImageView, so the layout element
   * with id tv_tips must be an image view.
   */
  @NonNull
  public final ImageView tvTips;

  private ActivityInputCourseBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivImg,
      @NonNull ImageView ivOne, @NonNull ImageView ivShareType, @NonNull ImageView ivThree,
      @NonNull ImageView ivTwo, @NonNull CommonTitleBinding titleLayout,
      @NonNull ImageView tvTips) {
    this.rootView = rootView;
    this.ivImg = ivImg;
    this.ivOne = ivOne;
    this.ivShareType = ivShareType;
    this.ivThree = ivThree;
    this.ivTwo = ivTwo;
    this.titleLayout = titleLayout;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInputCourseBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach gives a free-standing tree without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInputCourseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly, so parent is used only for layout params. With
    // attachToParent true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_input_course, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInputCourseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in a fixed order, and each records its ID first. A break therefore exits with id
    // set to the first child that could not be found.
    missingId: {
      id = R.id.iv_img;
      ImageView ivImg = ViewBindings.findChildViewById(rootView, id);
      if (ivImg == null) {
        break missingId;
      }

      id = R.id.iv_one;
      ImageView ivOne = ViewBindings.findChildViewById(rootView, id);
      if (ivOne == null) {
        break missingId;
      }

      id = R.id.iv_share_type;
      ImageView ivShareType = ViewBindings.findChildViewById(rootView, id);
      if (ivShareType == null) {
        break missingId;
      }

      id = R.id.iv_three;
      ImageView ivThree = ViewBindings.findChildViewById(rootView, id);
      if (ivThree == null) {
        break missingId;
      }

      id = R.id.iv_two;
      ImageView ivTwo = ViewBindings.findChildViewById(rootView, id);
      if (ivTwo == null) {
        break missingId;
      }

      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      // Wrapping happens only after the null check, so a missing include is reported under
      // title_layout rather than inside the nested bind.
      CommonTitleBinding binding_titleLayout = CommonTitleBinding.bind(titleLayout);

      id = R.id.tv_tips;
      ImageView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ActivityInputCourseBinding((LinearLayout) rootView, ivImg, ivOne, ivShareType,
          ivThree, ivTwo, binding_titleLayout, tvTips);
    }
    // getResourceName converts the stored id into a name, such as package:id/tv_tips, for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
