/*
 * Connects the activity_guide_pay layout to typed fields for its close button, bottom bar, banner,
 * pay view, scroll view, auto-polling list and web view. inflate creates the view tree and passes
 * it to bind. bind finds every child by ID in a fixed order and fails on the first one absent.
 * Only a fully filled binding is ever returned, so callers can use every public field without null
 * checks.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jk.fastzip.app.R;
import com.jk.fufeicommon.views.FufeiCommonPayView;
import com.braredor.common.view.AutoPollRecyclerView;
import com.youth.banner.Banner;

public final class ActivityGuidePayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final LinearLayout llBottomLayout;

  @NonNull
  public final Banner mBanner;

  @NonNull
  public final FufeiCommonPayView payView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final AutoPollRecyclerView vipRecyclerView;

  @NonNull
  public final WebView webView;

  private ActivityGuidePayBinding(@NonNull FrameLayout rootView, @NonNull ImageView imgClose,
      @NonNull LinearLayout llBottomLayout, @NonNull Banner mBanner,
      @NonNull FufeiCommonPayView payView, @NonNull NestedScrollView scrollView,
      @NonNull AutoPollRecyclerView vipRecyclerView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.imgClose = imgClose;
    this.llBottomLayout = llBottomLayout;
    this.mBanner = mBanner;
    this.payView = payView;
    this.scrollView = scrollView;
    this.vipRecyclerView = vipRecyclerView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGuidePayBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates an unattached tree with no parent, suitable for setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGuidePayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here so the parent only lends layout params. When attachToParent is
    // true, the next line attaches the root, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_guide_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGuidePayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block acts as a single exit for failure. id is set before each lookup, so after
    // any break it names the view that was not found.
    missingId: {
      id = R.id.img_close;
      ImageView imgClose = ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.ll_bottom_layout;
      LinearLayout llBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (llBottomLayout == null) {
        break missingId;
      }

      id = R.id.mBanner;
      Banner mBanner = ViewBindings.findChildViewById(rootView, id);
      if (mBanner == null) {
        break missingId;
      }

      id = R.id.payView;
      FufeiCommonPayView payView = ViewBindings.findChildViewById(rootView, id);
      if (payView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.vip_recyclerView;
      AutoPollRecyclerView vipRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (vipRecyclerView == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so the layout's top element must be one or a
      // ClassCastException follows.
      return new ActivityGuidePayBinding((FrameLayout) rootView, imgClose, llBottomLayout, mBanner,
          payView, scrollView, vipRecyclerView, webView);
    }
    // Turns the stored id into its resource name, so the exception says which view was missing,
    // for example package:id/webView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
