/*
 * Shows a bottom-sheet dialog that collects compression settings for images, video, audio or a
 * multi-file archive, and returns them as a Result. The init block inflates the binding, sizes the
 * window and fills the default name and path. It then builds the archive format grid and binds the
 * click handlers. Last, applyConfig picks one of four setups, checking the mode first and then the
 * type. Each click writes a private selection field and restyles the matching views. The confirm
 * button reads those fields and the text inputs into a Result, checks archive passwords, calls the
 * listener and dismisses. When exactly one video is chosen in FILE mode, a preview plays; a host
 * lifecycle observer is added on show to pause it on stop, and removed in dismiss.
 */
package com.jk.fastzip.app.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.core.view.ViewCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jk.fastzip.app.R
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.databinding.DialogImgZipBinding
import com.jk.fastzip.app.databinding.ItemArchiveFormatBinding
import com.jk.fastzip.app.utils.FilePathManager
import com.jk.fastzip.app.utils.FileQueryHelper
import com.jk.fastzip.app.utils.P7ZipArchiveProcessor
import com.jk.fastzip.app.utils.VideoPlaybackHelper
import com.braredor.common.utils.DisplayUtils
import com.braredor.common.utils.ToastUtils
import com.braredor.common.view.CustomTextView
import java.util.Locale

/**
 * 文件压缩对话框。
 *
 * 统一承接图片/视频/音频压缩及文件打包配置，仅在文件模式下选中单个视频时，
 * 会展示本地预览播放器。
 */

