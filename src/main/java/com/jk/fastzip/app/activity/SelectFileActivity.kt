/*
 * Lets the user pick files of one type (image, video, audio or archive), narrowed by a source tab,
 * and then compress or unzip them. initView reads the launch bundle and sets up the lists and
 * tabs. initData checks storage permissions and then calls refreshData, which scans on a worker
 * thread, builds fileIndex and hands off to applyFilter. applyFilter picks the list for the
 * current type and source and shows it a page at a time, with the scroll listener appending more
 * pages. Selection lives in selectedMap, and every change re-runs applyFilter so check marks, the
 * selected strip and the bottom buttons stay in step. Compress and unzip run on worker threads
 * behind VipManager.interceptOperation, then save records and close the screen.
 */
package com.jk.fastzip.app.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.R
import com.jk.fastzip.app.adapter.FileListAdapter
import com.jk.fastzip.app.adapter.SelectedFileAdapter
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.databinding.ActivitySelectFileBinding
import com.jk.fastzip.app.db.RecordRepository
import com.jk.fastzip.app.dialog.FileUnzipDialog
import com.jk.fastzip.app.dialog.FileZipDialog
import com.jk.fastzip.app.utils.FilePathManager
import com.jk.fastzip.app.utils.FileQueryHelper
import com.jk.fastzip.app.utils.ImgZipProcessor
import com.jk.fastzip.app.utils.ImportManager
import com.jk.fastzip.app.utils.MediaStoreScanner
import com.jk.fastzip.app.utils.StatisticsManager
import com.jk.fastzip.app.utils.UnzipProcessor
import com.jk.fastzip.app.utils.VipManager
import com.braredor.common.Constant
import com.braredor.common.activity.BaseActivity
import com.braredor.common.utils.DisplayUtils
import com.braredor.common.utils.ItemDecoration
import com.braredor.common.utils.StartActivityUtils
import com.braredor.common.utils.ToastUtils
import com.braredor.common.utils.UiUtils
import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.min

class SelectFileActivity : BaseActivity<ActivitySelectFileBinding>(ActivitySelectFileBinding::inflate) {

    /**
     * Tapping an item toggles its selection and tapping an image opens a preview. When the
     * highlight ends, isShowAnima is cleared, so later submits pass false.
     */
    private val adapter = FileListAdapter(
        onItemClick = { toggleSelection(it) },
        onImageClick = { previewImage(it) },
        onHighlightFinish = { stopHighlightAnimation() }
    )
    /**
     * Horizontal strip of picked files. Tapping an entry removes it from the selection.
     */
    private val selectedAdapter = SelectedFileAdapter(
        onItemClick = { removeSelection(it) }
    )
    /**
     * Keyed by selectionKey. Values are copies with isCheck = true. The map survives paging and
     * select-all, but a source tab change clears it.
     */
    private val selectedMap = linkedMapOf<String, FileItem>()
    /**
     * Stops the grid spacing decoration from being added a second time if initView runs again.
     */
    private var gridDecorationAdded = false
    /**
     * Passed to adapter.submit on every full render. It comes from the bundle and is switched off
     * by onHighlightFinish.
     */
    private var isShowAnima = false
    /**
     * Set just before the system settings page opens, so the next onResume always refreshes.
     */
    private var waitingForAllFilesAccessResult = false
    /**
     * Permission state seen last, so onResume can tell whether it changed while the user was away.
     */
    private var lastKnownAllFilesAccessPermission = false

    /**
     * Built from the latest scan. It is empty before the first load and after a failed load or a
     * denied permission.
     */
    private var fileIndex = FileQueryHelper.FileIndex()
    /**
     * Full list for the current type and source. Only the first currentDisplayCount items are in
     * the adapter.
     */
    private var currentFilteredItems: List<FileItem> = emptyList()
    private var currentDisplayCount = 0

    private var currentType: FileQueryHelper.TypeTab = FileQueryHelper.TypeTab.IMAGE
    /**
     * Null when the bundle has no source or the name is not a SourceTab constant. setupTabs then
     * falls back to ALL.
     */
    private var defaultSource: FileQueryHelper.SourceTab? = null
    private var currentSource: FileQueryHelper.SourceTab = FileQueryHelper.SourceTab.ALL
    /**
     * True while a scan runs, so the empty state stays hidden instead of flashing before results
     * arrive.
     */
    private var isLoadingData = false

