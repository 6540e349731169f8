/*
 * Lists files on the device by type (image, video, audio, archive) or by the WECHAT, QQ and BAIDU
 * source tabs, lets the user pick some, and compresses them. Changing a tab clears the selection
 * and sets the layout. It then checks permissions and calls refreshData, which reuses a per-type
 * cache or scans on worker threads. Results come back on the UI thread, where fileIndex is rebuilt
 * and applyFilter picks the current list. That list reaches the adapter 60 items at a time as the
 * user scrolls down. The compress button opens FileZipDialog, and a confirmed result is compressed
 * in the background, recorded, and the screen finishes.
 */
package com.jk.fastzip.app.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.R
import com.jk.fastzip.app.adapter.FileMangerAdapter
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.databinding.ActivityFileManagerBinding
import com.jk.fastzip.app.db.RecordRepository
import com.jk.fastzip.app.dialog.FileZipDialog
import com.jk.fastzip.app.utils.FileQueryHelper
import com.jk.fastzip.app.utils.ImgZipProcessor
import com.jk.fastzip.app.utils.ImportManager
import com.jk.fastzip.app.utils.MediaStoreScanner
import com.jk.fastzip.app.utils.StatisticsManager
import com.jk.fastzip.app.utils.VipManager
import com.braredor.common.Constant
import com.braredor.common.activity.BaseActivity
import com.braredor.common.utils.ItemDecoration
import com.braredor.common.utils.StartActivityUtils
import com.braredor.common.utils.ToastUtils
import com.braredor.common.utils.UiUtils
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * All list, tab, cache and selection state lives in fields that are only touched on the UI thread.
 * Worker threads get captured copies and hand their results back through runOnUiThread.
 */
class FileMangerActivity : BaseActivity<ActivityFileManagerBinding>(ActivityFileManagerBinding::inflate) {

    /**
     * Tabs are added in entries order, so an entry's ordinal is its tab position, which
     * maybeSelectSocialTab relies on. Each tab's tag holds its enum value.
     */
    private enum class PrimaryTab(val displayName: String) {
        IMAGE("图片"),
        VIDEO("视频"),
        AUDIO("音频"),
        ZIP("ZIP"),
        WECHAT("微信"),
        QQ("QQ"),
        BAIDU("百度网盘")
    }

    /**
     * Shown only under WECHAT, QQ and BAIDU. A null typeTab (ALL) means every type of that source.
     */
    private enum class SecondaryTab(val displayName: String, val typeTab: FileQueryHelper.TypeTab?) {
        ALL("全部", null),
        IMAGE("图片", FileQueryHelper.TypeTab.IMAGE),
        VIDEO("视频", FileQueryHelper.TypeTab.VIDEO),
        AUDIO("音频", FileQueryHelper.TypeTab.AUDIO),
        ZIP("ZIP", FileQueryHelper.TypeTab.ZIP)
    }

    /**
     * Two of the three callbacks toggle selection; the middle one opens the preview screen.
     */
    private val adapter = FileMangerAdapter(
        { toggleSelection(it) },
        { previewImage(it) },
        { toggleSelection(it) }
    )
    /**
     * Rebuilt from importedItems and loadedMediaByType by rebuildIndexFromCache. It is replaced by
     * an empty index when a scan throws or read permission is denied.
     */
    private var fileIndex: FileQueryHelper.FileIndex = FileQueryHelper.FileIndex()
    /**
     * The full list for the current tabs; the adapter only holds its first currentDisplayCount
     * items.
     */
    private var currentFilteredItems: List<FileItem> = emptyList()
    /**
     * Kept between 0 and currentFilteredItems.size by renderPagedItems and appendNextPage.
     */
    private var currentDisplayCount: Int = 0
    private var currentPrimaryTab: PrimaryTab = PrimaryTab.IMAGE
    private var currentSecondaryTab: SecondaryTab = SecondaryTab.ALL

