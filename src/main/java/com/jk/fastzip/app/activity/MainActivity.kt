/*
 * Main screen: it opens the unzip, compress, media and source-based file pickers, and lists
 * compress and unzip records under two tabs, with a media filter for compress records. The user
 * can select records to share, delete or compress again. Lists are loaded on a background thread
 * by loadRecords, which tab changes, onResume and successful compress or delete runs all reach,
 * and only the newest load's result reaches the adapter. The adapter reports selections through
 * onSelectionChanged, which fills selectedRecords and drives the bottom action bar that the share,
 * delete and compress handlers read. Incoming VIEW and SEND intents are imported once and
 * forwarded to the file picker, while other screens queue a tab switch or a newest-row animation
 * in the companion for onResume and loadRecords to consume.
 */
package com.jk.fastzip.app.activity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.R
import com.jk.fastzip.app.adapter.RecordAdapter
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.bean.RecordGroupItem
import com.jk.fastzip.app.databinding.ActivityMainBinding
import com.jk.fastzip.app.db.RecordRepository
import com.jk.fastzip.app.dialog.FileZipDialog
import com.jk.fastzip.app.utils.FileQueryHelper
import com.jk.fastzip.app.utils.ImgZipProcessor
import com.jk.fastzip.app.utils.ImportManager
import com.jk.fastzip.app.utils.StatisticsManager
import com.jk.fastzip.app.utils.VipManager
import com.jk.fufeicommon.event.FufeiCommonEventMessage
import com.jk.fufeicommon.event.FufeiCommonEventbusCode
import com.braredor.common.Constant
import com.braredor.common.activity.BaseActivity
import com.braredor.common.dialog.CommonDialog
import com.braredor.common.utils.AppManager
import com.braredor.common.utils.DisplayUtils
import com.braredor.common.utils.StartActivityUtils
import com.braredor.common.utils.ToastUtils
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity :
    BaseActivity<ActivityMainBinding>(ActivityMainBinding::inflate) {

    /**
     * Built with method references, so the adapter calls back into this activity: a tap opens the
     * detail screen (possibly behind a password prompt), a change it reports reloads the list, and
     * selection changes update selectedRecords and the action bar.
     */
    private val recordAdapter =
        RecordAdapter(
            onItemClick = ::openRecordDetail,
            onItemChanged = ::loadRecords,
            onSelectionChanged = ::onSelectionChanged,
        )
    /**
     * Set once the current intent has been handed to the importer; onNewIntent clears it for the
     * next intent, while the extra written into the intent is a second guard tied to the intent
     * itself.
     */
    private var externalIntentConsumed = false
    /**
     * True for two seconds after a first back press; a second press inside that window exits.
     */
    private var isExit: Boolean = false
    /**
     * Read by loadRecords on its worker thread at query time; the media filter below only applies
     * to COMPRESS, since selectedMediaFilter forces ALL for UNZIP.
     */
    private var currentRecordType = RecordRepository.RecordType.COMPRESS
    private var currentMediaFilter = RecordRepository.MediaFilter.ALL
    /**
     * Each load takes the next value as its id and applies its result only if the id still equals
     * this counter, e.g. loads 3 and 4 running together: when 3 finishes after 4 began, 3 != 4 and
     * its rows are dropped.
     */
    private var recordLoadCount = 0
    /**
     * Last selection reported by the adapter; share, delete and compress act on it, and every tab
     * or filter change empties it through resetRecordSelectionState.
     */
    private var selectedRecords: List<RecordGroupItem> = emptyList()

    companion object {
        // Boolean extra stamped on an intent once its import has started, so later calls to
        // handleExternalImportIntent skip that intent.
        private const val EXTRA_EXTERNAL_IMPORT_HANDLED = "external_import_handled"
        // Only these actions start an import; any other action, such as the launcher's MAIN,
        // leaves the intent alone.
        private val SUPPORTED_IMPORT_ACTIONS = setOf(
            Intent.ACTION_SEND,
            Intent.ACTION_SEND_MULTIPLE,
            Intent.ACTION_VIEW
        )
        // Volatile so that a write made on another thread is seen by onResume, which reads and
        // clears it.
        @Volatile
        private var pendingRecordTab: RecordRepository.RecordType? = null
        // Record types whose list should animate its newest row on the next load; add and remove
        // go through the synchronized companion methods, and repeated requests for one type
        // collapse into one entry.
        private val pendingNewestRecordAnimations = mutableSetOf<RecordRepository.RecordType>()

        // Only the latest request survives; an earlier one not yet consumed is overwritten.
        fun requestOpenRecordTab(recordType: RecordRepository.RecordType) {
            pendingRecordTab = recordType
        }

        fun requestShowNewestCompressAnimation() {
            requestShowNewestRecordAnimation(RecordRepository.RecordType.COMPRESS)
        }

        @Synchronized
        fun requestShowNewestRecordAnimation(recordType: RecordRepository.RecordType) {
            pendingNewestRecordAnimations.add(recordType)
        }

        // Returns the pending tab once and clears it, so a later onResume with no new request
        // falls back to a plain reload.
        private fun consumePendingRecordTab(): RecordRepository.RecordType? {
            val recordType = pendingRecordTab
            pendingRecordTab = null
            return recordType
        }

        // Returns true only for the first caller after a request for this type, so the animation
        // plays once per request.
        @Synchronized
        private fun consumePendingNewestRecordAnimation(recordType: RecordRepository.RecordType): Boolean {
            return pendingNewestRecordAnimations.remove(recordType)
        }
    }

    /**
     * Each tab setup ends by selecting its first tab, which is already selected and so fires
     * onTabReselected, which then runs the full selection path and a load. Together with initData
     * and onResume that means several loads at startup, of which only the last one's result is
     * shown.
     */
    override fun initView() {
        StatisticsManager.statistics("application", "main")
        // fatherNode, inherited from BaseActivity, is passed to StartActivityUtils with each
        // screen opened from here.
        fatherNode = "main"
        binding.rvRecord.layoutManager = LinearLayoutManager(this) //单一视图
        binding.rvRecord.adapter = recordAdapter
        setupRecordTabs()
        setupRecordFilterTabs()

    }

    override fun initData() {
        loadRecords()
        handleExternalImportIntent(intent)
    }

    override fun initListener() {
        // 所有入口共用同一个 Bundle
        val bundle = Bundle()
        //解压
        binding.slUnzipLayout.setOnClickListener {
            // The shared bundle keeps whatever FILE_TYPE the last tap stored; every picker tap
            // overwrites it before starting, so each picker sees its own type.
            bundle.putString(Constant.FILE_TYPE, Constant.ZIP)
            StartActivityUtils.startActivity(this, SelectFileActivity::class.java, bundle, fatherNode)
        }
        //压缩
        binding.slZipLayout.setOnClickListener {
            // The compress entry and the recent list start their screens without the bundle.
            StartActivityUtils.startActivity(this, FileMangerActivity::class.java, fatherNode)
        }
        //图片
        binding.slPictureLayout.setOnClickListener {
            bundle.putString(Constant.FILE_TYPE, Constant.IMAGE)
            StartActivityUtils.startActivity(this, SelectFileActivity::class.java, bundle, fatherNode)
        }
        //视频
        binding.slVideoLayout.setOnClickListener {
            bundle.putString(Constant.FILE_TYPE, Constant.VIDEO)
            StartActivityUtils.startActivity(this, SelectFileActivity::class.java, bundle, fatherNode)
        }
        //音频
        binding.slVoiceLayout.setOnClickListener {
            bundle.putString(Constant.FILE_TYPE, Constant.AUDIO)
            StartActivityUtils.startActivity(this, SelectFileActivity::class.java, bundle, fatherNode)
        }
        //个人中心
        binding.ivMe.setOnClickListener {
            // Any exception from starting the screen or from the transition override shows a toast
            // instead of crashing; overridePendingTransition(0, 0) removes the switch animation.
            // This screen also gets the shared bundle with the last FILE_TYPE in it.
            runCatching {
                StartActivityUtils.startActivity(this, MineDrawerActivity::class.java, bundle, "main")
                overridePendingTransition(0, 0)
            }.onFailure {
                Toast.makeText(this, "打开个人中心失败", Toast.LENGTH_SHORT).show()
            }
        }
        //最近
        binding.tvRecently.setOnClickListener {
           StartActivityUtils.startActivity(this, RecentQueryActivity::class.java, fatherNode)
        }
        //qq
        binding.tvQqLayout.setOnClickListener {
            bundle.putString(Constant.FILE_TYPE, Constant.QQ)
            StartActivityUtils.startActivity(this, InputCourseActivity::class.java, bundle, fatherNode)
        }
        //微信
        binding.tvWechatLayout.setOnClickListener {
            bundle.putString(Constant.FILE_TYPE, Constant.WECHART)
            StartActivityUtils.startActivity(this, InputCourseActivity::class.java, bundle, fatherNode)
        }
        //百度网盘
        binding.tvDbankLayout.setOnClickListener {
            bundle.putString(Constant.FILE_TYPE, Constant.BDANK)
            StartActivityUtils.startActivity(this, InputCourseActivity::class.java, bundle, fatherNode)
        }

        // Only switches the adapter into selection mode; the action bar appears once the adapter
        // reports a non-empty selection.
        binding.tvSelect.setOnClickListener {
            binding.llSelectAll.visibility = View.VISIBLE
            binding.tvSelect.visibility = View.GONE
            recordAdapter.setSelectionMode(true)
        }

        // Same steps as exitSelectionMode; this handler does not itself clear selectedRecords or
        // hide the action bar.
        binding.tvCancel.setOnClickListener {
            binding.llSelectAll.visibility = View.GONE
            binding.tvSelect.visibility = View.VISIBLE
            recordAdapter.setSelectionMode(false)
            setBottomViewMargins(shouldApplyBottomMargin = false)
        }

        binding.tvSelectAll.setOnClickListener {
            recordAdapter.toggleSelectAll()
        }

        // Each action does nothing on an empty selection; the share and delete methods check again
        // and show a toast.
        binding.layoutSelectAction.tvShare.setOnClickListener {
            if (selectedRecords.isNotEmpty()) {
                shareItem()
            }
        }

        binding.layoutSelectAction.tvDelete.setOnClickListener {
            if (selectedRecords.isNotEmpty()) {
                deleteItem()
            }
        }

        binding.layoutSelectAction.tvZip.setOnClickListener {
            if (selectedRecords.isNotEmpty()) {
                openCompressDialogForSelection()
            }
        }
    }

    /**
     * Expands the selection into concrete files and opens the archive dialog preset with their
     * count, total size and one sample file; confirming hands the same list to
     * runCompressSelectedRecords. Records whose paths are gone, or folders holding no files, add
     * nothing, so a selection made only of those ends in the toast.
     */
    private fun openCompressDialogForSelection() {
        val selectedFiles = collectSelectedFilesForCompress()
        if (selectedFiles.isEmpty()) {
            ToastUtils.toast(this, getString(R.string.str_select_file))
            return
        }
        val dialog = FileZipDialog(
            this@MainActivity,
            FileZipDialog.Config(
                type = resolveCompressType(selectedFiles),
                mode = FileZipDialog.CompressMode.ARCHIVE,
                sampleFile = selectedFiles.firstOrNull(),
                selectedCount = selectedFiles.size,
                totalSizeBytes = selectedFiles.sumOf { it.sizeBytes ?: 0L },
            )
        )
        dialog.setOnItemClickListener(object : FileZipDialog.OnItemClickListener {
            override fun onConfirm(result: FileZipDialog.Result) {
                runCompressSelectedRecords(selectedFiles, result)
            }
        })
        dialog.show()
    }

    private fun collectSelectedFilesForCompress(): List<FileItem> {
        // Keyed by absolute path, so a file reached twice (a selected folder and a file inside it)
        // is listed once; a later hit replaces the value but keeps the first-seen position.
        val files = LinkedHashMap<String, FileItem>()
        selectedRecords.forEach { record ->
            val file = File(record.fullPath)
            // A missing path yields nothing, a file yields itself, and a directory yields every
            // regular file below it at any depth.
            val candidateFiles = when {
                !file.exists() -> emptyList()
                file.isFile -> listOf(file)
                else -> file.walkTopDown().filter { it.isFile }.toList()
            }
            // The type comes from a temporary FileItem built from the same fields, and falls back
            // to the record's own currentType when none is found; every item starts checked.
            candidateFiles.forEach { child ->
                files[child.absolutePath] =
                    FileItem(
                        name = child.name,
                        fullPath = child.absolutePath,
                        relativePath = child.parent,
                        sizeBytes = child.length(),
                        createdAtMs = child.lastModified(),
                        extension = child.extension,
                        currentType = FileQueryHelper.typeFromFileItem(
                            FileItem(
                                name = child.name,
                                fullPath = child.absolutePath,
                                relativePath = child.parent,
                                sizeBytes = child.length(),
                                createdAtMs = child.lastModified(),
                                extension = child.extension,
                            )
                        )?.fileType ?: record.currentType,
                        isCheck = true
                    )
            }
        }
        return files.values.toList()
    }

    /**
     * The work is passed as a block to VipManager.interceptOperation, which decides whether and
     * when it runs. Compression runs on a plain thread behind a loading dialog, and the result
     * comes back on the UI thread, where the dialog is closed before either branch.
     */
    private fun runCompressSelectedRecords(
        selectedFiles: List<FileItem>,
        result: FileZipDialog.Result,
    ) {
        VipManager.interceptOperation(this, "main_pay") {
            showLoadingDialog(getString(com.braredor.common.R.string.common_loading))
            thread(name = "main-record-zip-runner") {
                val executionResult = ImgZipProcessor.compress(selectedFiles, result)
                runOnUiThread {
                    hideLoadingDialog()
                    executionResult.onSuccess {
                        // On success the use is recorded, and the outputs are saved as COMPRESS
                        // records with the archive password (empty for other modes). The folder is
                        // then synced and the newest-row animation queued before switching tabs.
                        // The tab switch reloads even when COMPRESS is already shown, via
                        // onTabReselected, and that load consumes the animation request.
                        VipManager.markOperationUsed(this)
                        RecordRepository.saveRecords(
                            files = it.outputFiles,
                            recordType = RecordRepository.RecordType.COMPRESS,
                            password = if (result.mode == FileZipDialog.CompressMode.ARCHIVE) {
                                result.password
                            } else {
                                ""
                            }
                        )
                        RecordRepository.syncDirectory(RecordRepository.RecordType.COMPRESS)
                        requestShowNewestCompressAnimation()
                        selectRecordTab(RecordRepository.RecordType.COMPRESS)
                    }.onFailure {
                        ToastUtils.toast(this, it.message ?: "压缩失败")
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation, then deletes on a worker thread and reports full, partial or no
     * success.
     */
    private fun deleteItem() {
        if (selectedRecords.isEmpty()) {
            ToastUtils.toast(this, getString(R.string.str_select_file))
            return
        }

        CommonDialog(this, "确认删除已选中的 ${selectedRecords.size} 项吗？", object : CommonDialog.OnCloseListener {
            override fun onClick(dialog: Dialog, confirm: Boolean) {
                if (!confirm) return

                // Copy taken at confirm time, so the loop and the counts in the toasts refer to
                // exactly what the user confirmed.
                val recordsToDelete = selectedRecords.toList()
                thread(name = "main-record-delete") {
                    var successCount = 0
                    recordsToDelete.forEach { record ->
                        val file = File(record.fullPath)
                        // A record counts only if its path exists and removal returns true;
                        // deleteRecursively may remove part of a folder and still return false,
                        // which counts as a failure.
                        if (file.exists() && (if (file.isDirectory) file.deleteRecursively() else file.delete())) {
                            successCount++
                        }
                    }

                    runOnUiThread {
                        // With zero deleted, the list and selection stay as they were; e.g. 2 of 3
                        // deleted shows 已删除 2/3 项, then leaves selection mode and reloads.
                        if (successCount == 0) {
                            ToastUtils.toast(this@MainActivity, "删除失败")
                            return@runOnUiThread
                        }

                        if (successCount == recordsToDelete.size) {
                            ToastUtils.toast(this@MainActivity, "删除成功")
                        } else {
                            ToastUtils.toast(this@MainActivity, "已删除 $successCount/${recordsToDelete.size} 项")
                        }
                        // The toast has already been shown; views are touched only while the
                        // activity is alive.
                        if (isDestroyed) return@runOnUiThread
                        exitSelectionMode()
                        loadRecords()
                    }
                }
            }
        }).show()
    }

    /**
     * Sharing works on one existing regular file: any existing folder in the selection stops with
     * a toast, missing paths are dropped, and more than one shareable file is refused with a
     * toast.
     */
    private fun shareItem() {
        if (selectedRecords.isEmpty()) {
            ToastUtils.toast(this, getString(R.string.str_select_file))
            return
        }

        if (selectedRecords.map(::toFile).filter { it.exists() }.any { it.isDirectory }) {
            ToastUtils.toast(this, getString(R.string.str_share_folder_not_supported))
            return
        }

        val files = selectedRecords.map(::toFile)
            .filter { it.exists() && it.isFile }
        if (files.isEmpty()) {
            ToastUtils.toast(this, "暂无可分享文件")
            return
        }

        // Files FileProvider cannot map, such as those outside its configured roots, throw and are
        // dropped instead of failing the whole share.
        val shareTargets = files.mapNotNull { file ->
            runCatching {
                file to FileProvider.getUriForFile(
                    this,
                    "$packageName.fileProvider",
                    file
                )
            }.getOrNull()
        }
        if (shareTargets.isEmpty()) {
            ToastUtils.toast(this, "分享文件失败")
            return
        }

        val uriList = ArrayList(shareTargets.map { it.second })
        if (uriList.size > 1) {
            ToastUtils.toast(this, getString(R.string.str_select_file_size))
            return
        }

        val shareIntent = if (uriList.size == 1) {
            Intent(Intent.ACTION_SEND).apply {
                type = resolveMimeType(shareTargets.first().first, uriList.first())
                putExtra(Intent.EXTRA_STREAM, uriList.first())
            }
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "*/*"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
            }
        }
        // The read grant, together with the URI placed in ClipData, lets the app picked in the
        // chooser open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.clipData = ClipData.newUri(contentResolver, "shared_record", uriList.first())

        // ActivityNotFoundException gets its own message; any other failure gets a generic one.
        runCatching {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)))
        }.onFailure {
            if (it is ActivityNotFoundException) {
                ToastUtils.toast(this, "未找到可分享的应用")
            } else {
                ToastUtils.toast(this, "分享失败")
            }
        }
    }

    private fun resolveMimeType(file: File, uri: Uri): String {
        return contentResolver.getType(uri)?.takeIf { it.isNotBlank() }
            ?: file.extension.lowercase(Locale.ROOT)
                .takeIf { it.isNotBlank() }
                ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
                ?.takeIf { it.isNotBlank() }
            ?: "*/*"
    }

    private fun toFile(item: RecordGroupItem): File {
        return File(item.fullPath)
    }

    /**
     * Any image makes the whole batch IMAGE; otherwise the first file with a known type decides,
     * and ZIP is the fallback, e.g. [notes.txt with no type, clip.mp4] takes clip.mp4's type.
     */
    private fun resolveCompressType(items: List<FileItem>): FileQueryHelper.TypeTab {
        return when {
            items.any { FileQueryHelper.typeFromFileItem(it) == FileQueryHelper.TypeTab.IMAGE } ->
                FileQueryHelper.TypeTab.IMAGE
            else -> items.firstNotNullOfOrNull { FileQueryHelper.typeFromFileItem(it) }
                ?: FileQueryHelper.TypeTab.ZIP
        }
    }

    /**
     * Leaves selectedRecords and the action bar as they are; resetRecordSelectionState adds those
     * steps.
     */
    private fun exitSelectionMode() {
        binding.llSelectAll.visibility = View.GONE
        binding.tvSelect.visibility = View.VISIBLE
        recordAdapter.setSelectionMode(false)
        setBottomViewMargins(shouldApplyBottomMargin = false)
    }

    private fun resetRecordSelectionState() {
        selectedRecords = emptyList()
        binding.layoutSelectAction.root.visibility = View.GONE
        exitSelectionMode()
    }

    /**
     * A pending tab request wins, and selecting it reloads through the tab path; with no request,
     * the current list is reloaded so changes made on other screens show up.
     */
    override fun onResume() {
        super.onResume()
        consumePendingRecordTab()?.let {
            selectRecordTab(it)
        } ?: loadRecords()
    }

    /**
     * setIntent makes later getIntent calls see the new intent; the consumed flag is cleared so
     * this intent is judged on its own, while its stamped extra still stops it if it was already
     * handled.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        externalIntentConsumed = false
        handleExternalImportIntent(intent)
    }

    /**
     * Each tab carries its RecordType as tag, which the listener reads back, defaulting to
     * COMPRESS. Reselecting runs the full selection path, so tapping the tab already shown resets
     * the selection and reloads. Spacing and bold are posted so that they run after the tabs have
     * been added.
     */
    private fun setupRecordTabs() {
        binding.recordTabLayout.removeAllTabs()
        binding.recordTabLayout.addTab(
            binding.recordTabLayout.newTab()
                .setText("压缩记录")
                .setTag(RecordRepository.RecordType.COMPRESS)
        )
        binding.recordTabLayout.addTab(
            binding.recordTabLayout.newTab()
                .setText("解压记录")
                .setTag(RecordRepository.RecordType.UNZIP)
        )
        binding.recordTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Selection is cleared before the type changes, and the filter row follows the new
                // type before the load reads it.
                resetRecordSelectionState()
                currentRecordType = (tab.tag as? RecordRepository.RecordType)
                    ?: RecordRepository.RecordType.COMPRESS
                updateRecordFilterVisibility()
                loadRecords()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            override fun onTabReselected(tab: TabLayout.Tab) {
                onTabSelected(tab)
            }
        })
        applyTabSpacing(binding.recordTabLayout, 8)
        applyTabBold(binding.recordTabLayout)
        binding.recordTabLayout.getTabAt(0)?.select()
    }

    /**
     * Selecting the tagged tab runs the listener; if no tab has that tag, the same steps run
     * directly.
     */
    private fun selectRecordTab(recordType: RecordRepository.RecordType) {
        val targetTab = (0 until binding.recordTabLayout.tabCount)
            .mapNotNull { binding.recordTabLayout.getTabAt(it) }
            .firstOrNull { it.tag == recordType }
        if (targetTab != null) {
            targetTab.select()
        } else {
            resetRecordSelectionState()
            currentRecordType = recordType
            updateRecordFilterVisibility()
            loadRecords()
        }
    }

    private fun setupRecordFilterTabs() {
        binding.recordFilterTabLayout.removeAllTabs()
        recordFilters().forEach { (mediaFilter, label) ->
            binding.recordFilterTabLayout.addTab(
                binding.recordFilterTabLayout.newTab()
                    .setText(label)
                    .setTag(mediaFilter)
            )
        }
        binding.recordFilterTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                resetRecordSelectionState()
                // A filter change clears the selection just as a tab change does.
                currentMediaFilter = tab.tag as? RecordRepository.MediaFilter
                    ?: RecordRepository.MediaFilter.ALL
                loadRecords()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            override fun onTabReselected(tab: TabLayout.Tab) {
                onTabSelected(tab)
            }
        })
        applyTabBold(binding.recordFilterTabLayout)
        binding.recordFilterTabLayout.getTabAt(0)?.select()
    }

    /**
     * Hidden for unzip records, where selectedMediaFilter forces ALL; a filter chosen on the
     * compress tab is kept but ignored there.
     */
    private fun updateRecordFilterVisibility() {
        val shouldShow = currentRecordType != RecordRepository.RecordType.UNZIP
        binding.recordFilterTabLayout.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun selectedMediaFilter(): RecordRepository.MediaFilter {
        return if (currentRecordType == RecordRepository.RecordType.UNZIP) {
            RecordRepository.MediaFilter.ALL
        } else {
            currentMediaFilter
        }
    }

    private fun recordFilters(): List<Pair<RecordRepository.MediaFilter, String>> {
        return listOf(
            RecordRepository.MediaFilter.ALL to "全部",
            RecordRepository.MediaFilter.ZIP to "压缩包",
            RecordRepository.MediaFilter.IMAGE to "图片",
            RecordRepository.MediaFilter.VIDEO to "视频",
        )
    }

    private fun loadRecords() {
        // Only the latest load is shown: an older one that ends later belongs to another tab or
        // filter, or to an older state of the list. A screen rebuilt or closed meanwhile has no
        // views left, and its successor loads for itself.
        val loadId = ++recordLoadCount
        thread(name = "main-record-sync") {
            runCatching {
                // Sync and query both run on this worker thread; an exception in either ends in
                // the failure branch below.
                RecordRepository.syncAll()
                RecordRepository.queryTopLevelGroups(currentRecordType, selectedMediaFilter())
            }.onSuccess { records ->
                runOnUiThread {
                    if (loadId != recordLoadCount || isDestroyed) return@runOnUiThread
                    // The first row's path is the only one that can be marked for the animation.
                    val newestRecordPath = records.firstOrNull()?.fullPath
                    // The newest-item animation needs a non-empty list and a pending request for
                    // the type that is shown; a request for the other type waits for its list.
                    val newestAnimationPaths = if (
                        newestRecordPath != null &&
                        consumePendingNewestRecordAnimation(currentRecordType)
                    ) {
                        setOf(newestRecordPath)
                    } else {
                        emptySet()
                    }
                    recordAdapter.submit(records, newestAnimationPaths)
                    // INVISIBLE keeps the list's space in the layout while the empty message
                    // shows; a failed load ends in the same state.
                    if (records.isEmpty()) {
                        binding.tvRecordEmpty.visibility = View.VISIBLE
                        binding.rvRecord.visibility = View.INVISIBLE
                    } else {
                        binding.tvRecordEmpty.visibility = View.GONE
                        binding.rvRecord.visibility = View.VISIBLE
                    }
                }
            }.onFailure {
                runOnUiThread {
                    if (loadId != recordLoadCount || isDestroyed) return@runOnUiThread
                    recordAdapter.submit(emptyList())
                    binding.rvRecord.visibility = View.INVISIBLE
                    binding.tvRecordEmpty.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun handleExternalImportIntent(intent: Intent?) {
        intent ?: return
        // Both guards are set before the work starts, so a repeat call during the import returns
        // early.
        if (externalIntentConsumed || intent.getBooleanExtra(EXTRA_EXTERNAL_IMPORT_HANDLED, false)) {
            return
        }

        val action = intent.action ?: return
        if (action !in SUPPORTED_IMPORT_ACTIONS) {
            return
        }

        externalIntentConsumed = true
        intent.putExtra(EXTRA_EXTERNAL_IMPORT_HANDLED, true)
        showLoadingDialog(getString(com.braredor.common.R.string.common_loading))
        thread(name = "external-import-handler") {
            // Any import failure becomes an empty list, and the picker still opens, with a type
            // guessed from the intent's MIME type.
            val importedFiles = runCatching {
                when (action) {
                    Intent.ACTION_VIEW -> ImportManager.importFromViewIntent(this, intent)
                    Intent.ACTION_SEND,
                    Intent.ACTION_SEND_MULTIPLE -> ImportManager.importFromShareIntent(this, intent)
                    else -> emptyList()
                }
            }.getOrDefault(emptyList())

            // Type and source are worked out on the worker thread; only the dialog and the
            // navigation touch the UI thread.
            val fileType = resolveTargetType(intent, importedFiles)
            val defaultSource = resolveDefaultSource(importedFiles)
            runOnUiThread {
                hideLoadingDialog()
                openSelectFile(fileType, defaultSource)
            }
        }
    }

    /**
     * The first imported file with a known type decides; otherwise the MIME type is matched
     * against the video/ and audio/ prefixes, then against archive words anywhere in it, e.g.
     * application/x-7z-compressed gives ZIP. Anything else, including a null type, gives IMAGE.
     */
    private fun resolveTargetType(intent: Intent, imported: List<FileItem>): String {
        return imported.firstNotNullOfOrNull { FileQueryHelper.typeFromFileItem(it)?.value }
            ?: when {
                intent.type?.lowercase()?.startsWith("video/") == true -> Constant.VIDEO
                intent.type?.lowercase()?.startsWith("audio/") == true -> Constant.AUDIO
                intent.type?.lowercase()?.contains("zip") == true ||
                    intent.type?.lowercase()?.contains("rar") == true ||
                    intent.type?.lowercase()?.contains("7z") == true ||
                    intent.type?.lowercase()?.contains("tar") == true ||
                    intent.type?.lowercase()?.contains("gzip") == true ||
                    intent.type?.lowercase()?.contains("bzip") == true -> Constant.ZIP
                else -> Constant.IMAGE
            }
    }

    /**
     * Checks QQ, then WECHAT, then BAIDU across all files, so a single QQ file makes QQ the
     * default even if others come from elsewhere; null means no preset source.
     */
    private fun resolveDefaultSource(imported: List<FileItem>): String? {
        return when {
            imported.any { FileQueryHelper.sourceFromFileItem(it) == FileQueryHelper.SourceTab.QQ } ->
                FileQueryHelper.SourceTab.QQ.name
            imported.any { FileQueryHelper.sourceFromFileItem(it) == FileQueryHelper.SourceTab.WECHAT } ->
                FileQueryHelper.SourceTab.WECHAT.name
            imported.any { FileQueryHelper.sourceFromFileItem(it) == FileQueryHelper.SourceTab.BAIDU } ->
                FileQueryHelper.SourceTab.BAIDU.name
            else -> null
        }
    }

    /**
     * Opened with the animation flag and an empty source tag in place of fatherNode.
     */
    private fun openSelectFile(fileType: String, defaultSource: String?) {
        val bundle = Bundle().apply {
            putString(Constant.FILE_TYPE, fileType)
            putString(Constant.FILE_SOURCE, defaultSource)
            putBoolean(Constant.IS_SHOW_ANIMA, true)
        }
        StartActivityUtils.startActivity(this, SelectFileActivity::class.java, bundle, "")
    }

    /**
     * The stored password is handed to CommonDialog along with the prompt, and only a confirmed
     * result opens the detail screen.
     */
    private fun openRecordDetail(item: RecordGroupItem) {
        if (item.password.isNotEmpty()) {
            CommonDialog(this, "输入密码才能预览", item.password, true) { _, confirmed ->
                if (confirmed) {
                    startRecordDetailActivity(item)
                }
            }.show()
        } else {
            startRecordDetailActivity(item)
        }
    }

    /**
     * FILE_SOURCE carries the effective media filter, so an unzip record always passes ALL's
     * value.
     */
    private fun startRecordDetailActivity(item: RecordGroupItem) {
        val bundle = Bundle()
        bundle.putString(Constant.RECORD_TITLE, item.name)
        bundle.putString(Constant.RECORD_PATH, item.fullPath)
        bundle.putBoolean(Constant.RECORD_IS_DIR, item.isDirectory)
        bundle.putString(Constant.FILE_TYPE, currentRecordType.value)
        bundle.putString(Constant.FILE_SOURCE, selectedMediaFilter().value)
        bundle.putString(Constant.PASSWORD, item.password)
        StartActivityUtils.startActivity(this, RecordDetailActivity::class.java, bundle, fatherNode)
    }

    /**
     * Unzip records offer compress in place of share and compress records the reverse, while
     * delete is left as laid out. The scroll area gets a bottom margin for the bar while anything
     * is selected.
     */
    private fun onSelectionChanged(selected: List<RecordGroupItem>) {
        selectedRecords = selected
        val hasSelection = selected.isNotEmpty()
        binding.layoutSelectAction.root.visibility = if (hasSelection) View.VISIBLE else View.GONE

        if (currentRecordType == RecordRepository.RecordType.UNZIP) {
            binding.layoutSelectAction.tvShare.visibility = View.GONE
            binding.layoutSelectAction.tvZip.visibility = View.VISIBLE
        } else {
            binding.layoutSelectAction.tvShare.visibility = View.VISIBLE
            binding.layoutSelectAction.tvZip.visibility = View.GONE
        }
        setBottomViewMargins(shouldApplyBottomMargin = hasSelection)
    }

    /**
     * Posted so that the bar's height is read after its visibility change has gone through layout.
     */
    private fun setBottomViewMargins(shouldApplyBottomMargin: Boolean) {
        binding.scrollable.post {
            val params = binding.scrollable.layoutParams as LinearLayout.LayoutParams
            // 动态计算底部栏高度（处理测量/布局阶段高度为0的情况）
            val bottomBarHeight = binding.layoutSelectAction.root.run {
                maxOf(height, measuredHeight)
            }
            // 只有在需要底边距且视图可见时才设置底部边距
            val newBottomMargin = if (shouldApplyBottomMargin && binding.layoutSelectAction.root.visibility == View.VISIBLE) {
                bottomBarHeight
            } else {
                0
            }

            // Params are reassigned only when the margin changes, which avoids a relayout on every
            // selection update.
            if (params.bottomMargin != newBottomMargin) {
                params.setMargins(0, 0, 0, newBottomMargin)
                binding.scrollable.layoutParams = params
            }
        }
    }

    /**
     * Treats TabLayout's first child as the tab strip and does nothing if it is not a
     * LinearLayout. Every tab but the last gets gapDp in px as its end margin, e.g. three tabs get
     * gap, gap, 0.
     */
    private fun applyTabSpacing(tabLayout: TabLayout, gapDp: Int) {
        tabLayout.post {
            val tabStrip = tabLayout.getChildAt(0) as? LinearLayout ?: return@post
            val spacingPx = DisplayUtils.dip2px(this, gapDp)
            for (i in 0 until tabStrip.childCount) {
                val child = tabStrip.getChildAt(i)
                val params = child.layoutParams as? ViewGroup.MarginLayoutParams ?: continue
                params.marginEnd = if (i == tabStrip.childCount - 1) 0 else spacingPx
                child.layoutParams = params
            }
            tabStrip.requestLayout()
        }
    }

    /**
     * Walks each tab view and bolds every TextView inside it, keeping the current typeface family.
     */
    private fun applyTabBold(tabLayout: TabLayout) {
        tabLayout.post {
            val tabStrip = tabLayout.getChildAt(0) as? LinearLayout ?: return@post
            for (i in 0 until tabStrip.childCount) {
                applyBoldRecursively(tabStrip.getChildAt(i))
            }
        }
    }

    private fun applyBoldRecursively(view: View) {
        when (view) {
            is TextView -> {
                view.setTypeface(view.typeface, Typeface.BOLD)
            }
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    applyBoldRecursively(view.getChildAt(i))
                }
            }
        }
    }

    /**
     * Sticky and delivered on the main thread; only MINE_GOVIP is handled, and it opens the VIP
     * screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(code: FufeiCommonEventMessage<Any>) {
        when (code.code) {
            FufeiCommonEventbusCode.MINE_GOVIP -> {
                StartActivityUtils.startActivity(this, UserVipActivity::class.java, "settings")
            }
        }
    }

    /**
     * 监听返回按钮
     * 按两次返回键退出
     */
    override fun onBackPressed() {
        // The first press arms isExit and a 2000 ms timer that disarms it. A second press within
        // that window finishes SplashActivity and this activity, then ends the process 200 ms
        // later.
        if (!isExit) {
            isExit = true
            Toast.makeText(this, R.string.str_exit_next_pressed, Toast.LENGTH_SHORT).show()
            Handler().postDelayed({ isExit = false }, 2000)
        } else {
            Handler().postDelayed({
                System.exit(0)
            }, 200)
            AppManager.getAppManager(). finishActivity(SplashActivity::class.java)
            finish()
        }
    }

}