    /**
     * Loads pages as the user scrolls. With 60 rows shown and a threshold of 12, the next 60 are
     * appended once the last visible index reaches 48.
     */
    private val listScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Upward and horizontal scrolls never load more.
            if (dy <= 0) return
            // Every filtered item is already in the adapter.
            if (currentDisplayCount >= currentFilteredItems.size) return
            val lastVisible = findLastVisiblePosition(recyclerView.layoutManager)
            // Prefetch next page only when user is near the tail.
            if (lastVisible >= adapter.itemCount - LOAD_MORE_THRESHOLD) {
                appendNextPage()
            }
        }
    }

    override fun initView() {
        // Without the bundle nothing below runs, and currentType stays IMAGE.
        val bundle = intent.getBundleExtra(Constant.BUNDLE) ?: return
        currentType = FileQueryHelper.typeFromValue(bundle.getString(Constant.FILE_TYPE))
        // valueOf throws on an unknown name, so runCatching turns a bad value into null.
        defaultSource = bundle.getString(Constant.FILE_SOURCE)?.let { raw ->
            runCatching { FileQueryHelper.SourceTab.valueOf(raw) }.getOrNull()
        }
        isShowAnima = bundle.getBoolean(Constant.IS_SHOW_ANIMA)
        val fileNode = FileQueryHelper.typeChildNodeValue(bundle.getString(Constant.FILE_TYPE))
        // The old fatherNode and the new node are passed in first. fatherNode is then replaced, so
        // later VipManager calls receive fileNode.
        StatisticsManager.statistics(fatherNode, fileNode)
        fatherNode = fileNode

        binding.titleLayout.tvTitle.text = getString(R.string.str_select_file)
        setBottomView()
        // Audio and archive rows use a single vertical column. Images and videos use a
        // three-column grid.
        if (currentType.value == Constant.AUDIO || currentType.value == Constant.ZIP) {
            binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        } else {
            binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
            if (!gridDecorationAdded) {
                ItemDecoration(this, 0, 15f, 10f).apply {
                    setDrawBorderTopAndBottom(true)
                    setDrawBorderLeftAndRight(true)
                    binding.recyclerView.addItemDecoration(this)
                }
                gridDecorationAdded = true
            }
        }

        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(listScrollListener)
        binding.selectRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.selectRecyclerView.adapter = selectedAdapter
        
        // Labels the bottom buttons before any data exists. setupTabs then selects the first tab,
        // which runs the first applyFilter.
        renderSelectionUi()
        setupTabs()
        // Stays hidden until finishLoading decides whether the list is empty.
        hideEmptyState()
    }

    private fun setBottomView() {
        // Only hides the strip. renderSelectionUi applies the same rule again on every render.
        if (currentType.value == Constant.AUDIO || currentType.value == Constant.ZIP) {
            binding.selectRecyclerView.visibility = View.GONE
        }
    }

    override fun initData() {
        // Recorded before any request, so onResume can compare against it.
        lastKnownAllFilesAccessPermission = hasAllFilesAccessPermission()
        ensureReadPermissionsThenRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Archive type on API 30+ is refreshed in two cases: on return from the settings page, or
        // when all-files access flipped while the user was away. In every other case only the
        // recorded state is updated.
        val hasAllFilesAccess = hasAllFilesAccessPermission()
        val shouldRefresh = waitingForAllFilesAccessResult ||
            (needsAllFilesAccessPermission() && hasAllFilesAccess != lastKnownAllFilesAccessPermission)
        if (!shouldRefresh) {
            lastKnownAllFilesAccessPermission = hasAllFilesAccess
            return
        }
        waitingForAllFilesAccessResult = false
        lastKnownAllFilesAccessPermission = hasAllFilesAccess
        // The refresh still runs without the permission and lists whatever the scan can reach.
        if (!hasAllFilesAccessPermission()) {
            ToastUtils.toast(this, "未开启所有文件访问权限，仅能查询部分压缩包")
        }
        refreshData()
    }

    override fun initListener() {
        binding.titleLayout.ivBack.setOnClickListener {
            finish()
        }

        binding.tvSelectAll.setOnClickListener {
            toggleSelectAll()
        }

        binding.ctZip.setOnClickListener {
            // Video compression takes a single file. With two or more selected, the dialog is not
            // opened.
            if (currentType == FileQueryHelper.TypeTab.VIDEO && selectedMap.size > 1) {
                ToastUtils.toast(this, "仅支持单个视频压缩")
                return@setOnClickListener
            }
            openCompressDialog(FileZipDialog.CompressMode.FILE)
        }
        // For archives this button unzips. For the other types it compresses into an archive.
        binding.ctZipPackage.setOnClickListener {
            if (currentType == FileQueryHelper.TypeTab.ZIP) {
                startSelectedUnzip()
            } else {
                openCompressDialog(FileZipDialog.CompressMode.ARCHIVE)
            }
        }

        binding.ivInput.setOnClickListener {
            // ivInput is only visible on a non-ALL source tab (see onTabSelected).
            StartActivityUtils.startActivity(this, InputFlowActivity::class.java, "")
        }
    }

    private fun setupTabs() {
        binding.sourceTabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT)
        // The tag on each tab holds its SourceTab, and onTabSelected reads it back.
        binding.sourceTabLayout.removeAllTabs()
        FileQueryHelper.SourceTab.entries.forEach { tab ->
            binding.sourceTabLayout.addTab(
                binding.sourceTabLayout.newTab()
                    .setText(tab.displayName)
                    .setTag(tab)
            )
        }
        binding.sourceTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentSource = (tab.tag as? FileQueryHelper.SourceTab) ?: FileQueryHelper.SourceTab.ALL
                // Switching source drops the whole selection and starts again at the first page.
                clearSelection()
                applyFilter(resetPage = true)

                if (currentSource != FileQueryHelper.SourceTab.ALL) {
                    binding.ivInput.visibility = View.VISIBLE
                    val lp = binding.ivInput.layoutParams as FrameLayout.LayoutParams
                    // The button sits 80dp above the bottom for archives and 20dp for other types.
                    if (currentType == FileQueryHelper.TypeTab.ZIP) {
                        lp.setMargins(0, 0, 0, DisplayUtils.dip2px(this@SelectFileActivity, 80f))
                    } else {
                        lp.setMargins(0, 0, 0, DisplayUtils.dip2px(this@SelectFileActivity, 20f))
                    }
                    binding.ivInput.layoutParams = lp
                } else {
                    binding.ivInput.visibility = View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            // TabLayout auto-selects the first tab while tabs are added, before this listener
            // exists. Selecting it again then only fires a reselect, so reselect is sent to
            // onTabSelected to make sure the first filter runs.
            override fun onTabReselected(tab: TabLayout.Tab) = onTabSelected(tab)
        })

        val initialSource = defaultSource ?: FileQueryHelper.SourceTab.ALL
        // indexOf returns -1 for a missing entry, and takeIf maps that to tab 0.
        val index = FileQueryHelper.SourceTab.entries.indexOf(initialSource).takeIf { it >= 0 } ?: 0
        binding.sourceTabLayout.getTabAt(index)?.select()
    }

    private fun ensureReadPermissionsThenRefresh() {
        // On API 30+ an archive scan needs all-files access first. Here it returns and leaves the
        // refresh to onResume after the settings page.
        if (needsAllFilesAccessPermission() && !hasAllFilesAccessPermission()) {
            requestAllFilesAccessPermission()
            return
        }
        // On API 33+ each media type asks for its own media permission, and archives need none.
        // Older versions always ask for READ_EXTERNAL_STORAGE, archives included.
        val required = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when (currentType) {
                FileQueryHelper.TypeTab.IMAGE -> listOf(Manifest.permission.READ_MEDIA_IMAGES)
                FileQueryHelper.TypeTab.VIDEO -> listOf(Manifest.permission.READ_MEDIA_VIDEO)
                FileQueryHelper.TypeTab.AUDIO -> listOf(Manifest.permission.READ_MEDIA_AUDIO)
                FileQueryHelper.TypeTab.ZIP -> emptyList()
            }
        } else {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        val missing = required.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        // The refresh then happens in onRequestPermissionsResult.
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), REQ_READ_PERMS)
            return
        }
        refreshData()
    }

    private fun needsAllFilesAccessPermission(): Boolean {
        // True only on API 30+ with the archive type selected.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && currentType == FileQueryHelper.TypeTab.ZIP
    }

    private fun hasAllFilesAccessPermission(): Boolean {
        // Below API 30 this access does not exist, so it counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()
    }

    private fun requestAllFilesAccessPermission() {
        // Set before startActivity so the return trip through onResume triggers a refresh.
        waitingForAllFilesAccessResult = true
        ToastUtils.toast(this, "请开启所有文件访问权限，以查询 Android/data 下的压缩包")
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
            data = Uri.parse("package:$packageName")
        }
        // Tries the settings page for this package first, then the general page, catching failures
        // so a missing settings screen does not crash.
        val opened = kotlin.runCatching { startActivity(intent) }.isSuccess
        if (opened) return
        val fallbackOpened = kotlin.runCatching {
            startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
        }.isSuccess
        if (fallbackOpened) return
        // With neither page available, the flag is cleared and the data loads with the access it
        // has.
        waitingForAllFilesAccessResult = false
        ToastUtils.toast(this, "无法打开所有文件访问权限设置页")
        refreshData()
    }

    private fun refreshData() {
        // Set before the dialog so the applyFilter calls made during the load keep the empty state
        // hidden.
        isLoadingData = true
        hideEmptyState()
        
        val loadingMsg = if (currentType == FileQueryHelper.TypeTab.VIDEO) {
            getString(com.braredor.common.R.string.common_video_loading)
        } else {
            getString(com.braredor.common.R.string.common_loading)
        }
        showLoadingDialog(loadingMsg)
        
        thread(name = "scan-files-v2") {
            // Any exception from scanning, importing or sorting becomes a failed Result instead of
            // crashing the thread.
            val result = kotlin.runCatching {
                val scanned = MediaStoreScanner.scanByTypes(
                    context = this,
                    requestedTypes = setOf(currentType)
                )
                val imported = ImportManager.listImported(this)
                // Imported files are added before scanned ones. Sorting is newest first, then
                // larger first, with a null time or size counted as 0 so such rows sink to the
                // end. The sort is stable, so on equal keys imported items stay ahead. An imported
                // archive that the Android/data walk finds again is listed once, as imported.
                ArrayList<FileItem>(imported.size + scanned.size).apply {
                    addAll(imported)
                    addAll(scanned)
                }.distinctBy { selectionKey(it) }.sortedWith(
                    compareByDescending<FileItem> { it.createdAtMs ?: 0L }
                        .thenByDescending { it.sizeBytes ?: 0L }
                )
            }
            
            // finishLoading touches views, so it must run on the main thread.
            runOnUiThread {
                finishLoading(result)
            }
        }
    }

    private fun finishLoading(result: Result<List<FileItem>>) {
        // Cleared before applyFilter so an empty result can now show the empty state.
        isLoadingData = false
        result.onSuccess { sorted ->
            fileIndex = FileQueryHelper.buildIndex(sorted)
            applyFilter(resetPage = true)
        }.onFailure {
            // On failure the index is reset, so the list empties and the empty state appears.
            fileIndex = FileQueryHelper.FileIndex()
            applyFilter(resetPage = true)
        }
        hideLoadingDialog()
    }

    /**
     * With ALL, items come from byType. Otherwise they come from bySourceAndType for that source.
     * A missing map entry gives an empty list.
     */
    private fun applyFilter(resetPage: Boolean) {
        currentFilteredItems = if (currentSource == FileQueryHelper.SourceTab.ALL) {
            fileIndex.byType[currentType].orEmpty()
        } else {
            fileIndex.bySourceAndType[currentSource]?.get(currentType).orEmpty()
        }

        // Paging runs first. renderSelectionUi then checks "all selected" against the
        // currentFilteredItems just set.
        renderPagedItems(resetPage)
        renderSelectionUi()

        if (isLoadingData) {
            hideEmptyState()
        } else if (currentFilteredItems.isEmpty()) {
            showEmptyState()
        } else {
            hideEmptyState()
        }
    }

    private fun toggleSelection(item: FileItem) {
        val key = selectionKey(item)
        if (selectedMap.containsKey(key)) {
            selectedMap.remove(key)
        } else {
            // The stored copy carries the current type and isCheck = true. The map keeps
            // insertion order, so the selected strip lists files in the order they were picked.
            selectedMap[key] = item.copy(
                currentType = currentType.fileType,
                isCheck = true
            )
        }
        // resetPage = false keeps the loaded page count, so check marks update without the list
        // shrinking back to 60.
        applyFilter(resetPage = false)
        scrollSelectedToEnd()
    }

    private fun removeSelection(item: FileItem) {
        // Unlike toggleSelection, it does not scroll the strip.
        selectedMap.remove(selectionKey(item))
        applyFilter(resetPage = false)
    }

    private fun previewImage(item: FileItem) {
        val bundle = Bundle()
        // The URI string is null when the item has no uri.
        bundle.putString(Constant.FILE_TYPE, currentType.value)
        bundle.putString(Constant.FILE_PATH, item.fullPath)
        bundle.putString(Constant.FILE_URI, item.uri?.toString())
        StartActivityUtils.startActivity(this, ImagePreviewActivity::class.java, bundle, "")
    }

    private fun stopHighlightAnimation() {
        isShowAnima = false
    }

    private fun toggleSelectAll() {
        // The check covers the whole filtered list, not just the loaded pages. If every item is
        // selected, all are removed. Otherwise all are added, and ones already picked are replaced
        // with fresh copies.
        if (currentFilteredItems.isEmpty()) return
        val isAllSelected = currentFilteredItems.all { selectedMap.containsKey(selectionKey(it)) }
        if (isAllSelected) {
            currentFilteredItems.forEach { selectedMap.remove(selectionKey(it)) }
        } else {
            currentFilteredItems.forEach {
                selectedMap[selectionKey(it)] = it.copy(currentType = currentType.fileType, isCheck = true)
            }
        }
        applyFilter(resetPage = false)
        scrollSelectedToEnd()
    }

    private fun clearSelection() {
        // Only clears and redraws the selection views. The caller re-renders the list through
        // applyFilter.
        if (selectedMap.isEmpty()) return
        selectedMap.clear()
        renderSelectionUi()
    }

    private fun renderSelectionUi() {
        // Taken from the map in insertion order, so the strip matches picking order.
        val selected = selectedMap.values.toList()
        selectedAdapter.submit(selected)
        renderBottomActions()
        binding.tvSelectSize.text = getString(R.string.str_select_size).format(selected.size)
        // An empty list never counts as all selected, so the button keeps its "select all" look.
        val isAllSelected = currentFilteredItems.isNotEmpty() &&
            currentFilteredItems.all { selectedMap.containsKey(selectionKey(it)) }
        if (isAllSelected) {
            UiUtils.setRightImg(this, binding.tvSelectAll, R.mipmap.ic_select_all)
        } else {
            UiUtils.setRightImg(this, binding.tvSelectAll, R.mipmap.ic_unselect_all)
        }
        binding.tvSelectAll.text = if (isAllSelected) getString(R.string.str_cancel_select_all) else getString(R.string.str_select_all)
        binding.tvSelectAll.isSelected = isAllSelected
        // Hidden for audio and archives, and whenever nothing is selected.
        binding.selectRecyclerView.visibility = if (
            currentType.value == Constant.AUDIO || currentType.value == Constant.ZIP || selected.isEmpty()
        ) View.GONE else View.VISIBLE
    }

    private fun renderBottomActions() {
        // ctZip is hidden for audio and archives, so ctZipPackage is the only action there.
        when (currentType) {
            FileQueryHelper.TypeTab.IMAGE -> {
                binding.ctZip.visibility = View.VISIBLE
                binding.ctZip.text = "图片格式压缩"
                binding.ctZipPackage.text = "压缩包格式压缩"
            }
            FileQueryHelper.TypeTab.VIDEO -> {
                binding.ctZip.visibility = View.VISIBLE
                binding.ctZip.text = "视频格式压缩"
                binding.ctZipPackage.text = "压缩包格式压缩"
            }
            FileQueryHelper.TypeTab.AUDIO -> {
                binding.ctZip.visibility = View.GONE
                binding.ctZipPackage.text = "立即压缩(zip)"
            }
            FileQueryHelper.TypeTab.ZIP -> {
                binding.ctZip.visibility = View.GONE
                binding.ctZipPackage.text = getString(R.string.str_unzip)
            }
        }
    }

    private fun startSelectedUnzip() {
        val selectedItems = selectedMap.values.toList()
        // With nothing selected, only a toast appears. One archive opens FileUnzipDialog. Two or
        // more go straight to the batch run.
        if (selectedItems.isEmpty()) {
            ToastUtils.toast(this, getString(R.string.str_select_file))
            return
        }
        if (selectedItems.size == 1) {
            FileUnzipDialog(this, selectedItems.first()).show()
            return
        }
        runBatchUnzip(selectedItems)
    }

    private fun runBatchUnzip(selectedItems: List<FileItem>) {
        // The block passed to VipManager.interceptOperation holds the whole batch.
        VipManager.interceptOperation(this, fatherNode) {
            showLoadingDialog(getString(com.braredor.common.R.string.common_loading))
            thread(name = "batch-unzip-runner") {
                var successCount = 0
                var firstError: String? = null
                // Each archive is unzipped into its own directory under the unzip path, and a
                // failure does not stop the loop.
                selectedItems.forEach { item ->
                    val output = UnzipProcessor.resolveOutputDirectory(
                        baseOutputPath = FilePathManager.getUnZipPath(),
                        archiveName = item.name
                    )
                    val result = UnzipProcessor.unzip(
                        item = item,
                        outputDir = output
                    )
                    if (result.isSuccess) {
                        successCount++
                    } else if (firstError.isNullOrBlank()) {
                        firstError = result.exceptionOrNull()?.message
                    }
                }
                runOnUiThread {
                    hideLoadingDialog()
                    // With 3 selected and 0 successes, the first error (or a default text) is
                    // shown and the screen stays open. With 2 successes, "2/3" is shown and the
                    // screen closes.
                    if (successCount <= 0) {
                        ToastUtils.toast(this, firstError ?: "解压失败")
                    } else {
                        // Usage is marked and records are synced only when at least one archive
                        // was unzipped.
                        VipManager.markOperationUsed(this)
                        RecordRepository.syncDirectory(RecordRepository.RecordType.UNZIP)
                        MainActivity.requestShowNewestRecordAnimation(RecordRepository.RecordType.UNZIP)
                        MainActivity.requestOpenRecordTab(RecordRepository.RecordType.UNZIP)
                        if (successCount == selectedItems.size) {
                            ToastUtils.toast(this, "已解压 ${selectedItems.size} 个文件")
                        } else {
                            ToastUtils.toast(this, "已解压 $successCount/${selectedItems.size} 个文件")
                        }
                        finish()
                    }
                }
            }
        }
    }

    private fun openCompressDialog(mode: FileZipDialog.CompressMode) {
        // Does nothing with no selection. sampleFile is the first file picked, and sizes that
        // are null add 0 to the total.
        if (selectedMap.isEmpty()) return
        val dialog = FileZipDialog(
            dialogContext = this,
            config = FileZipDialog.Config(
                type = currentType,
                mode = mode,
                sampleFile = selectedMap.values.firstOrNull(),
                selectedCount = selectedMap.size,
                totalSizeBytes = selectedMap.values.sumOf { it.sizeBytes ?: 0L }
            )
        )
        // Confirming the dialog starts compression with the options chosen in it.
        dialog.setOnItemClickListener(object : FileZipDialog.OnItemClickListener {
            override fun onConfirm(result: FileZipDialog.Result) {
                runImgZip(result)
            }
        })
        dialog.show()
    }

    private fun scrollSelectedToEnd() {
        // Scrolls to the last-picked file, which sits at the end because the map keeps insertion
        // order.
        val count = selectedAdapter.itemCount
        if (count > 0) {
            binding.selectRecyclerView.scrollToPosition(count - 1)
        }
    }

    private fun selectionKey(item: FileItem): String {
        // Prefer stable identity for MediaStore-based rows.
        return item.uri?.toString()
            ?: item.fullPath
            ?: item.relativePath
            ?: "${item.name}_${item.sizeBytes ?: 0}_${item.createdAtMs ?: 0}"
    }

    private fun asUiModel(item: FileItem): FileItem {
        // Returns a copy whose check flag mirrors selectedMap. List rows are always rebuilt
        // through this, so they match the selection.
        return item.copy(
            currentType = currentType.fileType,
            isCheck = selectedMap.containsKey(selectionKey(item))
        )
    }

    private fun renderPagedItems(resetPage: Boolean) {
        // A reset shows min(60, size). Otherwise the current count is kept but never drops below
        // 60. With 130 items and 120 loaded, a toggle keeps 120. If the list shrinks to 50, it
        // shows 50.
        val target = if (resetPage) {
            min(INITIAL_LOAD_COUNT, currentFilteredItems.size)
        } else {
            min(max(currentDisplayCount, PAGE_LOAD_COUNT), currentFilteredItems.size)
        }
        currentDisplayCount = target
        // The whole loaded window is resubmitted, carrying the current isShowAnima.
        adapter.submit(currentFilteredItems.take(target).map { asUiModel(it) }, isShowAnima)
    }

    private fun appendNextPage() {
        // With 130 items and 120 loaded, the target is 130. The next call computes 130 again and
        // returns at once.
        val target = min(currentDisplayCount + PAGE_LOAD_COUNT, currentFilteredItems.size)
        if (target <= currentDisplayCount) return
        val start = currentDisplayCount
        // Only the new slice is appended. currentDisplayCount moves after the append.
        adapter.append(currentFilteredItems.subList(start, target).map { asUiModel(it) })
        currentDisplayCount = target
    }

    private fun findLastVisiblePosition(layoutManager: RecyclerView.LayoutManager?): Int {
        // Any other layout manager gives NO_POSITION (-1), which passes the threshold check only
        // when the adapter has 11 or fewer items.
        return when (layoutManager) {
            is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            else -> RecyclerView.NO_POSITION
        }
    }

    private fun runImgZip(result: FileZipDialog.Result) {
        // Reads the selection again when the dialog is confirmed. With nothing selected, it does
        // nothing.
        val selectedItems = selectedMap.values.toList()
        if (selectedItems.isEmpty()) return
        VipManager.interceptOperation(this, fatherNode) {
            showLoadingDialog(getString(com.braredor.common.R.string.common_loading))
            thread(name = "img-zip-runner") {
                val runResult = ImgZipProcessor.compress(
                    selectedFiles = selectedItems,
                    dialogResult = result
                )
                runOnUiThread {
                    hideLoadingDialog()
                    runResult.onSuccess {
                        VipManager.markOperationUsed(this)
                        RecordRepository.saveRecords(
                            files = it.outputFiles,
                            recordType = RecordRepository.RecordType.COMPRESS,
                            password = if (result.mode == FileZipDialog.CompressMode.ARCHIVE) result.password else ""
                        )
                        RecordRepository.syncDirectory(RecordRepository.RecordType.COMPRESS)
                        MainActivity.requestShowNewestCompressAnimation()
                        MainActivity.requestOpenRecordTab(RecordRepository.RecordType.COMPRESS)
                        finish()
                    }.onFailure {
                        // On failure the screen stays open so the user can change options and
                        // retry.
                        Toast.makeText(this, it.message ?: "Image zip failed.", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Ignores results for any other request code.
        if (requestCode != REQ_READ_PERMS) return
        // An empty result array never counts as granted.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (granted) {
            refreshData()
        } else {
            // Keep page usable; list will show empty state and user can still operate later.
            if (permissions.isNotEmpty()) {
                // The index and list are emptied so the denied state shows the empty view instead
                // of stale rows.
                fileIndex = FileQueryHelper.FileIndex()
                currentFilteredItems = emptyList()
                applyFilter(resetPage = true)
            } else {
                // The permission request was interrupted without a result.
                refreshData()
            }
        }
    }

    private companion object {
        /**
         * Pages and the first load are both 60 rows, and the next page loads once the last visible
         * row is within 12 of the end.
         */
        private const val REQ_READ_PERMS = 2001
        private const val PAGE_LOAD_COUNT = 60
        private const val INITIAL_LOAD_COUNT = 60
        private const val LOAD_MORE_THRESHOLD = 12
    }
}