    /**
     * Null means the imported listing must be loaded again; a new non-empty import sets it back to
     * null.
     */
    private var importedItems: List<FileItem>? = null
    /**
     * Incremented by each non-empty import so a scan started earlier can tell that its imported
     * listing is out of date.
     */
    private var importCount: Int = 0
    /**
     * A type that has a key counts as loaded, even with an empty list, and is not scanned again
     * until a forced reload removes it.
     */
    private val loadedMediaByType: MutableMap<FileQueryHelper.TypeTab, List<FileItem>> = mutableMapOf()
    /**
     * Linked, so insertion order is kept, and firstOrNull or firstNotNullOfOrNull return the
     * earliest selected item. Values are copies marked isCheck = true, keyed by selectionKey.
     */
    private val selectedMap: MutableMap<String, FileItem> = linkedMapOf()
    /**
     * While true, applyFilter keeps the empty state hidden so an unfinished scan does not look
     * like "no files".
     */
    private var isLoadingData: Boolean = false
    /**
     * Counts scans from refreshData that have not yet reported back. Tab changes can start a new
     * scan before the previous one ends.
     */
    private var scansRunning: Int = 0
    /**
     * Set when the settings page is opened, so onResume refreshes on return even when the grant
     * did not change.
     */
    private var waitingForAllFilesAccessResult: Boolean = false
    /**
     * onResume compares against this to notice a grant or revoke made outside the app.
     */
    private var lastKnownAllFilesAccessPermission: Boolean = false
    /**
     * The decoration stays attached, in list mode too, so it is added only once; adding it again
     * would stack the spacing.
     */
    private var gridDecorationAdded: Boolean = false

