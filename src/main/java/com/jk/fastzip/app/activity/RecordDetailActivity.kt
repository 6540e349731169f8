/*
 * Shows the contents of one record as a selectable list or grid. initView reads the launch bundle,
 * initData calls loadData, and loadData fetches items on a worker thread. That worker uses
 * ArchivePreviewLoader for a single archive file and RecordRepository for everything else, then
 * hands the result to renderList on the UI thread. Selection lives in selectedMap, keyed by
 * selectionKey. Each toggle re-decorates currentItems and refreshes the select-all button and the
 * bottom action bar. Share and save-to-album act only on selected items; below Android Q, saving
 * first asks for storage permission and resumes in onRequestPermissionsResult through
 * pendingSaveItems.
 */
package com.jk.fastzip.app.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jk.fastzip.app.R
import com.jk.fastzip.app.adapter.FileMangerAdapter
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.bean.FileType
import com.jk.fastzip.app.databinding.ActivityRecordDetailBinding
import com.jk.fastzip.app.db.RecordRepository
import com.jk.fastzip.app.utils.ArchivePreviewLoader
import com.jk.fastzip.app.utils.FileQueryHelper
import com.jk.fastzip.app.utils.MediaAlbumSaver
import com.jk.fastzip.app.utils.VipManager
import com.braredor.common.Constant
import com.braredor.common.activity.BaseActivity
import com.braredor.common.utils.ItemDecoration
import com.braredor.common.utils.StartActivityUtils
import com.braredor.common.utils.ToastUtils
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.math.max

/**
 * Opens new instances of itself for subfolders and nested archives, so a navigation stack of these
 * screens can build up, one per level.
 */