class FileZipDialog(
    private val dialogContext: Context,
    private val config: Config
) : Dialog(dialogContext, com.braredor.common.R.style.BottomDialogStyle) {

    /**
     * Inflated lazily, but init calls setContentView first, so every later access sees the same
     * attached view tree.
     */
    private val binding by lazy {
        DialogImgZipBinding.inflate(layoutInflater)
    }
    /**
     * Null when the context is not a LifecycleOwner; both the register and unregister helpers then
     * return early, and the preview is never paused on host stop.
     */
    private val hostLifecycleOwner = dialogContext as? LifecycleOwner
    private val hostLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) {
            // The observer is removed only in dismiss, so this guard skips pausing while the
            // dialog is hidden but not dismissed.
            if (!isShowing) return
            pausePreviewVideo()
        }
    }
    /**
     * The show listener runs on every show, so this flag stops the same observer from being added
     * twice after a hide and a re-show.
     */
    private var isHostLifecycleObserverRegistered = false
    private var listener: OnItemClickListener? = null
    /**
     * Holds an index into optionViews equal to one of the ZIP_TYPE_ constants; each setup method
     * overwrites this default.
     */
    private var selectedZipType = ZIP_TYPE_AI
    private var selectedOutputType = OUTPUT_TYPE_ORIGINAL
    /**
     * Must equal one of the adapter's item strings to be highlighted; Result.resolvedArchiveFormat
     * uses it only when zipType is ZIP_TYPE_REDUCE.
     */
    private var selectedArchiveFormat = "zip"
    /**
     * Has effect only while shouldShowSplitOption is true; buildResult ANDs the two, so a stale
     * true for a small selection still yields false.
     */
    private var enableAutoSplit = false
    private var keepAspectRatio = true
    /**
     * Kept within 1..100 by the seek bar listener; updateQualityUi writes it back to the bar and
     * the percentage label.
     */
    private var qualityPercent = 85
    private var selectedResolution = "original"
    /**
     * Null means the original frame rate, matching the first entry of frameRateValues and the
     * first frame rate chip.
     */
    private var selectedFrameRate: Int? = null
    /**
     * Set by the playback end callback; tells the play button and video taps to restart from the
     * file instead of resuming.
     */
    private var previewPlaybackCompleted = false

    /**
     * The list order must match the ZIP_TYPE_ constants, because the click index passed to
     * setTypeClick becomes selectedZipType.
     */
    private val optionViews by lazy {
        listOf(
            binding.ctAiZip,
            binding.ctDistinctZip,
            binding.ctReduceZip,
            binding.ctPixelZip
        )
    }

    /**
     * The list order must match the OUTPUT_TYPE_ constants, because the click index becomes
     * selectedOutputType.
     */
    private val outputTypeViews by lazy {
        listOf(
            binding.ctOriginalFormat,
            binding.ctPng,
            binding.ctJpg,
            binding.ctWebp
        )
    }

    /**
     * The image list has eleven entries, ending in "epub"; the list used for other types has the
     * same first ten without it.
     */
    private val archiveImgFormats = listOf(
        "zip", "7z", "tar", "wim", "swm", "zipx",
        "jar", "xpi", "odt", "ods", "epub"
    )

    private val archiveNonImageFormats = listOf(
        "zip", "7z", "tar", "wim", "swm", "zipx",
        "jar", "xpi", "odt", "ods",
    )

    /**
     * The item list is chosen once, on first access, from config.type; clicks go through
     * updateArchiveFormatSelection so the dialog field and the highlighted cell change together.
     */
    private val archiveFormatAdapter by lazy {
        ArchiveFormatAdapter(
            items = if (config.type == FileQueryHelper.TypeTab.IMAGE) archiveImgFormats else archiveNonImageFormats
        ) { format ->
            updateArchiveFormatSelection(format)
        }
    }

    private val resolutionViews by lazy {
        listOf(
            binding.ctResolutionOriginal,
            binding.ctResolution480,
            binding.ctResolution720,
            binding.ctResolution1080
        )
    }

    /**
     * Parallel to resolutionViews: a click on chip i stores resolutionValues[i], so both lists
     * must keep the same length and order.
     */
    private val resolutionValues = listOf(
        "original",
        "480P",
        "720P",
        "1080P"
    )

    private val frameRateViews by lazy {
        listOf(
            binding.ctFpsOriginal,
            binding.ctFps18,
            binding.ctFps24,
            binding.ctFps30,
            binding.ctFps50
        )
    }

    /**
     * Parallel to frameRateViews; a click on chip i stores frameRateValues[i], and index 0 stores
     * null.
     */
    private val frameRateValues = listOf(null, 18, 24, 30, 50)

    /**
     * The split checkboxes share this LinearLayout parent; showing or hiding it toggles the whole
     * split row at once.
     */
    private val splitLayout by lazy {
        binding.ctSplitOff.parent as LinearLayout
    }

    init {
        // applyConfig runs after the defaults and listeners are in place, so its mode-specific
        // choices override the neutral state that initBaseContent leaves.
        setContentView(binding.root)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        configureWindow()
        initBaseContent()
        initRecyclerViews()
        initOptionTextAutoSize()
        bindListeners()
        applyConfig()
        // Runs on every show; registration is guarded by a flag, while the navigation bar padding
        // and scroll height are recomputed each time.
        setOnShowListener {
            registerHostLifecycleObserverIfNeeded()
            applyNavigationBarStyle()
            // 内容视图布局完成后再适配高度
            val contentView = binding.llDialogContent
            // A height taken while a layout pass is still pending may be stale, so both the
            // laid-out and the no-pending-request checks must hold.
            if (ViewCompat.isLaidOut(contentView) && !contentView.isLayoutRequested) {
                adjustScrollableHeight()
            } else {
                // 还没有布局完成，注册一次性的布局完成回调
                contentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // Removing the listener first makes it one-shot, so later relayouts caused
                        // by option clicks do not resize the scroll area again.
                        view.removeOnLayoutChangeListener(this)
                        adjustScrollableHeight()
                    }
                })
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    private fun initBaseContent() {
        // These defaults stay in the text fields; buildResult reads whatever the fields hold when
        // confirm is tapped.
        binding.etFilename.setText(defaultFileName())
        binding.fileSavePath.setText(defaultSavePath())
        // Hides the split row for now; archive mode recomputes it after enableAutoSplit gets its
        // default.
        updateSplitOptionsUi()
        updateAspectRatioUi()
        updateQualityUi()
    }

    private fun initRecyclerViews() {
        // Five columns: the eleven image formats fill rows of 5, 5 and 1, and the ten other
        // formats fill two full rows.
        binding.mRecyclerView.layoutManager = GridLayoutManager(dialogContext, 5)
        binding.mRecyclerView.adapter = archiveFormatAdapter
        archiveFormatAdapter.submitSelection(selectedArchiveFormat)
    }

    /**
     * Also reached from the adapter's click callback; it stores the format and rehighlights the
     * grid in one step.
     */
    fun updateArchiveFormatSelection(format: String) {
        selectedArchiveFormat = format
        archiveFormatAdapter.submitSelection(format)
    }



    /**
     * Strictly greater: a total of 1,073,741,825 bytes offers splitting and exactly 1,073,741,824
     * does not; FILE mode never offers it.
     */
    private fun shouldShowSplitOption(): Boolean {
        return config.mode == CompressMode.ARCHIVE &&
                config.totalSizeBytes > AUTO_SPLIT_THRESHOLD_BYTES
    }

    private fun applyConfig() {
        binding.tvModeTitle.text = if (config.mode == CompressMode.ARCHIVE) "压缩方式：" else "压缩类型："
        binding.ctZip.text = if (config.mode == CompressMode.ARCHIVE) "立即压缩(zip)" else "立即压缩"
        val fileInfo = buildFileInfoText()
        // The info row hides only when there is neither a positive total size nor a sample file
        // size.
        binding.llFileInfo.visibility = if (fileInfo.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.tvFileInfoLabel.text = "文件大小："
        binding.tvFileInfoValue.text = fileInfo ?: ""
        // The preview is decided before the mode branch; since ARCHIVE is checked first, an
        // archive of videos gets the archive setup and no preview.
        setupVideoPreviewIfNeeded()
        if (config.mode == CompressMode.ARCHIVE) setupArchiveMode()
        else if (config.type == FileQueryHelper.TypeTab.VIDEO) setupVideoMode()
        else if (config.type == FileQueryHelper.TypeTab.AUDIO) setupAudioMode()
        else setupImageMode()
    }

    private fun setupImageMode() {
        // The first option gets a larger weight than the other three, so its chip is wider.
        updateOptionWeights(listOf(1.15f, 0.95f, 0.95f, 0.95f))
        setOptionTexts(
            listOf(
                "智能压缩",
                "清晰优先",
                "缩小优先",
                "指定像素"
            ),
            true
        )
        // All panels start hidden here, and setTypeClick then reveals the panel that fits the
        // current selection.
        binding.slPxLayout.visibility = View.GONE
        binding.slVideoLayout.visibility = View.GONE
        binding.slArchiveLayout.visibility = View.GONE
        binding.slOutputLayout.visibility = View.VISIBLE
        binding.tvOutputTitle.text = "输出格式："
        setTypeClick(ZIP_TYPE_AI)
        setOutputTypeClick(OUTPUT_TYPE_ORIGINAL)
    }

    private fun setupVideoMode() {
        updateOptionWeights(listOf(1.15f, 0.95f, 0.95f, 0.95f))
        setOptionTexts(
            listOf(
                "智能压缩",
                "清晰优先",
                "缩小优先",
                "自定义",
            ),
            true
        )
        binding.slPxLayout.visibility = View.GONE
        binding.slVideoLayout.visibility = View.VISIBLE
        binding.slArchiveLayout.visibility = View.GONE
        binding.slOutputLayout.visibility = View.GONE
        setTypeClick(ZIP_TYPE_AI)
        // Highlights the first chip in each row without touching selectedResolution or
        // selectedFrameRate, whose defaults "original" and null already match index 0.
        applySelection(resolutionViews, 0)
        applySelection(frameRateViews, 0)
    }

    private fun setupAudioMode() {
        // The third chip gets the largest weight for its longer label, and passing false to
        // setOptionTexts hides the fourth.
        updateOptionWeights(listOf(1.00f, 1.00f, 1.35f, 0.95f))
        setOptionTexts(
            listOf(
                "极速压缩",
                "高质压缩",
                "自定义模式",
                ""
            ),
            false
        )
        binding.slPxLayout.visibility = View.GONE
        binding.slVideoLayout.visibility = View.GONE
        binding.slArchiveLayout.visibility = View.GONE
        binding.slOutputLayout.visibility = View.GONE
        setTypeClick(ZIP_TYPE_AI)
    }

    private fun setupArchiveMode() {
        // As in audio mode, the third option is widened and the fourth is hidden.
        updateOptionWeights(listOf(0.95f, 0.95f, 1.45f, 0.95f))
        setOptionTexts(
            listOf(
                "速度快",
                "体积小",
                "自定义格式",
                ""
            ),
            false
        )
        binding.slPxLayout.visibility = View.GONE
        binding.slVideoLayout.visibility = View.GONE
        binding.slArchiveLayout.visibility = View.GONE
        binding.slOutputLayout.visibility = View.GONE
        // Moves the recommendation icon from the first option to the second, which setTypeClick
        // selects next.
        updateArchiveRecommendedUi()
        // The default DISTINCT choice resolves to "zip"; only index 2 reveals the format grid and
        // makes archiveFormat count.
        setTypeClick(ZIP_TYPE_DISTINCT)
        archiveFormatAdapter.submitSelection(selectedArchiveFormat)
        // Splitting starts switched on exactly when it is offered, i.e. for archives over 1 GiB.
        enableAutoSplit = shouldShowSplitOption()
        updateSplitOptionsUi()
    }

    private fun bindListeners() {
        // The list index doubles as the ZIP_TYPE_ constant, e.g. the third chip sets
        // ZIP_TYPE_REDUCE.
        optionViews.forEachIndexed { index, textView ->
            textView.setOnClickListener { setTypeClick(index) }
        }
        outputTypeViews.forEachIndexed { index, textView ->
            textView.setOnClickListener { setOutputTypeClick(index) }
        }
        resolutionViews.forEachIndexed { index, textView ->
            textView.setOnClickListener {
                selectedResolution = resolutionValues[index]
                applySelection(resolutionViews, index)
            }
        }
        frameRateViews.forEachIndexed { index, textView ->
            textView.setOnClickListener {
                selectedFrameRate = frameRateValues[index]
                applySelection(frameRateViews, index)
            }
        }
        binding.sbQuality.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // A progress of 0 becomes 1; writing 1 back moves the bar to 1, and the nested
                // callback then sees 1 and settles.
                qualityPercent = progress.coerceIn(1, 100)
                updateQualityUi()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
        // The two split buttons behave like a radio pair: each sets the flag, and
        // updateSplitOptionsUi checks one and unchecks the other.
        binding.rbSplitOn.setOnClickListener {
            enableAutoSplit = true
            updateSplitOptionsUi()
        }
        binding.ctSplitOff.setOnClickListener {
            enableAutoSplit = false
            updateSplitOptionsUi()
        }
        binding.ivSplitHelp.setOnClickListener {
            FileTipsDialog(context).show()
        }
        binding.tvFixationPx.setOnClickListener {
            // When the ratio is kept, updateAspectRatioUi disables and dims both size inputs.
            keepAspectRatio = !keepAspectRatio
            updateAspectRatioUi()
        }
        binding.ivChangeName.setOnClickListener {
            binding.etFilename.requestFocus()
            // Setting a text input type makes the name field editable, and the cursor is then
            // moved to the end of the current text.
            binding.etFilename.inputType = InputType.TYPE_CLASS_TEXT
            binding.etFilename.setSelection(binding.etFilename.text?.length ?: 0)
        }
        binding.videoView.setOnClickListener {
            togglePreviewPlayback()
        }
        binding.ivPlay.setOnClickListener {
            // After playback has ended, a tap restarts from the file; after a pause, it resumes
            // from the current position.
            if (previewPlaybackCompleted) {
                playPreviewVideo()
            } else {
                resumePreviewVideo()
            }
        }
        binding.ctZip.setOnClickListener {
            // The result is read at tap time, so edits made to the text fields up to that moment
            // are included.
            val result = buildResult()
            if (validateBeforeConfirm(result)) {
                listener?.onConfirm(result)
                // A rejected result leaves the dialog open; an accepted one dismisses at once,
                // without the slide used by the close button.
                dismiss()
            }
        }
        binding.llCloseLayout.setOnClickListener {
            slideOutAndDismiss()
        }
    }

    private fun initOptionTextAutoSize() {
        // The type options may shrink to 10sp to fit longer labels; the other chips and checkboxes
        // stay between 12sp and 14sp, in 1sp steps.
        optionViews.forEach { textView ->
            textView.setAutoSizeTextTypeUniformWithConfiguration(
                TYPE_OPTION_TEXT_MIN_SIZE_SP,
                OPTION_TEXT_MAX_SIZE_SP,
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
        }
        (outputTypeViews + resolutionViews + frameRateViews).forEach { textView ->
            textView.setAutoSizeTextTypeUniformWithConfiguration(
                OPTION_TEXT_MIN_SIZE_SP,
                OPTION_TEXT_MAX_SIZE_SP,
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
        }
        listOf(binding.rbSplitOn, binding.ctSplitOff).forEach { checkBox ->
            checkBox.setAutoSizeTextTypeUniformWithConfiguration(
                OPTION_TEXT_MIN_SIZE_SP,
                OPTION_TEXT_MAX_SIZE_SP,
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
        }
    }

    /**
     * Missing texts become empty strings; with showFourth false, index 3 is set GONE and only
     * three options show.
     */
    private fun setOptionTexts(texts: List<String>, showFourth: Boolean) {
        optionViews.forEachIndexed { index, textView ->
            textView.text = texts.getOrElse(index) { "" }
            textView.visibility = if (!showFourth && index == 3) View.GONE else View.VISIBLE
        }
    }

    /**
     * Views whose params are not LinearLayout params are skipped, and a missing weight falls back
     * to 1f.
     */
    private fun updateOptionWeights(weights: List<Float>) {
        optionViews.forEachIndexed { index, textView ->
            val params = textView.layoutParams as? LinearLayout.LayoutParams
            if (params != null) {
                params.weight = weights.getOrElse(index) { 1f }
                textView.layoutParams = params
            }
        }
    }

    private fun setOutputTypeClick(type: Int) {
        selectedOutputType = type
        applyTitleSelection(outputTypeViews, type)
    }

    /**
     * Styling covers only visible options; indices still line up, because the only view ever
     * hidden is the last one.
     */
    private fun setTypeClick(type: Int) {
        selectedZipType = type
        applyTitleSelection(optionViews.filter { it.visibility == View.VISIBLE }, type)
        // In archive mode, the format grid appears only for ZIP_TYPE_REDUCE, the slot labelled as
        // a custom format.
        if (config.mode == CompressMode.ARCHIVE) {
            binding.slArchiveLayout.visibility = View.VISIBLE
            binding.llZipFormatLayout.visibility = View.GONE
            binding.slVideoLayout.visibility = View.GONE
            if (selectedZipType == ZIP_TYPE_REDUCE) {
                binding.llZipFormatLayout.visibility = View.VISIBLE
            }
        } else {
            binding.slArchiveLayout.visibility = View.GONE
            binding.slPxLayout.visibility = View.GONE
            binding.slVideoLayout.visibility = View.GONE

            // The fourth slot opens the pixel panel for images and the video panel for video;
            // audio opens no extra panel.
            if (config.type == FileQueryHelper.TypeTab.IMAGE && selectedZipType == ZIP_TYPE_PIXEL) {
                binding.slPxLayout.visibility = View.VISIBLE
            } else if (config.type == FileQueryHelper.TypeTab.VIDEO && selectedZipType == ZIP_TYPE_PIXEL) {
                binding.slVideoLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun updateArchiveRecommendedUi() {
        // Zero resource ids clear the first option's drawable, and the second option gets the hot
        // icon at its start.
        binding.ctAiZip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        binding.ctDistinctZip.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_hot, 0, 0, 0)
    }

    private fun updateAspectRatioUi() {
        binding.tvFixationPx.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (keepAspectRatio) R.mipmap.ic_px_select else R.mipmap.ic_pc_unselect, 0, 0, 0
        )
        // Width and height are editable only when the aspect ratio is not kept; otherwise they are
        // dimmed to half alpha.
        binding.etWidth.isEnabled = !keepAspectRatio
        binding.etHeight.isEnabled = !keepAspectRatio
        val dimAlpha = if (keepAspectRatio) 0.5f else 1f
        binding.etWidth.alpha = dimAlpha
        binding.etHeight.alpha = dimAlpha
    }

    private fun updateQualityUi() {
        binding.tvQualityValue.text = "$qualityPercent%"
        binding.sbQuality.progress = qualityPercent
    }

    private fun updateSplitOptionsUi() {
        // Example: when showSplit is false but enableAutoSplit is true, the row is hidden, the on
        // button is unchecked and the off button is checked.
        val showSplit = shouldShowSplitOption()
        splitLayout.visibility = if (showSplit) View.VISIBLE else View.GONE
        updateSplitOptionState(binding.rbSplitOn, showSplit && enableAutoSplit)
        updateSplitOptionState(binding.ctSplitOff, !(showSplit && enableAutoSplit))
    }

    private fun validateBeforeConfirm(result: Result): Boolean {
        // Only archive results with a non-blank password are checked; e.g. DISTINCT with a
        // password resolves to "zip" before the support check.
        if (result.mode != CompressMode.ARCHIVE || result.password.isBlank()) return true
        val format = result.resolvedArchiveFormat()
        if (P7ZipArchiveProcessor.isPasswordSupportedFormat(format)) {
            return true
        }
        // The toast names the rejected format, and the false return keeps the dialog open for
        // another choice.
        ToastUtils.toast(
            dialogContext,
            "$format 格式暂不支持加密压缩，请改用 zip 或 7z"
        )
        return false
    }

    private fun buildResult(): Result {
        // Non-numeric or empty width and height become null; the name and password are trimmed,
        // the save path is not.
        return Result(
            type = config.type,
            mode = config.mode,
            zipType = selectedZipType,
            outputType = selectedOutputType,
            fileName = binding.etFilename.text?.toString()?.trim().orEmpty(),
            savePath = binding.fileSavePath.text?.toString().orEmpty(),
            width = binding.etWidth.text?.toString()?.toIntOrNull(),
            height = binding.etHeight.text?.toString()?.toIntOrNull(),
            keepAspectRatio = keepAspectRatio,
            archiveFormat = selectedArchiveFormat,
            password = binding.etArchivePassword.text?.toString()?.trim().orEmpty(),
            enableAutoSplit = shouldShowSplitOption() && enableAutoSplit,
            qualityPercent = qualityPercent,
            resolution = selectedResolution,
            frameRate = selectedFrameRate
        )
    }

    /**
     * Used for the resolution and frame-rate chips: the selected chip gets the highlight fill and
     * accent text, the rest a grey fill and grey text.
     */
    private fun applySelection(views: List<CustomTextView>, selectedIndex: Int) {
        views.forEachIndexed { index, textView ->
            val selected = index == selectedIndex
            textView.setSolidColor(
                dialogContext.getColor(
                    if (selected) R.color.color_FFF4D4 else R.color.color_F2F2F4
                )
            )
            textView.setTextColor(
                dialogContext.getColor(
                    if (selected) R.color.color_FF9D00 else R.color.color_777
                )
            )
        }
    }

    private fun updateSplitOptionState(checkBox: CompoundButton, checked: Boolean) {
        // The same color drives the text and the button tint, so checked and unchecked states
        // differ in both.
        val color = dialogContext.getColor(if (checked) R.color.color_FF9D00 else R.color.color_777)
        checkBox.isChecked = checked
        checkBox.setTextColor(color)
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(color))
    }

    /**
     * Unlike applySelection, unselected chips get a white fill, and the selected one also gets an
     * accent stroke.
     */
    private fun applyTitleSelection(views: List<CustomTextView>, selectedIndex: Int) {
        views.forEachIndexed { index, textView ->
            val selected = index == selectedIndex
            textView.setSolidColor(
                dialogContext.getColor(
                    if (selected) R.color.color_FFF4D4 else R.color.white
                )
            )
            textView.setTextColor(
                dialogContext.getColor(
                    if (selected) R.color.color_FF9D00 else R.color.color_777
                )
            )
            textView.setStrokeColorAndWidth(
            dialogContext.getColor(
                if (selected) R.color.color_FF9D00 else com.braredor.common.R.color.transparent
            ))
        }
    }

    private fun defaultFileName(): String {
        // Example: "holiday.mp4" gives "holiday" and "a.b.mp4" gives "a.b"; no sample, or a name
        // like ".mp4", falls back to the app name plus the current millis.
        val sampleName = config.sampleFile?.name?.substringBeforeLast(".").orEmpty()
        return sampleName.ifBlank { dialogContext.getString(R.string.app_name) + System.currentTimeMillis() }
    }

    private fun defaultSavePath(): String {
        // Any type other than VIDEO or AUDIO uses the image path; the choice does not depend on
        // the mode.
        return when (config.type) {
            FileQueryHelper.TypeTab.VIDEO -> FilePathManager.getVideoPath()
            FileQueryHelper.TypeTab.AUDIO -> FilePathManager.getVoicePath()
            else -> FilePathManager.getImgPath()
        }
    }

    private fun buildFileInfoText(): String? {
        // A positive total wins; with a total of 0, the sample's size is used if present, else
        // null hides the info row.
        if (config.totalSizeBytes > 0L) {
            return FileQueryHelper.formatBytes(config.totalSizeBytes)
        }
        config.sampleFile?.sizeBytes?.let {
            return FileQueryHelper.formatBytes(it)
        }
        return null
    }

    private fun resolveVideoResolutionText(sample: FileItem): String? {
        // The uri is preferred over the path; the else branch returns null from the whole
        // function, and any thrown exception also becomes null. Example: 1920 and 1080 give
        // "1920x1080".
        return runCatching {
            MediaMetadataRetriever().use { retriever ->
                when {
                    sample.uri != null -> retriever.setDataSource(dialogContext, sample.uri)
                    !sample.fullPath.isNullOrBlank() -> retriever.setDataSource(sample.fullPath)
                    else -> return null
                }
                val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    ?.toIntOrNull()
                val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    ?.toIntOrNull()
                if (width != null && height != null && width > 0 && height > 0) {
                    "${width}x${height}"
                } else null
            }
        }.getOrNull()
    }

    private fun slideOutAndDismiss() {
        // Playback stops before the 200ms slide down by the root's own height; dismiss runs in the
        // end action.
        VideoPlaybackHelper.stop(binding.videoView)
        binding.root.animate()
            .translationY(binding.root.height.toFloat())
            .setDuration(200)
            .withEndAction { dismiss() }
            .start()
    }

    private fun configureWindow() {
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, and the
            // keyboard starts hidden.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM
            }
        }
    }

    /**
     * Every close path goes through here, including cancel by back press or outside touch, so the
     * observer is removed and the video stopped each time.
     */
    override fun dismiss() {
        unregisterHostLifecycleObserverIfNeeded()
        VideoPlaybackHelper.stop(binding.videoView)
        super.dismiss()
    }

    private fun setupVideoPreviewIfNeeded() {
        // A preview requires all three conditions: VIDEO type, exactly one selected file, and FILE
        // mode.
        val shouldPreview = config.type == FileQueryHelper.TypeTab.VIDEO &&
            config.selectedCount == 1 &&
            config.mode == CompressMode.FILE

        if (!shouldPreview) {
            binding.flVideoPreview.visibility = View.GONE
            binding.videoView.visibility = View.GONE
            binding.ivPlay.visibility = View.GONE
            VideoPlaybackHelper.stop(binding.videoView)
            return
        }

        binding.flVideoPreview.visibility = View.VISIBLE
        playPreviewVideo()
    }

    private fun playPreviewVideo() {
        // With no sample file nothing is started; otherwise the completed flag and replay button
        // are reset before playback begins.
        val sample = config.sampleFile ?: return
        previewPlaybackCompleted = false
        hideReplayButton()
        binding.videoView.visibility = View.VISIBLE
        // Takes the path, the uri as a string, a false flag and three callbacks; their effects are
        // listed below.
        VideoPlaybackHelper.playFileItem(
            binding.videoView,
            binding.flVideoPreview,
            sample.fullPath,
            sample.uri?.toString(),
            false,
            {
                // The first callback clears the completed flag and hides the replay button.
                previewPlaybackCompleted = false
                hideReplayButton()
            },
            {
                // 播放结束
                previewPlaybackCompleted = true
                showReplayButton()
            },
            {
                // The third callback shows the button without setting the completed flag, so a tap
                // resumes instead of restarting.
                showReplayButton()
            }
        )
    }

    private fun togglePreviewPlayback() {
        // Taps are ignored unless both the preview frame and the video view are visible.
        if (binding.flVideoPreview.visibility != View.VISIBLE || binding.videoView.visibility != View.VISIBLE) {
            return
        }
        // Playing means pause. Paused with the button visible means restart or resume, depending
        // on the completed flag. Otherwise it resumes.
        if (binding.videoView.isPlaying) {
            pausePreviewVideo()
        } else if (binding.ivPlay.visibility == View.VISIBLE) {
            if (previewPlaybackCompleted) {
                playPreviewVideo()
            } else {
                resumePreviewVideo()
            }
        } else {
            resumePreviewVideo()
        }
    }

    private fun pausePreviewVideo() {
        // Pauses only if playing, but shows the button either way, so the host-stop path always
        // leaves a way to resume.
        if (binding.videoView.isPlaying) {
            binding.videoView.pause()
        }
        showReplayButton()
    }

    private fun resumePreviewVideo() {
        // Resuming clears the completed flag, so a later button tap does not restart the video.
        previewPlaybackCompleted = false
        hideReplayButton()
        binding.videoView.start()
    }

    private fun showReplayButton() {
        // Keeps the button hidden whenever the preview frame is not shown.
        if (binding.flVideoPreview.visibility == View.VISIBLE) {
            binding.ivPlay.visibility = View.VISIBLE
        }
    }

    private fun hideReplayButton() {
        binding.ivPlay.visibility = View.GONE
    }

    private fun registerHostLifecycleObserverIfNeeded() {
        val lifecycleOwner = hostLifecycleOwner ?: return
        if (isHostLifecycleObserverRegistered) return
        lifecycleOwner.lifecycle.addObserver(hostLifecycleObserver)
        isHostLifecycleObserverRegistered = true
    }

    private fun unregisterHostLifecycleObserverIfNeeded() {
        val lifecycleOwner = hostLifecycleOwner ?: return
        if (!isHostLifecycleObserverRegistered) return
        lifecycleOwner.lifecycle.removeObserver(hostLifecycleObserver)
        isHostLifecycleObserverRegistered = false
    }

    private fun applyNavigationBarStyle() {
        // 1. 设置内容区域内边距（底部留出导航栏高度）
        val navHeight = DisplayUtils.getNavigationBarHeight(dialogContext)
        // Bottom padding is applied only for a positive height, and it replaces any bottom padding
        // from the layout.
        if (navHeight > 0) {
            binding.llDialogContent.setPadding(
                binding.llDialogContent.paddingLeft,
                binding.llDialogContent.paddingTop,
                binding.llDialogContent.paddingRight,
                navHeight
            )
        }
        // 2. 设置导航栏透明（让内容延伸到导航栏后面）
        window?.apply {
            // These flags let the transparent navigation bar draw over the content; the padding
            // set above keeps the controls clear of it.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            navigationBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
    }

    /**
     * 动态调整 ScrollView 高度，使内容自适应屏幕，底部内容可滚动。
     */
    fun adjustScrollableHeight() {
        // Example: a 2400px screen gives a max of 2376; content 2500 tall caps the scroll view at
        // 2376, and content 1200 tall sets it to 1200.
        val screenHeight = DisplayUtils.getScreenHeight(dialogContext)
        val maxHeight = (screenHeight * MAX_HEIGHT_RATIO).toInt()
        val targetHeight = minOf(binding.llDialogContent.height, maxHeight)
        val layoutParams = binding.nsvContent.layoutParams
        // Reassigning layout params requests a new layout, so it happens only when the height
        // actually changes.
        if (layoutParams.height != targetHeight) {
            layoutParams.height = targetHeight
            binding.nsvContent.layoutParams = layoutParams
        }
    }

    private inner class ArchiveFormatAdapter(
        private val items: List<String>,
        private val onClick: (String) -> Unit
    ) : RecyclerView.Adapter<ArchiveFormatAdapter.FormatVH>() {

        /**
         * Starts from the dialog's current format; submitSelection keeps the two in step after
         * that.
         */
        private var selectedItem: String = selectedArchiveFormat

        fun submitSelection(format: String) {
            selectedItem = format
            // Rebinds every cell so the old highlight clears; the list has at most eleven items.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormatVH {
            val itemBinding = ItemArchiveFormatBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return FormatVH(itemBinding)
        }

        override fun onBindViewHolder(holder: FormatVH, position: Int) {
            // A cell is highlighted by exact string equality with selectedItem.
            holder.bind(items[position], items[position] == selectedItem)
        }

        override fun getItemCount(): Int = items.size

        inner class FormatVH(private val itemBinding: ItemArchiveFormatBinding) :
            RecyclerView.ViewHolder(itemBinding.root) {

            fun bind(text: String, selected: Boolean) {
                itemBinding.ctArchiveFormat.text = text
                // The listener is rebound on each bind, so a recycled cell reports its current
                // text.
                itemBinding.ctArchiveFormat.setOnClickListener { onClick(text) }
                itemBinding.ctArchiveFormat.setAutoSizeTextTypeUniformWithConfiguration(
                    OPTION_TEXT_MIN_SIZE_SP,
                    OPTION_TEXT_MAX_SIZE_SP,
                    1,
                    TypedValue.COMPLEX_UNIT_SP
                )
                itemBinding.ctArchiveFormat.setSolidColor(
                    dialogContext.getColor(
                        if (selected) R.color.color_FFF4D4 else R.color.color_F2F2F4
                    )
                )
                itemBinding.ctArchiveFormat.setTextColor(
                    dialogContext.getColor(
                        if (selected) R.color.color_FF9D00 else R.color.color_333
                    )
                )
                itemBinding.ctArchiveFormat.setStrokeColorAndWidth(
                    dialogContext.getColor(
                        if (selected) R.color.color_FF9D00 else com.braredor.common.R.color.transparent
                    )
                )
            }
        }
    }

    /**
     * ARCHIVE switches the dialog to archive options and split handling; FILE uses the per-type
     * options and allows the video preview.
     */
    enum class CompressMode {
        FILE,
        ARCHIVE
    }

    /**
     * totalSizeBytes drives the size text and the split offer; selectedCount is read only to
     * decide the video preview.
     */
    data class Config(
        val type: FileQueryHelper.TypeTab,
        val mode: CompressMode,
        val sampleFile: FileItem? = null,
        val selectedCount: Int = 0,
        val totalSizeBytes: Long = 0L
    )

    /**
     * onConfirm has an empty default body, so an implementation that does not override it receives
     * no result.
     */
    interface OnItemClickListener {
        fun onConfirm(result: Result) {}
    }

    /**
     * Carries every selection whatever the mode, so fields that do not apply, such as width in
     * audio mode, still hold their default or input values.
     */
    data class Result(
        val type: FileQueryHelper.TypeTab,
        val mode: CompressMode,
        val zipType: Int,
        val outputType: Int,
        val fileName: String,
        val savePath: String,
        val width: Int?,
        val height: Int?,
        val keepAspectRatio: Boolean,
        val archiveFormat: String,
        val password: String,
        val enableAutoSplit: Boolean,
        val qualityPercent: Int,
        val resolution: String,
        val frameRate: Int?
    ) {
        /**
         * Example: OUTPUT_TYPE_ORIGINAL with "PNG" gives "png", and with null or a blank extension
         * it gives "jpg".
         */
        fun outputExtension(sourceExtension: String?): String {
            return when (outputType) {
                OUTPUT_TYPE_JPG -> "jpg"
                OUTPUT_TYPE_PNG -> "png"
                OUTPUT_TYPE_WEBP -> "webp"
                else -> sourceExtension?.lowercase(Locale.ROOT).orEmpty().ifBlank { "jpg" }
            }
        }

        fun resolvedArchiveFormat(): String {
            // Example: zipType 2 with "7Z" gives "7z"; any other zipType gives "zip", whatever
            // archiveFormat holds.
            return if (zipType == ZIP_TYPE_REDUCE) {
                archiveFormat.lowercase(Locale.ROOT)
            } else {
                "zip"
            }
        }
    }

    companion object {
        /**
         * Indices into optionViews whose labels depend on the mode; in archive mode, index 2 is
         * the custom-format choice.
         */
        const val ZIP_TYPE_AI = 0
        const val ZIP_TYPE_DISTINCT = 1
        const val ZIP_TYPE_REDUCE = 2
        const val ZIP_TYPE_PIXEL = 3
        /**
         * Indices into outputTypeViews, also matched by Result.outputExtension.
         */
        const val OUTPUT_TYPE_ORIGINAL = 0
        const val OUTPUT_TYPE_PNG = 1
        const val OUTPUT_TYPE_JPG = 2
        const val OUTPUT_TYPE_WEBP = 3

        /**
         * 1024³ = 1,073,741,824 bytes; the split option appears only for totals above this.
         */
        private const val AUTO_SPLIT_THRESHOLD_BYTES = 1024L * 1024L * 1024L
        /**
         * Upper and lower sp bounds for uniform auto-sizing of the chips and checkboxes.
         */
        private const val OPTION_TEXT_MAX_SIZE_SP = 14
        private const val OPTION_TEXT_MIN_SIZE_SP = 12
        private const val TYPE_OPTION_TEXT_MIN_SIZE_SP = 10
        private const val MAX_HEIGHT_RATIO = 0.99f  // 最大高度占屏幕的 99%


    }
}
