/*
 * Connects the activity_input_flow layout to a nested title binding and three text views. inflate
 * builds the tree and passes it to bind. bind first wraps the included title view, then finds the
 * three text views in order. It returns a complete binding or throws, naming the first child it
 * could not find.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jk.fastzip.app.R;

public final class ActivityInputFlowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding made from the title_layout child, giving typed access to the title's own
   * inner views.
   */
  @NonNull
  public final CommonTitleBinding titleLayout;

  @NonNull
  public final TextView tvInputOne;

  @NonNull
  public final TextView tvInputThree;

  @NonNull
  public final TextView tvInputTwo;

  private ActivityInputFlowBinding(@NonNull LinearLayout rootView,
      @NonNull CommonTitleBinding titleLayout, @NonNull TextView tvInputOne,
      @NonNull TextView tvInputThree, @NonNull TextView tvInputTwo) {
    this.rootView = rootView;
    this.titleLayout = titleLayout;
    this.tvInputOne = tvInputOne;
    this.tvInputThree = tvInputThree;
    this.tvInputTwo = tvInputTwo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInputFlowBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the root has no container layout params until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInputFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. parent only supplies layout params, and attaching is done on
    // the next line when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_input_flow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInputFlowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is assigned before each lookup, so after a break it identifies the first missing view. No
    // later lookup runs.
    missingId: {
      id = R.id.title_layout;
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }
      // CommonTitleBinding.bind is called only once the title view is known to exist.
      CommonTitleBinding binding_titleLayout = CommonTitleBinding.bind(titleLayout);

      id = R.id.tv_input_one;
      TextView tvInputOne = ViewBindings.findChildViewById(rootView, id);
      if (tvInputOne == null) {
        break missingId;
      }

      id = R.id.tv_input_three;
      TextView tvInputThree = ViewBindings.findChildViewById(rootView, id);
      if (tvInputThree == null) {
        break missingId;
      }

      id = R.id.tv_input_two;
      TextView tvInputTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvInputTwo == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, which requires the layout's top element to be one.
      return new ActivityInputFlowBinding((LinearLayout) rootView, binding_titleLayout, tvInputOne,
          tvInputThree, tvInputTwo);
    }
    // Reached only after a break. The missing id is converted to its resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