class RecordDetailActivity : BaseActivity<ActivityRecordDetailBinding>(
    ActivityRecordDetailBinding::inflate
) {

    /**
     * The three callbacks route an item's main click, its preview request and its selection toggle
     * back into this activity.
     */
    private val adapter = FileMangerAdapter(
        { onFileClick(it) },
        { previewMedia(it) },
        { toggleItemSelection(it) }
    )

    /**
     * Insertion-ordered, so share and save process items in the order they were picked. Values are
     * copies with isCheck set and a resolved type. Directories are never added.
     */
    private val selectedMap = linkedMapOf<String, FileItem>()

    /**
     * Raw items from the last load. They are re-decorated on every refresh so each item's check
     * state follows selectedMap.
     */
    private var currentItems: List<FileItem> = emptyList()

    private var recordType: RecordRepository.RecordType = RecordRepository.RecordType.COMPRESS
    private var mediaFilter: RecordRepository.MediaFilter = RecordRepository.MediaFilter.ALL
    /**
     * Stays empty when the bundle lacks a path.
     */
    private var targetPath: String = ""
    private var titleText: String = ""
    private var password: String = ""
    private var isDirectoryRecord: Boolean = false
    /**
     * Stops a second spacing decoration from stacking on top of the first. Once added, the
     * decoration stays on the RecyclerView even after a switch to the linear layout.
     */
    private var gridDecorationAdded: Boolean = false
    /**
     * Base bottom padding captured in initView; updateActionLayout adds the action bar height to
     * this value instead of to the current padding, so repeated calls never accumulate.
     */
    private var recyclerBottomPadding = 0


    override fun initView() {
        // Screen recording is allowed only when isVipIntercept returns false.
        if (VipManager.isVipIntercept(this)) {
            isCanScreenRecording = false
        } else {
            isCanScreenRecording = true
        }
        // Without a bundle the screen keeps its defaults: COMPRESS type, ALL filter and an empty
        // path.
        val bundle = intent.getBundleExtra(Constant.BUNDLE) ?: return
        titleText = bundle.getString(Constant.RECORD_TITLE).orEmpty()
        targetPath = bundle.getString(Constant.RECORD_PATH).orEmpty()
        isDirectoryRecord = bundle.getBoolean(Constant.RECORD_IS_DIR, false)
        val typeValue = bundle.getString(Constant.FILE_TYPE)
        // A missing type string, or one that matches no entry's value, falls back to COMPRESS; the
        // filter below falls back to ALL in the same way.
        recordType = typeValue?.let { value ->
            RecordRepository.RecordType.entries.firstOrNull { it.value == value }
        } ?: RecordRepository.RecordType.COMPRESS
        val filterValue = bundle.getString(Constant.FILE_SOURCE)
        mediaFilter = filterValue?.let { value ->
            RecordRepository.MediaFilter.entries.firstOrNull { it.value == value }
        } ?: RecordRepository.MediaFilter.ALL
        password = bundle.getString(Constant.PASSWORD).orEmpty()

        binding.titleLayout.tvTitle.text = titleText.ifBlank { "记录详情" }
        // Initial layout only; renderList may swap it for a linear list once the items are known.
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        binding.recyclerView.adapter = adapter
        binding.titleLayout.tvRight.visibility = View.GONE
        // Must be read before updateActionLayout ever changes the padding.
        recyclerBottomPadding = binding.recyclerView.paddingBottom
        // Hidden until at least one item is selected.
        binding.recordDetailAction.root.visibility = View.GONE
    }

    override fun initData() {
        loadData()
    }

    override fun initListener() {
        binding.titleLayout.ivBack.setOnClickListener { finish() }
        binding.titleLayout.tvRight.setOnClickListener {
            toggleSelectAll()
        }
        binding.recordDetailAction.tvShare.setOnClickListener {
            VipManager.interceptOperation(this,"") {
                shareSelectedItems()
            }
        }
        binding.recordDetailAction.tvSave.setOnClickListener {
            VipManager.interceptOperation(this,"") {
                saveSelectedItemsToAlbum()
            }
        }
    }

    private fun loadData() {
        hideEmptyState()
        showLoadingDialog()
        // Loading runs off the main thread; all view work happens afterwards in runOnUiThread.
        thread(name = "record-detail-loader") {
            val result = runCatching {
                if (shouldLoadArchiveContents()) {
                    // getOrThrow turns a failed Result into an exception, so loader failures and
                    // repository exceptions both land in the same runCatching.
                    ArchivePreviewLoader.load(this, targetPath, password).getOrThrow()
                } else {
                    RecordRepository.queryRecordDetailItems(recordType, mediaFilter, targetPath)
                }
            }
            runOnUiThread {
                hideLoadingDialog()
                result.onSuccess { renderList(it) }
                result.onFailure {
                    // On failure an empty list is still rendered, so the empty state appears and
                    // any earlier selection is pruned away.
                    renderList(emptyList())
                    ToastUtils.toast(this, it.message ?: "详情加载失败")
                }
            }
        }
    }

    /**
     * Archive contents are read only for a non-directory COMPRESS record whose extension
     * FileQueryHelper accepts. A COMPRESS record that is a directory goes to the repository like
     * other types.
     */
    private fun shouldLoadArchiveContents(): Boolean =
        recordType == RecordRepository.RecordType.COMPRESS &&
            !isDirectoryRecord &&
            FileQueryHelper.isArchiveExtension(File(targetPath).extension)


    private fun renderList(items: List<FileItem>) {
        currentItems = items
        // Drops selections whose key matches no newly loaded item, so share or save cannot act on
        // entries that are no longer listed.
        selectedMap.entries.removeAll { entry ->
            items.none { selectionKey(it) == entry.key }
        }

        val decoratedItems = items.map { asUiModel(it) }
        // Folders, audio, archives and unknown types are shown as a list instead of a grid
        val summaryMode = decoratedItems.any {
            // An item whose type could not be determined counts as OTHER and therefore forces list
            // mode.
            val type = it.currentType ?: FileType.OTHER
            it.isDirectory || type == FileType.AUDIO || type == FileType.ZIP || type == FileType.OTHER
        }
        if (summaryMode) {
            binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        } else {
            binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
            if (!gridDecorationAdded) {
                binding.recyclerView.addItemDecoration(
                    ItemDecoration(this , 0, 10f, 10f).apply {
                        setDrawBorderLeftAndRight(true)
                        setDrawBorderTopAndBottom(true)
                    }
                )
                gridDecorationAdded = true
            }
        }
        adapter.setSummaryMode(summaryMode)
        adapter.submit(decoratedItems)
        updateTitleAction()
        updateActionLayout()
        // With no items the RecyclerView is hidden and the empty-state view is shown instead.
        binding.recyclerView.visibility = if (decoratedItems.isEmpty()) View.GONE else View.VISIBLE
        if (decoratedItems.isEmpty()) showEmptyState() else hideEmptyState()
    }

    private fun onFileClick(item: FileItem) {
        // The directory check comes before the type switch, so a folder always navigates, whatever
        // its type. Files other than image, video or archive ignore the click.
        if (item.isDirectory) {
            openDirectory(item)
            return
        }

        when (item.currentType) {
            FileType.IMAGE, FileType.VIDEO -> previewMedia(item)
            FileType.ZIP -> openNestedArchive(item)
            else -> Unit
        }
    }

    private fun openDirectory(item: FileItem) {
        // The path must be non-blank and must exist on disk; anything else shows a toast.
        val path = item.fullPath?.takeIf { it.isNotBlank() && File(it).exists() }
        if (path == null) {
            ToastUtils.toast(this, "当前文件夹暂不可打开")
            return
        }
        // Passing RECORD_IS_DIR true makes shouldLoadArchiveContents false, so the child screen
        // lists the folder through the repository with the same type and filter.
        StartActivityUtils.startActivityImmediate(
            this,
            RecordDetailActivity::class.java,
            Bundle().apply {
                putString(Constant.RECORD_TITLE, item.name)
                putString(Constant.RECORD_PATH, path)
                putBoolean(Constant.RECORD_IS_DIR, true)
                putString(Constant.FILE_TYPE, recordType.value)
                putString(Constant.FILE_SOURCE, mediaFilter.value)
            },
            ""
        )
    }

    private fun previewMedia(item: FileItem) {
        val path = item.fullPath?.takeIf { File(it).exists() }
        if (path == null) {
            ToastUtils.toast(this, "当前文件暂不支持预览")
            return
        }
        // Only VIDEO opens the video tab; every other type, including null, opens as an image.
        val tab = if (item.currentType == FileType.VIDEO) Constant.VIDEO else Constant.IMAGE
        StartActivityUtils.startActivityImmediate(
            this,
            ImagePreviewActivity::class.java,
            Bundle().apply {
                putString(Constant.FILE_TYPE, tab)
                putString(Constant.FILE_PATH, path)
                // Prefers the item's own URI and otherwise builds a file URI from the verified
                // path.
                putString(Constant.FILE_URI, item.uri?.toString() ?: Uri.fromFile(File(path)).toString())
            },
            ""
        )
    }

    private fun openNestedArchive(item: FileItem) {
        val path = item.fullPath?.takeIf { it.isNotBlank() && File(it).exists() }
        if (path == null) {
            ToastUtils.toast(this, "当前压缩包条目暂不支持继续展开")
            return
        }
        // The child screen is forced to COMPRESS with IS_DIR false, so it takes the
        // archive-loading path when the extension qualifies. The media filter is reset to ALL.
        StartActivityUtils.startActivityImmediate(
            this,
            RecordDetailActivity::class.java,
            Bundle().apply {
                putString(Constant.RECORD_TITLE, item.name)
                putString(Constant.RECORD_PATH, path)
                putBoolean(Constant.RECORD_IS_DIR, false)
                putString(Constant.FILE_TYPE, RecordRepository.RecordType.COMPRESS.value)
                putString(Constant.FILE_SOURCE, RecordRepository.MediaFilter.ALL.value)
            },
            ""
        )
    }

    private fun toggleItemSelection(item: FileItem) {
        // Directories can never be selected, matching selectableItems.
        if (item.isDirectory) return
        val key = selectionKey(item)
        if (selectedMap.containsKey(key)) {
            selectedMap.remove(key)
        } else {
            selectedMap[key] = item.copy(
                currentType = item.currentType ?: FileQueryHelper.typeFromFileItem(item)?.fileType,
                isCheck = true
            )
        }
        refreshSelectionUi()
    }

    private fun toggleSelectAll() {
        val selectable = selectableItems()
        if (selectable.isEmpty()) return

        // If every selectable item is already selected, all of them are cleared; otherwise the
        // rest are added. For example, 3 of 5 selected becomes 5 of 5, and 5 of 5 becomes 0.
        val shouldClear = selectable.all { selectedMap.containsKey(selectionKey(it)) }
        if (shouldClear) {
            selectable.forEach { selectedMap.remove(selectionKey(it)) }
        } else {
            selectable.forEach {
                selectedMap[selectionKey(it)] = it.copy(
                    currentType = it.currentType ?: FileQueryHelper.typeFromFileItem(it)?.fileType,
                    isCheck = true
                )
            }
        }
        refreshSelectionUi()
    }

    private fun refreshSelectionUi() {
        // Submits the full re-decorated list so every row's isCheck reflects selectedMap.
        adapter.submit(currentItems.map { asUiModel(it) })
        updateTitleAction()
        updateActionLayout()
    }

    private fun updateTitleAction() {
        val selectable = selectableItems()
        // With no selectable files, for instance only folders, the select-all button is hidden and
        // reset.
        if (selectable.isEmpty()) {
            binding.titleLayout.tvRight.visibility = View.GONE
            binding.titleLayout.tvRight.text = ""
            binding.titleLayout.tvRight.isSelected = false
            return
        }

        val allSelected = selectable.all { selectedMap.containsKey(selectionKey(it)) }
        binding.titleLayout.tvRight.visibility = View.VISIBLE
        binding.titleLayout.tvRight.text = getString(
            if (allSelected) R.string.str_cancel_select_all else R.string.str_select_all
        )
        binding.titleLayout.tvRight.isSelected = allSelected
    }

    private fun selectableItems(): List<FileItem> =
        currentItems.filter { !it.isDirectory }

    private fun updateActionLayout() {
        val showAction = selectedMap.isNotEmpty()
        binding.recordDetailAction.root.visibility = if (showAction) View.VISIBLE else View.GONE
        // Keep the last rows visible above the action bar once it has been laid out
        binding.recyclerView.post {
            val actionHeight = if (showAction) {
                max(
                    binding.recordDetailAction.root.height,
                    binding.recordDetailAction.root.measuredHeight
                )
            } else 0
            // Example: base padding 16 and a bar 120 high give 136; after the last deselect the
            // padding returns to 16.
            binding.recyclerView.setPadding(
                binding.recyclerView.paddingLeft,
                binding.recyclerView.paddingTop,
                binding.recyclerView.paddingRight,
                recyclerBottomPadding + actionHeight
            )
        }
    }

    private fun shareSelectedItems() {
        val selected = selectedMap.values.toList()
        if (selected.isEmpty()) {
            ToastUtils.toast(this, getString(R.string.str_select_file))
            return
        }

        // Items that cannot be turned into a URI are dropped silently; a toast appears only if
        // none remain.
        val payloads = selected.mapNotNull { buildSharePayload(it) }
        if (payloads.isEmpty()) {
            ToastUtils.toast(this, "暂无可分享文件")
            return
        }

        val uris = ArrayList(payloads.map { it.uri })
        val intent = if (payloads.size == 1) {
            Intent(Intent.ACTION_SEND).apply {
                type = payloads.first().mimeType
                putExtra(Intent.EXTRA_STREAM, payloads.first().uri)
            }
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "*/*"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            }
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The ClipData carries every URI so the read-URI grant covers each stream passed through
        // the chooser. The first URI seeds the clip and the rest are appended; the list is known
        // to be non-empty here.
        intent.clipData = ClipData.newUri(contentResolver, "selected_record", uris.first()).apply {
            uris.drop(1).forEach { addItem(ClipData.Item(it)) }
        }

        runCatching {
            startActivity(Intent.createChooser(intent, getString(R.string.app_name)))
        }.onFailure {
            // A missing share target gets its own message; any other failure gets the generic one.
            if (it is ActivityNotFoundException) {
                ToastUtils.toast(this, "未找到可分享的应用")
            } else {
                ToastUtils.toast(this, "分享失败")
            }
        }
    }

    /**
     * Prefers an existing on-disk file exposed through FileProvider under
     * "$packageName.fileProvider". If getUriForFile throws, for example for a path outside the
     * provider's roots, the item yields null.
     */
    private fun buildSharePayload(item: FileItem): SharePayload? {
        val path = item.fullPath?.takeIf { it.isNotBlank() }
        val file = path?.let(::File)?.takeIf { it.exists() && it.isFile }
        return if (file != null) {
            runCatching {
                val uri = FileProvider.getUriForFile(
                    this,
                    "$packageName.fileProvider",
                    file
                )
                SharePayload(uri, resolveMimeType(file, uri))
            }.getOrNull()
        } else {
            item.uri?.let {
                val mimeType = contentResolver.getType(it)?.takeIf(String::isNotBlank) ?: item.mimeType ?: "*/*"
                SharePayload(it, mimeType)
            }
        }
    }

    private fun saveSelectedItemsToAlbum() {
        val selected = selectedMap.values.toList()
        if (selected.isEmpty()) {
            ToastUtils.toast(this, getString(R.string.str_select_file))
            return
        }

        // The type is re-derived with typeFromFileItem rather than taken from the stored
        // currentType.
        val mediaItems = selected.filter {
            val type = FileQueryHelper.typeFromFileItem(it)
            type == FileQueryHelper.TypeTab.IMAGE || type == FileQueryHelper.TypeTab.VIDEO
        }
        if (mediaItems.isEmpty()) {
            ToastUtils.toast(this, "仅支持图片或视频保存到相册")
            return
        }
        requestOrSaveAlbumItems(mediaItems)
    }

    private fun requestOrSaveAlbumItems(items: List<FileItem>) {
        // Below Android Q without write permission, the items are parked and permission is
        // requested; saving resumes in onRequestPermissionsResult. From Q onward no permission is
        // checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !hasLegacyAlbumPermission()) {
            pendingSaveItems = items
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQ_SAVE_ALBUM
            )
            return
        }

        // Cleared so a later permission result cannot replay items that are already being saved.
        pendingSaveItems = emptyList()
        showLoadingDialog("正在保存到相册...")
        thread(name = "record-detail-save-album") {
            var successCount = 0
            var firstError: String? = null
            // Items are saved one after another; one failure does not stop the rest, and only the
            // first non-blank error message is kept for the toast.
            items.forEach { item ->
                val result = MediaAlbumSaver.save(this, item)
                if (result.isSuccess) {
                    successCount += 1
                } else if (firstError.isNullOrBlank()) {
                    firstError = result.exceptionOrNull()?.message
                }
            }
            runOnUiThread {
                hideLoadingDialog()
                when {
                    successCount == items.size -> ToastUtils.toast(this, "已保存到相册")
                    // Partial success reports a count; for example, 2 of 3 saved shows "2/3".
                    successCount > 0 -> ToastUtils.toast(this, "已保存 $successCount/${items.size} 项到相册")
                    else -> ToastUtils.toast(this, firstError ?: "保存到相册失败")
                }
            }
        }
    }

    private fun hasLegacyAlbumPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

    private fun resolveMimeType(file: File, uri: Uri): String {
        return contentResolver.getType(uri)?.takeIf { it.isNotBlank() }
            ?: file.extension
                .lowercase(Locale.ROOT)
                .takeIf { it.isNotBlank() }
                ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
                ?.takeIf { it.isNotBlank() }
            ?: "*/*"
    }

    private fun asUiModel(item: FileItem): FileItem {
        // An existing type wins; otherwise a directory becomes FOLDER and a file gets its inferred
        // type, which may still be null.
        val type = item.currentType ?: if (item.isDirectory) {
            FileType.FOLDER
        } else {
            FileQueryHelper.typeFromFileItem(item)?.fileType
        }
        return item.copy(
            currentType = type,
            isCheck = selectedMap.containsKey(selectionKey(item))
        )
    }

    /**
     * Falls back from URI to full path to relative path, then to a composite key with 0 for
     * missing values. For example, name "a.jpg", no size and time 1700 give "a.jpg_0_1700". Items
     * that share such a key are selected together.
     */
    private fun selectionKey(item: FileItem): String =
        item.uri?.toString()
            ?: item.fullPath
            ?: item.relativePath
            ?: "${item.name}_${item.sizeBytes ?: 0L}_${item.createdAtMs ?: 0L}"

    private data class SharePayload(
        val uri: Uri,
        val mimeType: String
    )

    /**
     * Holds the items to save while the permission dialog is open.
     */
    private var pendingSaveItems: List<FileItem> = emptyList()

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        /**
         * Results for other request codes are ignored here.
         */
        if (requestCode != REQ_SAVE_ALBUM) return

        /**
         * An empty result array, from an interrupted request, is treated as a denial and discards
         * the parked items.
         */
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            pendingSaveItems = emptyList()
            ToastUtils.toast(this, "请先开启存储权限")
            return
        }

        /**
         * Cleared before the retry. requestOrSaveAlbumItems checks the permission again, so it
         * does not loop once the permission is granted.
         */
        val items = pendingSaveItems
        pendingSaveItems = emptyList()
        if (items.isNotEmpty()) {
            requestOrSaveAlbumItems(items)
        }
    }

    companion object {
        private const val REQ_SAVE_ALBUM = 3001
    }
}
