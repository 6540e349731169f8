/*
 * Binds the views of the dialog_img_zip layout to typed final fields, so callers reach each widget
 * without their own findViewById calls. Either inflate overload builds the view tree from
 * R.layout.dialog_img_zip and hands its root to bind. bind looks up fifty child ids in a fixed
 * order and passes them, with the root, to the private constructor. Because bind is the only
 * caller of that constructor, every instance holds views found under one root. A missing id, or a
 * root that is not a ShadowLayout, stops binding with an exception instead of returning a partial
 * object.
 */
package com.jk.fastzip.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jk.fastzip.app.R;
import com.braredor.common.view.CustomTextView;
import com.lihang.ShadowLayout;

/**
 * Instances are immutable holders: every field is final and set once in the constructor, and the
 * constructor is private. Code outside this class can therefore get an instance only through
 * inflate or bind, and so only after every lookup has succeeded.
 */
public final class DialogImgZipBinding implements ViewBinding {
  /**
   * Root of the inflated tree, typed as ShadowLayout because bind casts the root to that type.
   * getRoot returns it so the caller can attach or show the whole tree in one step.
   */
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final CustomTextView ctAiZip;

  @NonNull
  public final CustomTextView ctDistinctZip;

  @NonNull
  public final CustomTextView ctFps18;

  @NonNull
  public final CustomTextView ctFps24;

  @NonNull
  public final CustomTextView ctFps30;

  @NonNull
  public final CustomTextView ctFps50;

  @NonNull
  public final CustomTextView ctFpsOriginal;

  @NonNull
  public final CustomTextView ctJpg;

  @NonNull
  public final CustomTextView ctOriginalFormat;

  @NonNull
  public final CustomTextView ctPixelZip;

  @NonNull
  public final CustomTextView ctPng;

  @NonNull
  public final CustomTextView ctReduceZip;

  @NonNull
  public final CustomTextView ctResolution1080;

  @NonNull
  public final CustomTextView ctResolution480;

  @NonNull
  public final CustomTextView ctResolution720;

  @NonNull
  public final CustomTextView ctResolutionOriginal;

  /**
   * Unlike the other ct-prefixed fields, this one is an AppCompatRadioButton, not a
   * CustomTextView. Code that handles the ct fields as one CustomTextView group must leave it out
   * or cast it separately.
   */
  @NonNull
  public final AppCompatRadioButton ctSplitOff;

  @NonNull
  public final CustomTextView ctWebp;

  @NonNull
  public final CustomTextView ctZip;

  @NonNull
  public final EditText etArchivePassword;

  @NonNull
  public final EditText etFilename;

  @NonNull
  public final EditText etHeight;

  @NonNull
  public final EditText etWidth;

  @NonNull
  public final TextView fileSavePath;

  @NonNull
  public final FrameLayout flVideoPreview;

  @NonNull
  public final ImageView ivChangeName;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivSplitHelp;

  @NonNull
  public final LinearLayout llCloseLayout;

  @NonNull
  public final LinearLayout llDialogContent;

  @NonNull
  public final LinearLayout llFileInfo;

  @NonNull
  public final LinearLayout llZipFormatLayout;

  /**
   * Filled from the id R.id.mRecyclerView, spelled exactly like this field rather than in the
   * snake_case used by most other ids. Renaming that id in the layout means changing the lookup in
   * bind as well.
   */
  @NonNull
  public final RecyclerView mRecyclerView;

  @NonNull
  public final NestedScrollView nsvContent;

  /**
   * Looked up by its own id, separately from ctSplitOff. This class creates no link between the
   * two buttons, so nothing here makes checking one uncheck the other.
   */
  @NonNull
  public final AppCompatRadioButton rbSplitOn;

  @NonNull
  public final SeekBar sbQuality;

  /**
   * One of five nested ShadowLayout fields. Each is a descendant found by id, never rootView
   * itself, because the lookup in bind does not match the view it starts from.
   */
  @NonNull
  public final ShadowLayout slArchiveLayout;

  @NonNull
  public final ShadowLayout slBaseInfoLayout;

  @NonNull
  public final ShadowLayout slOutputLayout;

  @NonNull
  public final ShadowLayout slPxLayout;

  @NonNull
  public final ShadowLayout slVideoLayout;

  @NonNull
  public final TextView tvFileInfoLabel;

