/*
 * Binds the activity_record_detail layout, whose FrameLayout root holds a RecyclerView plus two
 * included sections that get their own bindings. bind resolves record_detail_action, recyclerView
 * and title_layout in that order. It turns the two included views into a RecordDetailActionBinding
 * and a CommonTitleBinding, then builds the instance. A missing id ends in a NullPointerException
 * that names it.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import com.jk.fastzip.app.R;

@SuppressWarnings("all")
public final class ActivityRecordDetailBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.FrameLayout rootView;

  /**
   * Nested binding for the record_detail_action view; the view itself is not kept as a field.
   */
  @androidx.annotation.NonNull
  public final RecordDetailActionBinding recordDetailAction;

  @androidx.annotation.NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  @androidx.annotation.NonNull
  public final CommonTitleBinding titleLayout;

  private ActivityRecordDetailBinding(@androidx.annotation.NonNull
      android.widget.FrameLayout rootView,
      @androidx.annotation.NonNull RecordDetailActionBinding recordDetailAction,
      @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView recyclerView,
      @androidx.annotation.NonNull CommonTitleBinding titleLayout) {
    this.rootView = rootView;
    this.recordDetailAction = recordDetailAction;
    this.recyclerView = recyclerView;
    this.titleLayout = titleLayout;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ActivityRecordDetailBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ActivityRecordDetailBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable
      ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params. attachToRoot stays false so that bind gets this
    // layout's root, and attaching happens below only on request, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_record_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ActivityRecordDetailBinding bind(@androidx.annotation.NonNull View rootView) {
    // Leaving the block early keeps in id the first view that is missing.
    int id;
    missingId: {
      id = R.id.record_detail_action;
      View recordDetailAction = ViewBindings.findChildViewById(rootView, id);
      if (recordDetailAction == null) {
        break missingId;
      }
      // Only the presence of the view is checked here; what it must contain is left to
      // RecordDetailActionBinding.bind, which runs before recyclerView is looked up.
      RecordDetailActionBinding binding_recordDetailAction = RecordDetailActionBinding.bind(recordDetailAction);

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
      CommonTitleBinding binding_titleLayout = CommonTitleBinding.bind(titleLayout);

      // All three ids were found; the root must still be a FrameLayout, or this cast throws
      // ClassCastException.
      return new ActivityRecordDetailBinding((android.widget.FrameLayout) rootView,
          binding_recordDetailAction, recyclerView, binding_titleLayout);
    }
    // Example: if record_detail_action exists but recyclerView does not, the block is left with id
    // set to R.id.recyclerView, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
