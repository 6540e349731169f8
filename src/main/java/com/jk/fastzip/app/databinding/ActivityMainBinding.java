/*
 * Gives typed access to the views of the activity_main layout. Callers either inflate the layout
 * through one of the two inflate methods, which both end in bind, or pass an already inflated view
 * straight to bind. bind looks up each required id under the root and wraps the
 * layout_select_action view in its own DialogSelectItemBinding. Only when every lookup succeeds
 * does it build the instance through the private constructor; otherwise it throws, naming the
 * first id it could not find. The instance holds only final references to those views and never
 * searches the hierarchy again.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import com.jk.fastzip.app.R;

/**
 * Every field is final and set once by the private constructor, so an instance reflects the view
 * tree handed to bind. If views are later removed or replaced, the fields keep pointing at the old
 * objects.
 */
@SuppressWarnings("all")
public final class ActivityMainBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as FrameLayout rather
   * than the plain View of the interface.
   */
  @androidx.annotation.NonNull
  private final android.widget.FrameLayout rootView;

  @androidx.annotation.NonNull
  public final android.widget.ImageView ivMe;

  /**
   * Holds the nested binding built from the view found under layout_select_action, not that view
   * itself.
   */
  @androidx.annotation.NonNull
  public final DialogSelectItemBinding layoutSelectAction;

  @androidx.annotation.NonNull
  public final android.widget.LinearLayout llSelectAll;

  /**
   * The two TabLayout fields share a class, and so do the five ShadowLayout fields and the eight
   * TextView fields. If the layout swaps ids between views of the same class, bind still succeeds
   * and the fields simply point at the other views.
   */
  @androidx.annotation.NonNull
  public final com.google.android.material.tabs.TabLayout recordFilterTabLayout;

  @androidx.annotation.NonNull
  public final com.google.android.material.tabs.TabLayout recordTabLayout;

  @androidx.annotation.NonNull
  public final androidx.recyclerview.widget.RecyclerView rvRecord;

  @androidx.annotation.NonNull
  public final androidx.core.widget.NestedScrollView scrollable;

  @androidx.annotation.NonNull
  public final com.lihang.ShadowLayout slPictureLayout;

  @androidx.annotation.NonNull
  public final com.lihang.ShadowLayout slUnzipLayout;

  @androidx.annotation.NonNull
  public final com.lihang.ShadowLayout slVideoLayout;

  @androidx.annotation.NonNull
  public final com.lihang.ShadowLayout slVoiceLayout;

  @androidx.annotation.NonNull
  public final com.lihang.ShadowLayout slZipLayout;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvCancel;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvDbankLayout;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvQqLayout;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvRecently;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvRecordEmpty;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvSelect;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvSelectAll;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvWechatLayout;

  /**
   * Private, so bind (called directly or through inflate) is the only way to get an instance, and
   * every argument has already been found non-null. The parameter order must match the single call
   * at the end of bind.
   */
  private ActivityMainBinding(@androidx.annotation.NonNull android.widget.FrameLayout rootView,
      @androidx.annotation.NonNull android.widget.ImageView ivMe,
      @androidx.annotation.NonNull DialogSelectItemBinding layoutSelectAction,
      @androidx.annotation.NonNull android.widget.LinearLayout llSelectAll,
      @androidx.annotation.NonNull com.google.android.material.tabs.TabLayout recordFilterTabLayout,
      @androidx.annotation.NonNull com.google.android.material.tabs.TabLayout recordTabLayout,
      @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView rvRecord,
      @androidx.annotation.NonNull androidx.core.widget.NestedScrollView scrollable,
      @androidx.annotation.NonNull com.lihang.ShadowLayout slPictureLayout,
      @androidx.annotation.NonNull com.lihang.ShadowLayout slUnzipLayout,
      @androidx.annotation.NonNull com.lihang.ShadowLayout slVideoLayout,
      @androidx.annotation.NonNull com.lihang.ShadowLayout slVoiceLayout,
      @androidx.annotation.NonNull com.lihang.ShadowLayout slZipLayout,
      @androidx.annotation.NonNull android.widget.TextView tvCancel,
      @androidx.annotation.NonNull android.widget.TextView tvDbankLayout,
      @androidx.annotation.NonNull android.widget.TextView tvQqLayout,
      @androidx.annotation.NonNull android.widget.TextView tvRecently,
      @androidx.annotation.NonNull android.widget.TextView tvRecordEmpty,
      @androidx.annotation.NonNull android.widget.TextView tvSelect,
      @androidx.annotation.NonNull android.widget.TextView tvSelectAll,
      @androidx.annotation.NonNull android.widget.TextView tvWechatLayout) {
    this.rootView = rootView;
    this.ivMe = ivMe;
    this.layoutSelectAction = layoutSelectAction;
    this.llSelectAll = llSelectAll;
    this.recordFilterTabLayout = recordFilterTabLayout;
    this.recordTabLayout = recordTabLayout;
    this.rvRecord = rvRecord;
    this.scrollable = scrollable;
    this.slPictureLayout = slPictureLayout;
    this.slUnzipLayout = slUnzipLayout;
    this.slVideoLayout = slVideoLayout;
    this.slVoiceLayout = slVoiceLayout;
    this.slZipLayout = slZipLayout;
    this.tvCancel = tvCancel;
    this.tvDbankLayout = tvDbankLayout;
    this.tvQqLayout = tvQqLayout;
    this.tvRecently = tvRecently;
    this.tvRecordEmpty = tvRecordEmpty;
    this.tvSelect = tvSelect;
    this.tvSelectAll = tvSelectAll;
    this.tvWechatLayout = tvWechatLayout;
  }

  /**
   * Returns the same FrameLayout that bind received; no lookup happens here.
   */
  @Override
  @androidx.annotation.NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static ActivityMainBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // With no parent, the XML root's layout_ attributes produce no layout params, and the returned
    // root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static ActivityMainBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params of the parent's type.
    // attachToRoot stays false so that inflate returns this layout's root rather than the parent,
    // which is what bind needs; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already added to parent at this point, so if bind throws for a missing view, the
    // view stays attached.
    return bind(root);
  }

  /**
   * Expects a view whose tree contains every required id and which is itself a FrameLayout. Each
   * lookup goes through ViewBindings.findChildViewById, which searches the children of rootView
   * and their descendants, so rootView itself never matches an id. If an id occurs twice, the
   * first match in child order wins.
   */
  @androidx.annotation.NonNull
  public static ActivityMainBinding bind(@androidx.annotation.NonNull View rootView) {
    // Leaving the block early keeps in id the first view that is missing.
    int id;
    // The checks run in a fixed order and stop at the first miss, so only one id is ever reported.
    // Example: if iv_me is found but layout_select_action is not, id still holds
    // R.id.layout_select_action when the block is left, and the message names that entry.
    missingId: {
      id = R.id.iv_me;
      // The generic result is cast to the declared type on assignment. A view of another class
      // under iv_me throws ClassCastException instead of being reported as missing.
      android.widget.ImageView ivMe = ViewBindings.findChildViewById(rootView, id);
      if (ivMe == null) {
        break missingId;
      }

      id = R.id.layout_select_action;
      // Fetched as a plain View because only the nested binding needs its specific type.
      View layoutSelectAction = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectAction == null) {
        break missingId;
      }
      // Only the presence of the view is checked here; what it must contain is left to
      // DialogSelectItemBinding.bind, which runs before any of the ids below are checked.
      DialogSelectItemBinding binding_layoutSelectAction = DialogSelectItemBinding.bind(layoutSelectAction);

      id = R.id.ll_select_all;
      android.widget.LinearLayout llSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (llSelectAll == null) {
        break missingId;
      }

      id = R.id.recordFilterTabLayout;
      com.google.android.material.tabs.TabLayout recordFilterTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordFilterTabLayout == null) {
        break missingId;
      }

      id = R.id.recordTabLayout;
      com.google.android.material.tabs.TabLayout recordTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordTabLayout == null) {
        break missingId;
      }

      id = R.id.rvRecord;
      androidx.recyclerview.widget.RecyclerView rvRecord = ViewBindings.findChildViewById(rootView, id);
      if (rvRecord == null) {
        break missingId;
      }

      id = R.id.scrollable;
      androidx.core.widget.NestedScrollView scrollable = ViewBindings.findChildViewById(rootView, id);
      if (scrollable == null) {
        break missingId;
      }

      id = R.id.sl_picture_layout;
      com.lihang.ShadowLayout slPictureLayout = ViewBindings.findChildViewById(rootView, id);
      if (slPictureLayout == null) {
        break missingId;
      }

      id = R.id.sl_unzip_layout;
      com.lihang.ShadowLayout slUnzipLayout = ViewBindings.findChildViewById(rootView, id);
      if (slUnzipLayout == null) {
        break missingId;
      }

      id = R.id.sl_video_layout;
      com.lihang.ShadowLayout slVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (slVideoLayout == null) {
        break missingId;
      }

      id = R.id.sl_voice_layout;
      com.lihang.ShadowLayout slVoiceLayout = ViewBindings.findChildViewById(rootView, id);
      if (slVoiceLayout == null) {
        break missingId;
      }

      id = R.id.sl_zip_layout;
      com.lihang.ShadowLayout slZipLayout = ViewBindings.findChildViewById(rootView, id);
      if (slZipLayout == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      android.widget.TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_dbank_layout;
      android.widget.TextView tvDbankLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvDbankLayout == null) {
        break missingId;
      }

      id = R.id.tv_qq_layout;
      android.widget.TextView tvQqLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvQqLayout == null) {
        break missingId;
      }

      id = R.id.tv_recently;
      android.widget.TextView tvRecently = ViewBindings.findChildViewById(rootView, id);
      if (tvRecently == null) {
        break missingId;
      }

      id = R.id.tvRecordEmpty;
      android.widget.TextView tvRecordEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordEmpty == null) {
        break missingId;
      }

      id = R.id.tv_select;
      android.widget.TextView tvSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvSelect == null) {
        break missingId;
      }

      id = R.id.tv_select_all;
      android.widget.TextView tvSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAll == null) {
        break missingId;
      }

      id = R.id.tv_wechat_layout;
      android.widget.TextView tvWechatLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvWechatLayout == null) {
        break missingId;
      }

      // Reached only when all 20 lookups succeed. The root is cast to FrameLayout here, so a root
      // of another class fails with ClassCastException even though every id was found.
      return new ActivityMainBinding((android.widget.FrameLayout) rootView, ivMe,
          binding_layoutSelectAction, llSelectAll, recordFilterTabLayout, recordTabLayout, rvRecord,
          scrollable, slPictureLayout, slUnzipLayout, slVideoLayout, slVoiceLayout, slZipLayout,
          tvCancel, tvDbankLayout, tvQqLayout, tvRecently, tvRecordEmpty, tvSelect, tvSelectAll,
          tvWechatLayout);
    }
    // getResourceName turns the numeric id into the form package:type/entry, for example ending in
    // :id/tv_cancel, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull contract of bind. Callers see the
    // failure at bind time rather than at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