  @NonNull
  public final TextView tvFileInfoValue;

  @NonNull
  public final TextView tvFixationPx;

  @NonNull
  public final TextView tvModeTitle;

  @NonNull
  public final TextView tvOutputTitle;

  @NonNull
  public final TextView tvQualityHint;

  @NonNull
  public final TextView tvQualityValue;

  /**
   * Declared as a plain View, so only View methods are available without a cast. bind accepts any
   * view class that carries v_drag_handle.
   */
  @NonNull
  public final View vDragHandle;

  /**
   * Filled from the camelCase id R.id.videoView. The field is final, so replacing the VideoView at
   * runtime leaves this reference pointing at the old view.
   */
  @NonNull
  public final VideoView videoView;

  /**
   * Stores each argument unchanged, with no null checks of its own, relying on bind having
   * rejected any missing view first. The argument order must match the call in bind: many
   * parameters share a type, so a swapped pair would still compile but wire the wrong widget.
   */
  private DialogImgZipBinding(@NonNull ShadowLayout rootView, @NonNull CustomTextView ctAiZip,
      @NonNull CustomTextView ctDistinctZip, @NonNull CustomTextView ctFps18,
      @NonNull CustomTextView ctFps24, @NonNull CustomTextView ctFps30,
      @NonNull CustomTextView ctFps50, @NonNull CustomTextView ctFpsOriginal,
      @NonNull CustomTextView ctJpg, @NonNull CustomTextView ctOriginalFormat,
      @NonNull CustomTextView ctPixelZip, @NonNull CustomTextView ctPng,
      @NonNull CustomTextView ctReduceZip, @NonNull CustomTextView ctResolution1080,
      @NonNull CustomTextView ctResolution480, @NonNull CustomTextView ctResolution720,
      @NonNull CustomTextView ctResolutionOriginal,
      @NonNull AppCompatRadioButton ctSplitOff, @NonNull CustomTextView ctWebp,
      @NonNull CustomTextView ctZip, @NonNull EditText etArchivePassword,
      @NonNull EditText etFilename, @NonNull EditText etHeight, @NonNull EditText etWidth,
      @NonNull TextView fileSavePath, @NonNull FrameLayout flVideoPreview,
      @NonNull ImageView ivChangeName, @NonNull ImageView ivPlay, @NonNull ImageView ivSplitHelp,
      @NonNull LinearLayout llCloseLayout, @NonNull LinearLayout llDialogContent,
      @NonNull LinearLayout llFileInfo, @NonNull LinearLayout llZipFormatLayout,
      @NonNull RecyclerView mRecyclerView, @NonNull NestedScrollView nsvContent,
      @NonNull AppCompatRadioButton rbSplitOn, @NonNull SeekBar sbQuality,
      @NonNull ShadowLayout slArchiveLayout, @NonNull ShadowLayout slBaseInfoLayout,
      @NonNull ShadowLayout slOutputLayout, @NonNull ShadowLayout slPxLayout,
      @NonNull ShadowLayout slVideoLayout, @NonNull TextView tvFileInfoLabel,
      @NonNull TextView tvFileInfoValue, @NonNull TextView tvFixationPx,
      @NonNull TextView tvModeTitle, @NonNull TextView tvOutputTitle,
      @NonNull TextView tvQualityHint, @NonNull TextView tvQualityValue,
      @NonNull View vDragHandle, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.ctAiZip = ctAiZip;
    this.ctDistinctZip = ctDistinctZip;
    this.ctFps18 = ctFps18;
    this.ctFps24 = ctFps24;
    this.ctFps30 = ctFps30;
    this.ctFps50 = ctFps50;
    this.ctFpsOriginal = ctFpsOriginal;
    this.ctJpg = ctJpg;
    this.ctOriginalFormat = ctOriginalFormat;
    this.ctPixelZip = ctPixelZip;
    this.ctPng = ctPng;
    this.ctReduceZip = ctReduceZip;
    this.ctResolution1080 = ctResolution1080;
    this.ctResolution480 = ctResolution480;
    this.ctResolution720 = ctResolution720;
    this.ctResolutionOriginal = ctResolutionOriginal;
    this.ctSplitOff = ctSplitOff;
    this.ctWebp = ctWebp;
    this.ctZip = ctZip;
    this.etArchivePassword = etArchivePassword;
    this.etFilename = etFilename;
    this.etHeight = etHeight;
    this.etWidth = etWidth;
    this.fileSavePath = fileSavePath;
    this.flVideoPreview = flVideoPreview;
    this.ivChangeName = ivChangeName;
    this.ivPlay = ivPlay;
    this.ivSplitHelp = ivSplitHelp;
    this.llCloseLayout = llCloseLayout;
    this.llDialogContent = llDialogContent;
    this.llFileInfo = llFileInfo;
    this.llZipFormatLayout = llZipFormatLayout;
    this.mRecyclerView = mRecyclerView;
    this.nsvContent = nsvContent;
    this.rbSplitOn = rbSplitOn;
    this.sbQuality = sbQuality;
    this.slArchiveLayout = slArchiveLayout;
    this.slBaseInfoLayout = slBaseInfoLayout;
    this.slOutputLayout = slOutputLayout;
    this.slPxLayout = slPxLayout;
    this.slVideoLayout = slVideoLayout;
    this.tvFileInfoLabel = tvFileInfoLabel;
    this.tvFileInfoValue = tvFileInfoValue;
    this.tvFixationPx = tvFixationPx;
    this.tvModeTitle = tvModeTitle;
    this.tvOutputTitle = tvOutputTitle;
    this.tvQualityHint = tvQualityHint;
    this.tvQualityValue = tvQualityValue;
    this.vDragHandle = vDragHandle;
    this.videoView = videoView;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ShadowLayout return type, so callers get the
   * root without casting.
   */
  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload for a detached tree. It passes a null parent and false, so the root is
   * added nowhere and gets no layout parameters from a parent.
   */
  @NonNull
  public static DialogImgZipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it. parent may be null only when attachToParent is false,
   * because the attach step calls parent.addView.
   */
  @NonNull
  public static DialogImgZipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attaching, so parent is used only to build
    // the root's layout params. With true the inflater would return parent rather than the layout
    // root, and bind would then search the wrong view and cast the wrong object.
    View root = inflater.inflate(R.layout.dialog_img_zip, parent, false);
    if (attachToParent) {
      // Attaches the root as the last child of parent before binding. If bind then throws, the
      // root stays attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds a tree that is already inflated. Each id is searched among rootView's descendants with
   * ViewBindings.findChildViewById, and the result is assigned to the declared type with no
   * explicit check. A view of another class under a matching id therefore fails with
   * ClassCastException, not with the missing-view message.
   */
  @NonNull
  public static DialogImgZipBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Labeled block used as a single exit. Any break lands after the block with id still holding
    // the id just searched for, and only the path where every lookup succeeds returns from inside.
    missingId: {
      // Setting id before each lookup is what keeps the report accurate: if ct_ai_zip is absent,
      // id already equals R.id.ct_ai_zip when the break happens.
      id = R.id.ct_ai_zip;
      CustomTextView ctAiZip = ViewBindings.findChildViewById(rootView, id);
      if (ctAiZip == null) {
        break missingId;
      }

      id = R.id.ct_distinct_zip;
      CustomTextView ctDistinctZip = ViewBindings.findChildViewById(rootView, id);
      if (ctDistinctZip == null) {
        break missingId;
      }

      id = R.id.ct_fps_18;
      CustomTextView ctFps18 = ViewBindings.findChildViewById(rootView, id);
      if (ctFps18 == null) {
        break missingId;
      }

      id = R.id.ct_fps_24;
      CustomTextView ctFps24 = ViewBindings.findChildViewById(rootView, id);
      if (ctFps24 == null) {
        break missingId;
      }

      id = R.id.ct_fps_30;
      CustomTextView ctFps30 = ViewBindings.findChildViewById(rootView, id);
      if (ctFps30 == null) {
        break missingId;
      }

      id = R.id.ct_fps_50;
      CustomTextView ctFps50 = ViewBindings.findChildViewById(rootView, id);
      if (ctFps50 == null) {
        break missingId;
      }

      id = R.id.ct_fps_original;
      CustomTextView ctFpsOriginal = ViewBindings.findChildViewById(rootView, id);
      if (ctFpsOriginal == null) {
        break missingId;
      }

      // Lookups run in this fixed order and stop at the first miss. If ct_jpg and ct_png were both
      // absent, only ct_jpg would appear in the exception message.
      id = R.id.ct_jpg;
      CustomTextView ctJpg = ViewBindings.findChildViewById(rootView, id);
      if (ctJpg == null) {
        break missingId;
      }

      id = R.id.ct_original_format;
      CustomTextView ctOriginalFormat = ViewBindings.findChildViewById(rootView, id);
      if (ctOriginalFormat == null) {
        break missingId;
      }

      id = R.id.ct_pixel_zip;
      CustomTextView ctPixelZip = ViewBindings.findChildViewById(rootView, id);
      if (ctPixelZip == null) {
        break missingId;
      }

      id = R.id.ct_png;
      CustomTextView ctPng = ViewBindings.findChildViewById(rootView, id);
      if (ctPng == null) {
        break missingId;
      }

      id = R.id.ct_reduce_zip;
      CustomTextView ctReduceZip = ViewBindings.findChildViewById(rootView, id);
      if (ctReduceZip == null) {
        break missingId;
      }

      id = R.id.ct_resolution_1080;
      CustomTextView ctResolution1080 = ViewBindings.findChildViewById(rootView, id);
      if (ctResolution1080 == null) {
        break missingId;
      }

      id = R.id.ct_resolution_480;
      CustomTextView ctResolution480 = ViewBindings.findChildViewById(rootView, id);
      if (ctResolution480 == null) {
        break missingId;
      }

      id = R.id.ct_resolution_720;
      CustomTextView ctResolution720 = ViewBindings.findChildViewById(rootView, id);
      if (ctResolution720 == null) {
        break missingId;
      }

      id = R.id.ct_resolution_original;
      CustomTextView ctResolutionOriginal = ViewBindings.findChildViewById(rootView, id);
      if (ctResolutionOriginal == null) {
        break missingId;
      }

      // The lookup's return type follows the variable, so the view under ct_split_off must be an
      // AppCompatRadioButton or a subclass. A plain CustomTextView there would fail with
      // ClassCastException.
      id = R.id.ct_split_off;
      AppCompatRadioButton ctSplitOff = ViewBindings.findChildViewById(rootView, id);
      if (ctSplitOff == null) {
        break missingId;
      }

      id = R.id.ct_webp;
      CustomTextView ctWebp = ViewBindings.findChildViewById(rootView, id);
      if (ctWebp == null) {
        break missingId;
      }

      id = R.id.ct_zip;
      CustomTextView ctZip = ViewBindings.findChildViewById(rootView, id);
      if (ctZip == null) {
        break missingId;
      }

      id = R.id.et_archive_password;
      EditText etArchivePassword = ViewBindings.findChildViewById(rootView, id);
      if (etArchivePassword == null) {
        break missingId;
      }

      id = R.id.et_filename;
      EditText etFilename = ViewBindings.findChildViewById(rootView, id);
      if (etFilename == null) {
        break missingId;
      }

      id = R.id.et_height;
      EditText etHeight = ViewBindings.findChildViewById(rootView, id);
      if (etHeight == null) {
        break missingId;
      }

      id = R.id.et_width;
      EditText etWidth = ViewBindings.findChildViewById(rootView, id);
      if (etWidth == null) {
        break missingId;
      }

      id = R.id.file_save_path;
      TextView fileSavePath = ViewBindings.findChildViewById(rootView, id);
      if (fileSavePath == null) {
        break missingId;
      }

      id = R.id.fl_video_preview;
      FrameLayout flVideoPreview = ViewBindings.findChildViewById(rootView, id);
      if (flVideoPreview == null) {
        break missingId;
      }

      id = R.id.iv_change_name;
      ImageView ivChangeName = ViewBindings.findChildViewById(rootView, id);
      if (ivChangeName == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.iv_split_help;
      ImageView ivSplitHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivSplitHelp == null) {
        break missingId;
      }

      id = R.id.ll_close_layout;
      LinearLayout llCloseLayout = ViewBindings.findChildViewById(rootView, id);
      if (llCloseLayout == null) {
        break missingId;
      }

      id = R.id.ll_dialog_content;
      LinearLayout llDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (llDialogContent == null) {
        break missingId;
      }

      id = R.id.ll_file_info;
      LinearLayout llFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (llFileInfo == null) {
        break missingId;
      }

      id = R.id.ll_zip_format_layout;
      LinearLayout llZipFormatLayout = ViewBindings.findChildViewById(rootView, id);
      if (llZipFormatLayout == null) {
        break missingId;
      }

      // Uses the id exactly as R.id.mRecyclerView. If the layout renames it, this line and the
      // field must change together.
      id = R.id.mRecyclerView;
      RecyclerView mRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mRecyclerView == null) {
        break missingId;
      }

      id = R.id.nsv_content;
      NestedScrollView nsvContent = ViewBindings.findChildViewById(rootView, id);
      if (nsvContent == null) {
        break missingId;
      }

      // Found independently of ct_split_off. bind does not check that the two buttons share a
      // group or a parent.
      id = R.id.rb_split_on;
      AppCompatRadioButton rbSplitOn = ViewBindings.findChildViewById(rootView, id);
      if (rbSplitOn == null) {
        break missingId;
      }

      id = R.id.sb_quality;
      SeekBar sbQuality = ViewBindings.findChildViewById(rootView, id);
      if (sbQuality == null) {
        break missingId;
      }

      id = R.id.sl_archive_layout;
      ShadowLayout slArchiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (slArchiveLayout == null) {
        break missingId;
      }

      id = R.id.sl_base_info_layout;
      ShadowLayout slBaseInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (slBaseInfoLayout == null) {
        break missingId;
      }

      id = R.id.sl_output_layout;
      ShadowLayout slOutputLayout = ViewBindings.findChildViewById(rootView, id);
      if (slOutputLayout == null) {
        break missingId;
      }

      id = R.id.sl_px_layout;
      ShadowLayout slPxLayout = ViewBindings.findChildViewById(rootView, id);
      if (slPxLayout == null) {
        break missingId;
      }

      id = R.id.sl_video_layout;
      ShadowLayout slVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (slVideoLayout == null) {
        break missingId;
      }

      id = R.id.tv_file_info_label;
      TextView tvFileInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFileInfoLabel == null) {
        break missingId;
      }

      id = R.id.tv_file_info_value;
      TextView tvFileInfoValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFileInfoValue == null) {
        break missingId;
      }

