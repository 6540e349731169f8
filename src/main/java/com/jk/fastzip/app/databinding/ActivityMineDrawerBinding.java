/*
 * Binds the activity_mine_drawer layout: a FrameLayout root holding drawerPanel, drawerScrim and
 * flContainer. inflate builds the tree and hands it to bind. bind looks up the three ids in that
 * order and either builds the binding or throws, naming the first id that is absent.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import com.jk.fastzip.app.R;

@SuppressWarnings("all")
public final class ActivityMineDrawerBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.FrameLayout rootView;

  @androidx.annotation.NonNull
  public final android.widget.FrameLayout drawerPanel;

  /**
   * Typed as a plain View, so any view class placed under drawerScrim is accepted without a cast
   * failure.
   */
  @androidx.annotation.NonNull
  public final android.view.View drawerScrim;

  @androidx.annotation.NonNull
  public final android.widget.FrameLayout flContainer;

  private ActivityMineDrawerBinding(@androidx.annotation.NonNull android.widget.FrameLayout rootView,
      @androidx.annotation.NonNull android.widget.FrameLayout drawerPanel,
      @androidx.annotation.NonNull android.view.View drawerScrim,
      @androidx.annotation.NonNull android.widget.FrameLayout flContainer) {
    this.rootView = rootView;
    this.drawerPanel = drawerPanel;
    this.drawerScrim = drawerScrim;
    this.flContainer = flContainer;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ActivityMineDrawerBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ActivityMineDrawerBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params. attachToRoot stays false so that bind gets this
    // layout's root, and a true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_mine_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static ActivityMineDrawerBinding bind(@androidx.annotation.NonNull View rootView) {
    // Leaving the block early keeps in id the first view that is missing.
    int id;
    missingId: {
      id = R.id.drawerPanel;
      android.widget.FrameLayout drawerPanel = ViewBindings.findChildViewById(rootView, id);
      if (drawerPanel == null) {
        break missingId;
      }

      id = R.id.drawerScrim;
      View drawerScrim = ViewBindings.findChildViewById(rootView, id);
      if (drawerScrim == null) {
        break missingId;
      }

      id = R.id.fl_container;
      android.widget.FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      // Reached only after all three ids are found; the root must be a FrameLayout, or this cast
      // throws ClassCastException.
      return new ActivityMineDrawerBinding((android.widget.FrameLayout) rootView, drawerPanel,
          drawerScrim, flContainer);
    }
    // Example: with drawerPanel present but drawerScrim absent, id holds R.id.drawerScrim, and the
    // message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
