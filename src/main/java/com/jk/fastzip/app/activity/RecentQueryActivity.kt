/*
 * Lists the files recorded in the last five days, grouped by day, and lets the user pick some of
 * them and compress them. loadData syncs and queries the repository on a worker thread, then hands
 * the records to renderList, which builds date headers and record rows. Every selection change
 * edits selectedMap and calls renderList again on currentRecords, which also refreshes the count
 * and the select-all control. Compressing builds a dialog config from the picked records and
 * passes through VipManager. It then runs ImgZipProcessor on a worker thread, saves the output as
 * compress records and flags MainActivity before finishing.
 */
package com.jk.fastzip.app.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.jk.fastzip.app.R
import com.jk.fastzip.app.adapter.RecentRecordAdapter
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.bean.FileType
import com.jk.fastzip.app.bean.RecentListItem
import com.jk.fastzip.app.databinding.ActivityRecentlyBinding
import com.jk.fastzip.app.db.RecordRepository
import com.jk.fastzip.app.db.entity.RecordEntity
import com.jk.fastzip.app.dialog.FileZipDialog
import com.jk.fastzip.app.utils.FileQueryHelper
import com.jk.fastzip.app.utils.ImgZipProcessor
import com.jk.fastzip.app.utils.VipManager
import com.braredor.common.Constant
import com.braredor.common.activity.BaseActivity
import com.braredor.common.utils.StartActivityUtils
import com.braredor.common.utils.ToastUtils
import com.braredor.common.utils.UiUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread

class RecentQueryActivity : BaseActivity<ActivityRecentlyBinding>(ActivityRecentlyBinding::inflate) {

    /**
     * A tap toggles the record's selection, while a long press opens its detail screen instead.
     */
    private val adapter = RecentRecordAdapter(
        onRecordClick = ::toggleSelection,
        onRecordLongClick = ::openRecordDetail
    )

    /**
     * This is the last rendered list with directories removed, and select-all and re-renders work
     * from it rather than from the repository.
     */
    private var currentRecords: List<RecordEntity> = emptyList()
    /**
     * The map is keyed by selectionKey, and its insertion order sets the order of the compressed
     * items and so which one becomes sampleFile.
     */
    private val selectedMap = linkedMapOf<String, RecordEntity>()

    override fun initView() {
        binding.titleLayout.tvTitle.text = "最近文件"
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // This runs before any data arrives, so the count starts at zero and select-all shows as
        // unselected.
        renderSelectionUi()
    }

    override fun initData() {
        loadData()
    }

    override fun initListener() {
        binding.titleLayout.ivBack.setOnClickListener { finish() }
        binding.tvSelectAll.setOnClickListener { toggleSelectAll() }
        binding.ctZip.setOnClickListener { openCompressDialog(FileZipDialog.CompressMode.ARCHIVE) }
    }

    private fun loadData() {
        hideEmptyState()
        showLoadingDialog()
        // The sync and query run off the main thread, and their result is posted back because
        // views may only be changed on the UI thread.
        thread(name = "recent-record-loader") {
            val result = runCatching {
                RecordRepository.syncAll()
                RecordRepository.queryRecentRecords(days = 5)
            }
            runOnUiThread {
                hideLoadingDialog()
                result.onSuccess { records -> renderList(records) }
                // A failure shows the same empty state as having no records, with no message.
                result.onFailure { renderList(emptyList()) }
            }
        }
    }