      id = R.id.tv_fixation_px;
      TextView tvFixationPx = ViewBindings.findChildViewById(rootView, id);
      if (tvFixationPx == null) {
        break missingId;
      }

      id = R.id.tv_mode_title;
      TextView tvModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvModeTitle == null) {
        break missingId;
      }

      id = R.id.tv_output_title;
      TextView tvOutputTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOutputTitle == null) {
        break missingId;
      }

      id = R.id.tv_quality_hint;
      TextView tvQualityHint = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityHint == null) {
        break missingId;
      }

      id = R.id.tv_quality_value;
      TextView tvQualityValue = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityValue == null) {
        break missingId;
      }

      // Any View subclass satisfies this lookup, so changing the drag handle's widget type in the
      // layout needs no change here.
      id = R.id.v_drag_handle;
      View vDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (vDragHandle == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only when all fifty lookups succeed. The root cast happens here, after the child
      // lookups, so a wrong root type shows up as ClassCastException only once every id has been
      // found; a missing id is always reported first.
      return new DialogImgZipBinding((ShadowLayout) rootView, ctAiZip, ctDistinctZip, ctFps18,
          ctFps24, ctFps30, ctFps50, ctFpsOriginal, ctJpg, ctOriginalFormat, ctPixelZip, ctPng,
          ctReduceZip, ctResolution1080, ctResolution480, ctResolution720, ctResolutionOriginal,
          ctSplitOff, ctWebp, ctZip, etArchivePassword, etFilename, etHeight, etWidth, fileSavePath,
          flVideoPreview, ivChangeName, ivPlay, ivSplitHelp, llCloseLayout, llDialogContent,
          llFileInfo, llZipFormatLayout, mRecyclerView, nsvContent, rbSplitOn, sbQuality,
          slArchiveLayout, slBaseInfoLayout, slOutputLayout, slPxLayout, slVideoLayout,
          tvFileInfoLabel, tvFileInfoValue, tvFixationPx, tvModeTitle, tvOutputTitle, tvQualityHint,
          tvQualityValue, vDragHandle, videoView);
    }
    // getResourceName turns the numeric id into its package-qualified type/entry name, so the
    // message points at the layout id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing, rather than returning an object with an unset field, keeps every @NonNull field of
    // a returned instance non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