    /**
     * Loads more only when scrolling down and items remain unshown. With 60 items in the adapter,
     * the next page is added once the last visible position reaches 48 (60 - 12).
     */
    private val listScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy <= 0 || currentDisplayCount >= currentFilteredItems.size) return
            val layoutManager = recyclerView.layoutManager
            val lastVisible = findLastVisiblePosition(layoutManager)
            if (lastVisible >= adapter.itemCount - LOAD_MORE_THRESHOLD) {
                appendNextPage()
            }
        }
    }

    /**
     * statistics gets fatherNode as it was before this screen sets its own value, which runImgZip
     * later passes to VipManager. setupPrimaryTabs selects the first tab, which already runs a
     * permission check and refresh.
     */
    override fun initView() {
        StatisticsManager.statistics(this.fatherNode, "file_ex")
        fatherNode = "file_ex"
        binding.titleLayout.tvTitle.text = getString(R.string.str_file_zip)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(listScrollListener)
        setupPrimaryTabs()
        setupSecondaryTabs()
        updateRecyclerLayout()
        renderSelectionUi()
        hideEmptyState()
    }

    /**
     * The share intent is handled before the permission check, so an import can reset
     * importedItems and switch to a source tab first.
     */
    override fun initData() {
        handleShareIntentIfAny(intent)
        lastKnownAllFilesAccessPermission = hasAllFilesAccessPermission()
        ensureReadPermissionsThenRefresh()
    }

    override fun initListener() {
        binding.titleLayout.ivBack.setOnClickListener { finish() }
        // Select-all works on the whole current filtered list, not only on the page shown.
        binding.tvSelectAll.setOnClickListener { toggleSelectAll() }
        binding.ctZip.setOnClickListener { openCompressDialog(FileZipDialog.CompressMode.ARCHIVE) }
    }

    /**
     * Opens compression options for currently selected files.
     */
    private fun openCompressDialog(mode: FileZipDialog.CompressMode) {
        if (selectedMap.isEmpty()) {
            ToastUtils.toast(this, getString(R.string.str_select_file))
            return
        }
        // The first selected item is the earliest one picked. The size total treats an unknown
        // size as 0, so 1 MB, 2 MB and an unknown file give 3 MB.
        val config = FileZipDialog.Config(
            resolveCompressType(),
            mode,
            selectedMap.values.firstOrNull(),
            selectedMap.size,
            selectedMap.values.sumOf { it.sizeBytes ?: 0L }
        )
        FileZipDialog(this, config).apply {
            setOnItemClickListener(object : FileZipDialog.OnItemClickListener {
                override fun onConfirm(result: FileZipDialog.Result) {
                    runImgZip(result)
                }
            })
            show()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets later reads, and the handled mark, refer to the new
        // one.
        this.intent = intent
        handleShareIntentIfAny(intent)
        // A new import sets importedItems to null, so this refresh lists imports again.
        ensureReadPermissionsThenRefresh()
    }

    override fun onResume() {
        super.onResume()
        val allFilesAccessGranted = hasAllFilesAccessPermission()
        // Refresh on return from the settings page, or when a tab that needs all-files access sees
        // the grant changed while away. forceReload drops that tab's cached types so they are
        // scanned again under the new access.
        val shouldRefreshFromSettings = waitingForAllFilesAccessResult ||
                (needsAllFilesAccessPermission() && allFilesAccessGranted != lastKnownAllFilesAccessPermission)
        if (shouldRefreshFromSettings) {
            waitingForAllFilesAccessResult = false
            lastKnownAllFilesAccessPermission = allFilesAccessGranted
            if (!allFilesAccessGranted) {
                ToastUtils.toast(this, "未开启所有文件访问权限，仅能查询部分压缩包")
            }
            refreshData(forceReload = true)
            return
        }
        // Nothing to reload; only remember the current state for the next comparison.
        lastKnownAllFilesAccessPermission = allFilesAccessGranted
    }

    private fun setupPrimaryTabs() {
        binding.tabLayout.removeAllTabs()
        // Tags carry the enum so the listener can map a tab back without using indices.
        PrimaryTab.entries.forEach { item ->
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(item.displayName).setTag(item))
        }
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The secondary tab is reset before updateSecondaryTabs rebuilds that row, and the
                // selection is cleared before the new list loads. For source tabs,
                // updateSecondaryTabs selects its first tab, which also runs the secondary
                // listener and its refresh.
                currentPrimaryTab = tab.tag as? PrimaryTab ?: PrimaryTab.IMAGE
                currentSecondaryTab = SecondaryTab.ALL
                clearSelection()
                updateSecondaryTabs()
                updateRecyclerLayout()
                ensureReadPermissionsThenRefresh()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            // Reselection runs the same path, so select() on a tab that is already current still
            // loads data.
            override fun onTabReselected(tab: TabLayout.Tab) = onTabSelected(tab)
        })
        binding.tabLayout.getTabAt(0)?.select()
    }

    private fun setupSecondaryTabs() {
        // The listener is attached once; updateSecondaryTabs rebuilds the tabs themselves on each
        // primary change.
        binding.subTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentSecondaryTab = tab.tag as? SecondaryTab ?: SecondaryTab.ALL
                clearSelection()
                updateRecyclerLayout()
                ensureReadPermissionsThenRefresh()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = onTabSelected(tab)
        })
        updateSecondaryTabs()
    }

    private fun updateSecondaryTabs() {
        val showSecondary = currentPrimaryTab == PrimaryTab.WECHAT ||
            currentPrimaryTab == PrimaryTab.QQ ||
            currentPrimaryTab == PrimaryTab.BAIDU
        // For IMAGE, VIDEO, AUDIO and ZIP the row is hidden and emptied; otherwise it is rebuilt
        // with ALL first.
        binding.subTabLayout.isVisible = showSecondary
        binding.subTabLayout.removeAllTabs()
        if (!showSecondary) return

        SecondaryTab.entries.forEach { tab ->
            binding.subTabLayout.addTab(binding.subTabLayout.newTab().setText(tab.displayName).setTag(tab))
        }
        binding.subTabLayout.getTabAt(0)?.select()
    }

    /**
     * A 3-column grid is used only for the IMAGE and VIDEO tabs and for source tabs with those
     * types. Source tabs, audio and archives use a vertical list, and source tabs also turn on the
     * adapter's summary mode. For example, QQ with AUDIO gives a list, VIDEO gives the grid. A new
     * layout manager is set on every call.
     */
    private fun updateRecyclerLayout() {
        val social = currentPrimaryTab == PrimaryTab.WECHAT ||
            currentPrimaryTab == PrimaryTab.QQ ||
            currentPrimaryTab == PrimaryTab.BAIDU
        val isAudio = currentPrimaryTab == PrimaryTab.AUDIO ||
            (social && currentSecondaryTab == SecondaryTab.AUDIO)
        val isZip = currentPrimaryTab == PrimaryTab.ZIP ||
            (social && currentSecondaryTab == SecondaryTab.ZIP)

        adapter.setSummaryMode(social)
        if (social || isAudio || isZip) {
            binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        } else {
            binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
            if (!gridDecorationAdded) {
                val decoration = ItemDecoration(this, 0, 10f, 10f).apply {
                    setDrawBorderLeftAndRight(true)
                    setDrawBorderTopAndBottom(true)
                }
                binding.recyclerView.addItemDecoration(decoration)
                gridDecorationAdded = true
            }
        }
    }

    private fun handleShareIntentIfAny(intent: Intent?) {
        // The mark stays on the intent, so a rebuilt screen that gets it back imports it no second
        // time.
        if (intent == null || intent.getBooleanExtra(EXTRA_SHARE_HANDLED, false)) return
        // An intent with no action returns before it is marked.
        val action = intent.action ?: return
        intent.putExtra(EXTRA_SHARE_HANDLED, true)

        // Other actions are marked but import nothing. Each importer's result decides whether the
        // imported listing is reset and whether a source tab is selected.
        when (action) {
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE -> {
                val imported = ImportManager.importFromShareIntent(this, intent)
                if (imported.isNotEmpty()) {
                    importedItems = null
                    importCount++
                }
                maybeSelectSocialTab(imported)
            }
            Intent.ACTION_VIEW -> {
                val imported = ImportManager.importFromViewIntent(this, intent)
                if (imported.isNotEmpty()) {
                    importedItems = null
                    importCount++
                }
                maybeSelectSocialTab(imported)
            }
        }
    }

    private fun ensureReadPermissionsThenRefresh() {
        // Order: all-files access (only on Android R and later, and only for tabs that include
        // archives), then runtime read permissions, then refresh. Each request returns early; the
        // answer comes back through onResume or onRequestPermissionsResult.
        if (needsAllFilesAccessPermission() && !hasAllFilesAccessPermission()) {
            requestAllFilesAccessPermission()
            return
        }

        val missing = requiredReadPermissions().filterNot {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), REQ_READ_PERMS)
            return
        }
        refreshData()
    }

    private fun needsAllFilesAccessPermission(): Boolean {
        // Example: WECHAT with ALL needs archives, so it needs this access on R and later; the
        // IMAGE tab never does.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            requiredTypesForCurrentTab().contains(FileQueryHelper.TypeTab.ZIP)
    }

    private fun hasAllFilesAccessPermission(): Boolean {
        // Below R this is always true, so onResume never sees a change there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()
    }

    private fun requestAllFilesAccessPermission() {
        // Set before leaving, so onResume refreshes even if the user changes nothing.
        waitingForAllFilesAccessResult = true
        ToastUtils.toast(this, "请开启所有文件访问权限，以查询 Android/data 下的压缩包")
        val packageUri = Uri.parse("package:$packageName")
        val packageIntent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri)
        // The app-specific settings page is tried first, then the general all-files list. If
        // neither opens, the flag is cleared and data is reloaded with whatever access exists.
        val opened = runCatching { startActivity(packageIntent) }.isSuccess
        if (!opened) {
            val fallbackOpened = runCatching {
                startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
            }.isSuccess
            if (!fallbackOpened) {
                waitingForAllFilesAccessResult = false
                ToastUtils.toast(this, "无法打开所有文件访问权限设置页")
                refreshData(forceReload = true)
            }
        }
    }

    private fun requiredReadPermissions(): List<String> {
        // From TIRAMISU on, each media type has its own permission and archives need none, so the
        // ZIP tab asks for nothing here. Below that, every tab asks for READ_EXTERNAL_STORAGE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requiredTypesForCurrentTab().mapNotNull {
                when (it) {
                    FileQueryHelper.TypeTab.IMAGE -> Manifest.permission.READ_MEDIA_IMAGES
                    FileQueryHelper.TypeTab.VIDEO -> Manifest.permission.READ_MEDIA_VIDEO
                    FileQueryHelper.TypeTab.AUDIO -> Manifest.permission.READ_MEDIA_AUDIO
                    FileQueryHelper.TypeTab.ZIP -> null
                }
            }.distinct()
        } else {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun refreshData(forceReload: Boolean = false) {
        val requiredTypes = requiredTypesForCurrentTab()
        if (forceReload) {
            // Only the current tab's types are dropped; other tabs keep their cache.
            requiredTypes.forEach { loadedMediaByType.remove(it) }
        }
        val missingTypes = requiredTypes.filterNot { loadedMediaByType.containsKey(it) }.toSet()
        val importedMissing = importedItems == null
        // Captured so the UI-thread callback can tell whether an import happened while this scan
        // ran.
        val importsAtStart = importCount

        // Everything needed is cached, so the list is rebuilt at once with no thread or loading
        // dialog.
        if (missingTypes.isEmpty() && !importedMissing) {
            rebuildIndexFromCache()
            applyFilter(resetPage = true)
            return
        }

        isLoadingData = true
        // Incremented before the thread starts and decremented in both the success and failure
        // callbacks.
        scansRunning++
        hideEmptyState()
        showLoadingDialog()

        // Scanning runs off the UI thread. The per-type cache and the imported list are filled,
        // and the index is rebuilt and shown, only inside runOnUiThread.
        thread(start = true, isDaemon = false, name = "scan-files", block = {
            try {
                // At most two jobs, media and imported, each on its own pool thread. A job that
                // throws is dropped by runCatching; its types then stay uncached, or importedItems
                // stays null, so the next refresh tries again.
                val jobs = mutableListOf<Callable<Pair<String, List<FileItem>>>>()
                if (missingTypes.isNotEmpty()) {
                    jobs += Callable {
                        "media" to MediaStoreScanner.scanByTypes(this@FileMangerActivity, missingTypes)
                    }
                }
                if (importedMissing) {
                    jobs += Callable {
                        "imported" to ImportManager.listImported(this@FileMangerActivity)
                    }
                }
                val results = if (jobs.isEmpty()) {
                    emptyList()
                } else {
                    val pool = Executors.newFixedThreadPool(jobs.size)
                    try {
                        // invokeAll blocks until every job ends; shutdown in finally releases the
                        // pool threads either way.
                        pool.invokeAll(jobs)
                            .mapNotNull { runCatching { it.get() }.getOrNull() }
                    } finally {
                        pool.shutdown()
                    }
                }

                runOnUiThread {
                    // A screen rebuilt or closed meanwhile has no views left; its successor scans
                    // for itself.
                    if (isDestroyed) return@runOnUiThread
                    results.forEach { (sourceKey, scannedItems) ->
                        if (sourceKey == "media") {
                            // missingTypes is passed in so a type the scan found nothing for still
                            // gets an empty entry and counts as loaded.
                            cacheLoadedMediaItems(scannedItems, missingTypes)
                        } else if (sourceKey == "imported" && importsAtStart == importCount) {
                            // A listing from before a later import would undo its reset, so it is
                            // stored only when nothing was imported while it ran.
                            importedItems = scannedItems
                        }
                    }
                    // Loading ends with the last of overlapping scans.
                    isLoadingData = --scansRunning > 0
                    // The index is rebuilt and the page reset even while another scan is still
                    // running, so partial results show early.
                    rebuildIndexFromCache()
                    applyFilter(resetPage = true)
                    if (!isLoadingData) hideLoadingDialog()
                }
            } catch (t: Throwable) {
                // On a throw, no cache is changed and an empty index is shown; the next refresh
                // scans the same types again.
                runOnUiThread {
                    if (isDestroyed) return@runOnUiThread
                    isLoadingData = --scansRunning > 0
                    fileIndex = FileQueryHelper.FileIndex()
                    applyFilter(resetPage = true)
                    if (!isLoadingData) hideLoadingDialog()
                }
            }
        })
    }

    /**
     * Source tabs with ALL need all four types. Any other case needs exactly one.
     */
    private fun requiredTypesForCurrentTab(): Set<FileQueryHelper.TypeTab> {
        return when (currentPrimaryTab) {
            PrimaryTab.IMAGE -> setOf(FileQueryHelper.TypeTab.IMAGE)
            PrimaryTab.VIDEO -> setOf(FileQueryHelper.TypeTab.VIDEO)
            PrimaryTab.AUDIO -> setOf(FileQueryHelper.TypeTab.AUDIO)
            PrimaryTab.ZIP -> setOf(FileQueryHelper.TypeTab.ZIP)
            PrimaryTab.WECHAT, PrimaryTab.QQ, PrimaryTab.BAIDU -> {
                currentSecondaryTab.typeTab?.let { setOf(it) }
                    ?: setOf(
                        FileQueryHelper.TypeTab.IMAGE,
                        FileQueryHelper.TypeTab.VIDEO,
                        FileQueryHelper.TypeTab.AUDIO,
                        FileQueryHelper.TypeTab.ZIP
                    )
            }
        }
    }

    private fun cacheLoadedMediaItems(
        mediaItems: List<FileItem>,
        requestedTypes: Set<FileQueryHelper.TypeTab>
    ) {
        // Items whose type is null or was not requested are dropped. Example: requesting IMAGE and
        // ZIP with 5 images and no archives stores IMAGE with 5 items and ZIP with an empty list.
        val grouped = mediaItems.groupBy { FileQueryHelper.typeFromFileItem(it) }
        requestedTypes.forEach { type ->
            loadedMediaByType[type] = grouped[type].orEmpty()
        }
    }

    private fun rebuildIndexFromCache() {
        val imported = importedItems.orEmpty()
        val mediaItems = loadedMediaByType.values.flatten()
        // Imported items come first, then the sort orders newest first and breaks ties by larger
        // size. A null time or size counts as 0, so undated files sink to the end. An imported
        // archive that the Android/data walk finds again is listed once, as imported.
        val combined = ArrayList<FileItem>(imported.size + mediaItems.size).apply {
            addAll(imported)
            addAll(mediaItems)
        }.distinctBy { selectionKey(it) }.sortedWith(
            compareByDescending<FileItem> { it.createdAtMs ?: 0L }
                .thenByDescending { it.sizeBytes ?: 0L }
        )
        // applyFilter reads the byType, bySource and bySourceAndType maps of the built index.
        fileIndex = FileQueryHelper.buildIndex(combined)
    }

    private fun maybeSelectSocialTab(imported: List<FileItem>) {
        // When imports come from several sources, QQ wins over WECHAT, and WECHAT over BAIDU.
        // Selecting the tab runs its listener, which resets the secondary tab and refreshes.
        val sourceTab = when {
            imported.any { FileQueryHelper.sourceFromFileItem(it) == FileQueryHelper.SourceTab.QQ } -> PrimaryTab.QQ
            imported.any { FileQueryHelper.sourceFromFileItem(it) == FileQueryHelper.SourceTab.WECHAT } -> PrimaryTab.WECHAT
            imported.any { FileQueryHelper.sourceFromFileItem(it) == FileQueryHelper.SourceTab.BAIDU } -> PrimaryTab.BAIDU
            else -> null
        } ?: return

        val targetIndex = PrimaryTab.entries.indexOf(sourceTab)
        if (targetIndex >= 0) {
            binding.tabLayout.getTabAt(targetIndex)?.select()
        }
    }

    private fun applyFilter(resetPage: Boolean) {
        // Plain tabs read byType directly; source tabs go through filterBySource, which uses the
        // secondary tab.
        currentFilteredItems = when (currentPrimaryTab) {
            PrimaryTab.IMAGE -> fileIndex.byType[FileQueryHelper.TypeTab.IMAGE].orEmpty()
            PrimaryTab.VIDEO -> fileIndex.byType[FileQueryHelper.TypeTab.VIDEO].orEmpty()
            PrimaryTab.AUDIO -> fileIndex.byType[FileQueryHelper.TypeTab.AUDIO].orEmpty()
            PrimaryTab.ZIP -> fileIndex.byType[FileQueryHelper.TypeTab.ZIP].orEmpty()
            PrimaryTab.WECHAT -> filterBySource(FileQueryHelper.SourceTab.WECHAT)
            PrimaryTab.QQ -> filterBySource(FileQueryHelper.SourceTab.QQ)
            PrimaryTab.BAIDU -> filterBySource(FileQueryHelper.SourceTab.BAIDU)
        }

        renderPagedItems(resetPage = resetPage)
        renderSelectionUi()

        // The empty state shows only when no scan is running and the list is empty.
        if (isLoadingData) {
            hideEmptyState()
        } else if (currentFilteredItems.isEmpty()) {
            showEmptyState()
        } else {
            hideEmptyState()
        }
    }

    private fun filterBySource(source: FileQueryHelper.SourceTab): List<FileItem> {
        // ALL takes the whole source list; otherwise the source's list for that one type, or empty
        // if either level is missing.
        if (currentSecondaryTab == SecondaryTab.ALL) {
            return fileIndex.bySource[source].orEmpty()
        }
        return fileIndex.bySourceAndType[source]
            ?.get(currentSecondaryTab.typeTab)
            .orEmpty()
    }

    private fun previewImage(item: FileItem) {
        val bundle = Bundle()
        // An item with no known type sends an empty type string; a null uri sends null.
        val resolvedType = FileQueryHelper.typeFromFileItem(item)?.value.orEmpty()
        bundle.putString(Constant.FILE_TYPE, resolvedType)
        bundle.putString(Constant.FILE_PATH, item.fullPath)
        bundle.putString(Constant.FILE_URI, item.uri?.toString())
        StartActivityUtils.startActivity(this, ImagePreviewActivity::class.java, bundle, "")
    }

    private fun toggleSelection(item: FileItem) {
        val key = selectionKey(item)
        if (selectedMap.containsKey(key)) {
            selectedMap.remove(key)
        } else {
            // The stored copy is marked checked and given its type. Re-filtering with resetPage =
            // false keeps the number of items already shown.
            selectedMap[key] = item.copy(isCheck = true, currentType = FileQueryHelper.typeFromFileItem(item)?.fileType)
        }
        applyFilter(resetPage = false)
    }

    private fun toggleSelectAll() {
        if (currentFilteredItems.isEmpty()) return
        // If any item in the full filtered list is unselected, all of it gets selected, including
        // items not yet paged in. Otherwise only these items are removed. Example: 150 items, 60
        // shown, one unselected: all 150 become selected.
        val hasUnselected = currentFilteredItems.any { !selectedMap.containsKey(selectionKey(it)) }
        if (hasUnselected) {
            currentFilteredItems.forEach {
                selectedMap[selectionKey(it)] = it.copy(
                    isCheck = true,
                    currentType = FileQueryHelper.typeFromFileItem(it)?.fileType
                )
            }
        } else {
            currentFilteredItems.forEach { selectedMap.remove(selectionKey(it)) }
        }
        applyFilter(resetPage = false)
    }

    private fun clearSelection() {
        // Only the selection bar is redrawn here; callers follow with a refresh that redraws the
        // list.
        if (selectedMap.isEmpty()) return
        selectedMap.clear()
        renderSelectionUi()
    }

    private fun renderSelectionUi() {
        binding.tvSelectSize.text = java.lang.String.format(getString(R.string.str_select_size), selectedMap.size)
        // An empty list never counts as all selected, so the button offers "select all" there.
        val selectedAll = currentFilteredItems.isNotEmpty() &&
            currentFilteredItems.all { selectedMap.containsKey(selectionKey(it)) }

        if (selectedAll) {
            UiUtils.setRightImg(this, binding.tvSelectAll, R.mipmap.ic_select_all)
        } else {
            UiUtils.setRightImg(this, binding.tvSelectAll, R.mipmap.ic_unselect_all)
        }
        binding.tvSelectAll.text = getString(if (selectedAll) R.string.str_cancel_select_all else R.string.str_select_all)
        binding.tvSelectAll.isSelected = selectedAll
    }

    private fun renderPagedItems(resetPage: Boolean) {
        // A reset shows the first 60. Otherwise the current count is kept, so scrolled-in rows
        // stay: with 130 items and 120 shown, toggling keeps 120. If the list shrinks to 50, it
        // shows 50.
        currentDisplayCount = if (resetPage) {
            minOf(INITIAL_LOAD_COUNT, currentFilteredItems.size)
        } else {
            minOf(maxOf(currentDisplayCount, INITIAL_LOAD_COUNT), currentFilteredItems.size)
        }

        val shownItems = currentFilteredItems
            .take(currentDisplayCount)
            .map { asUiModel(it) }
        adapter.submit(shownItems)
    }

    private fun appendNextPage() {
        // Adds up to 60 more: with 130 items, 60 becomes 120, then 130. After that nextEnd equals
        // the count and nothing happens.
        val nextEnd = minOf(currentDisplayCount + PAGE_LOAD_COUNT, currentFilteredItems.size)
        if (nextEnd <= currentDisplayCount) return
        val appendItems = currentFilteredItems
            .subList(currentDisplayCount, nextEnd)
            .map { asUiModel(it) }
        adapter.append(appendItems)
        currentDisplayCount = nextEnd
    }

    private fun findLastVisiblePosition(layoutManager: RecyclerView.LayoutManager?): Int {
        // GridLayoutManager extends LinearLayoutManager, so both branches make the same call. Any
        // other manager gives NO_POSITION (-1).
        return when (layoutManager) {
            is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            else -> RecyclerView.NO_POSITION
        }
    }

    private fun asUiModel(item: FileItem): FileItem {
        // Each shown row is a copy whose check flag comes from selectedMap, so redrawing a page
        // reflects the current selection.
        return item.copy(
            isCheck = selectedMap.containsKey(selectionKey(item)),
            currentType = FileQueryHelper.typeFromFileItem(item)?.fileType
        )
    }

    private fun selectionKey(item: FileItem): String {
        // The key falls back from uri to fullPath to relativePath, then to name, size and time
        // with nulls as 0. Example: name a.zip with no size and time 5 gives "a.zip_0_5". The same
        // key removes duplicates in rebuildIndexFromCache.
        return item.uri?.toString()
            ?: item.fullPath
            ?: item.relativePath
            ?: "${item.name}_${item.sizeBytes ?: 0L}_${item.createdAtMs ?: 0L}"
    }

    private fun resolveCompressType(): FileQueryHelper.TypeTab {
        // The earliest selected item with a known type decides. Only if none has one is the type
        // taken from the tabs, and source tabs on ALL fall back to IMAGE.
        val selectedType = selectedMap.values
            .firstNotNullOfOrNull { FileQueryHelper.typeFromFileItem(it) }
        if (selectedType != null) return selectedType

        return when (currentPrimaryTab) {
            PrimaryTab.IMAGE -> FileQueryHelper.TypeTab.IMAGE
            PrimaryTab.VIDEO -> FileQueryHelper.TypeTab.VIDEO
            PrimaryTab.AUDIO -> FileQueryHelper.TypeTab.AUDIO
            PrimaryTab.ZIP -> FileQueryHelper.TypeTab.ZIP
            PrimaryTab.WECHAT, PrimaryTab.QQ, PrimaryTab.BAIDU -> {
                currentSecondaryTab.typeTab ?: FileQueryHelper.TypeTab.IMAGE
            }
        }
    }

    /**
     * Runs compression on background thread and updates UI.
     */
    private fun runImgZip(result: FileZipDialog.Result) {
        // A snapshot of the selection, so the worker thread never reads selectedMap.
        val items = selectedMap.values.toList()
        if (items.isEmpty()) return
        // The loading dialog, the thread and everything after run inside the block given to
        // VipManager.interceptOperation.
        VipManager.interceptOperation(this, fatherNode) {
            showLoadingDialog(getString(com.braredor.common.R.string.common_loading))
            thread(name = "file-manager-zip-runner") {
                val packResult = ImgZipProcessor.compress(items, result)
                runOnUiThread {
                    hideLoadingDialog()
                    packResult.onSuccess {
                        VipManager.markOperationUsed(this@FileMangerActivity)
                        RecordRepository.saveRecords(
                            it.outputFiles,
                            RecordRepository.RecordType.COMPRESS,
                            if (result.mode == FileZipDialog.CompressMode.ARCHIVE) result.password else ""
                        )
                        // After saving, the main screen is asked to show the compress record tab
                        // and its newest-item animation, then this screen finishes.
                        RecordRepository.syncDirectory(RecordRepository.RecordType.COMPRESS)
                        MainActivity.requestShowNewestCompressAnimation()
                        MainActivity.requestOpenRecordTab(RecordRepository.RecordType.COMPRESS)
                        finish()
                    }.onFailure {
                        // On failure the screen stays open with the selection kept, so the user
                        // can try again.
                        Toast.makeText(this, it.message ?: "Zip failed.", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only answers to this screen's own read request are handled here.
        if (requestCode != REQ_READ_PERMS) return
        // An empty grantResults counts as denied, as does any single denial. On denial the list is
        // emptied and, with no scan running, the empty state shows.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            refreshData()
        } else {
            fileIndex = FileQueryHelper.FileIndex()
            currentFilteredItems = emptyList()
            applyFilter(resetPage = true)
        }
    }

    /**
     * Page sizes and the load-more distance count items, not pixels or rows.
     */
    private companion object {
        const val REQ_READ_PERMS = 1001
        const val EXTRA_SHARE_HANDLED = "share_handled"
        const val INITIAL_LOAD_COUNT = 60
        const val PAGE_LOAD_COUNT = 60
        const val LOAD_MORE_THRESHOLD = 12
    }
}