    private fun renderList(records: List<RecordEntity>) {
        currentRecords = records
            .filterNot { it.isDirectory }
        // This drops selections whose record is no longer listed, such as after a reload, so the
        // count and the compression cover only visible files.
        selectedMap.entries.removeAll { entry -> currentRecords.none { selectionKey(it) == entry.key } }

        // The linked map keeps first-seen date order and gathers every record of a day into one
        // group, even when they are not adjacent; dates A, B, A give A with two rows, then B with
        // one.
        val groups = linkedMapOf<String, MutableList<RecordEntity>>()
        currentRecords.forEach { record ->
            val date = formatGroupDate(record.updatedAt)
            groups.getOrPut(date) { mutableListOf() }.add(record)
        }

        val items = mutableListOf<RecentListItem>()
        groups.forEach { (date, list) ->
            items.add(RecentListItem.Header(date))
            list.forEach { record ->
                items.add(RecentListItem.Record(record, selectedMap.containsKey(selectionKey(record))))
            }
        }

        adapter.submit(items)
        // An empty result hides both the list and the bottom bar with the compress button.
        binding.recyclerView.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        binding.bottomLayout.visibility = if (items.isNotEmpty()) View.VISIBLE else View.GONE
        if (items.isEmpty()) showEmptyState("最近五天暂无记录") else hideEmptyState()
        renderSelectionUi()
    }

    private fun toggleSelection(record: RecordEntity) {
        val key = selectionKey(record)
        if (selectedMap.containsKey(key)) {
            selectedMap.remove(key)
        } else {
            selectedMap[key] = record
        }
        // All rows are rebuilt for a single toggle so that checkmarks, the count and the
        // select-all state stay in step.
        renderList(currentRecords)
    }

    private fun toggleSelectAll() {
        if (currentRecords.isEmpty()) return
        // If every record is already selected, all are cleared; otherwise all are added, so a
        // partial selection becomes a full one.
        val allSelected = currentRecords.all { selectedMap.containsKey(selectionKey(it)) }
        if (allSelected) {
            currentRecords.forEach { selectedMap.remove(selectionKey(it)) }
        } else {
            currentRecords.forEach { selectedMap[selectionKey(it)] = it }
        }
        renderList(currentRecords)
    }

    private fun openCompressDialog(mode: FileZipDialog.CompressMode) {
        if (selectedMap.isEmpty()) {
            ToastUtils.toast(this, getString(R.string.str_select_file))
            return
        }

        // A record whose size is null counts as 0 in the total size.
        val selectedItems = selectedMap.values.map(::toFileItem)
        val config = FileZipDialog.Config(
            type = resolveCompressType(selectedItems),
            mode = mode,
            sampleFile = selectedItems.firstOrNull(),
            selectedCount = selectedItems.size,
            totalSizeBytes = selectedItems.sumOf { it.sizeBytes ?: 0L }
        )
        val dialog = FileZipDialog(this, config)
        dialog.setOnItemClickListener(object : FileZipDialog.OnItemClickListener {
            override fun onConfirm(result: FileZipDialog.Result) {
                runCompress(selectedItems, result)
            }
        })
        dialog.show()
    }

    private fun runCompress(selectedItems: List<FileItem>, result: FileZipDialog.Result) {
        // The block runs only when VipManager lets the operation through.
        VipManager.interceptOperation(this, fatherNode = "main_pay") {
            showLoadingDialog(getString(com.braredor.common.R.string.common_loading))
            thread(name = "recent-zip-runner") {
                // compress returns a Result, and it is unwrapped on the UI thread below.
                val zipResult = ImgZipProcessor.compress(selectedItems, result)
                runOnUiThread {
                    hideLoadingDialog()
                    zipResult.onSuccess {
                        // The operation is marked as used only after a successful compression, so
                        // failures are not counted.
                        VipManager.markOperationUsed(this@RecentQueryActivity)
                        // The password is stored only in archive mode, and other modes save an
                        // empty string.
                        RecordRepository.saveRecords(
                            files = it.outputFiles,
                            recordType = RecordRepository.RecordType.COMPRESS,
                            password = if (result.mode == FileZipDialog.CompressMode.ARCHIVE) result.password else ""
                        )
                        RecordRepository.syncDirectory(recordType = RecordRepository.RecordType.COMPRESS)
                        // These requests are flags for MainActivity to act on, and the screen then
                        // closes.
                        MainActivity.requestShowNewestCompressAnimation()
                        MainActivity.requestOpenRecordTab(RecordRepository.RecordType.COMPRESS)
                        finish()
                    }
                    zipResult.onFailure {
                        ToastUtils.toast(this@RecentQueryActivity, it.message ?: "压缩失败")
                    }
                }
            }
        }
    }

    private fun renderSelectionUi() {
        binding.tvSelectSize.text = String.format(getString(R.string.str_select_size), selectedMap.size)
        // An empty list never counts as all selected, even though all() returns true for an empty
        // collection.
        val allSelected = currentRecords.isNotEmpty() && currentRecords.all { selectedMap.containsKey(selectionKey(it)) }
        if (allSelected) {
            UiUtils.setRightImg(this, binding.tvSelectAll, R.mipmap.ic_select_all)
        } else {
            UiUtils.setRightImg(this, binding.tvSelectAll, R.mipmap.ic_unselect_all)
        }
        binding.tvSelectAll.text = if (allSelected) getString(R.string.str_cancel_select_all) else getString(R.string.str_select_all)
        binding.tvSelectAll.isSelected = allSelected
    }

    private fun openRecordDetail(record: RecordEntity) {
        // A record type value that matches no entry falls back to COMPRESS.
        val type = RecordRepository.RecordType.entries.firstOrNull { it.value == record.recordType }
            ?: RecordRepository.RecordType.COMPRESS
        val bundle = Bundle()
        bundle.putString(Constant.RECORD_TITLE, record.fileName)
        bundle.putString(Constant.RECORD_PATH, record.filePath)
        // This is always false because renderList filters out directories.
        bundle.putBoolean(Constant.RECORD_IS_DIR, false)
        bundle.putString(Constant.FILE_TYPE, type.value)
        bundle.putString(Constant.FILE_SOURCE, RecordRepository.MediaFilter.ALL.value)
        StartActivityUtils.startActivity(this@RecentQueryActivity, RecordDetailActivity::class.java, bundle, "")
    }

    private fun formatGroupDate(timeMs: Long): String {
        // The default time zone and locale decide where one day's group ends, for example a record
        // near midnight UTC may fall on a different date.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(timeMs))
    }

    // A blank path falls back to a key built from name, time and size
    private fun selectionKey(record: RecordEntity): String {
        // For example, a blank path with name a.jpg, time 1000 and size 20 gives the key
        // a.jpg_1000_20.
        return record.filePath!!.takeIf { it.isNotBlank() } ?: "${record.fileName}_${record.updatedAt}_${record.sizeBytes}"
    }

    private fun toFileItem(record: RecordEntity): FileItem {
        return FileItem(
            name = record.fileName,
            fullPath = record.filePath,
            relativePath = record.parentPath,
            sizeBytes = record.sizeBytes,
            createdAtMs = record.updatedAt,
            extension = record.extension,
            currentType = when (record.mediaType) {
                // Media type strings map to FileType values, and any unmatched value becomes
                // OTHER.
                RecordRepository.MediaFilter.IMAGE.value -> FileType.IMAGE
                RecordRepository.MediaFilter.VIDEO.value -> FileType.VIDEO
                RecordRepository.MediaFilter.AUDIO.value -> FileType.AUDIO
                RecordRepository.MediaFilter.ZIP.value -> FileType.ZIP
                else -> FileType.OTHER
            },
            isCheck = true
        )
    }

    private fun resolveCompressType(items: List<FileItem>): FileQueryHelper.TypeTab {
        return when {
            // Any image makes the whole batch IMAGE; otherwise the first type that
            // typeFromFileItem recognises is used, or ZIP when none is recognised.
            items.any { FileQueryHelper.typeFromFileItem(it) == FileQueryHelper.TypeTab.IMAGE } -> FileQueryHelper.TypeTab.IMAGE
            else -> items.firstNotNullOfOrNull { FileQueryHelper.typeFromFileItem(it) } ?: FileQueryHelper.TypeTab.ZIP
        }
    }
}
