/*
 * Centered dialog that shows an archive's name, date, size and target folder, then extracts it on
 * a button press. The extraction passes a VIP gate and runs on a worker thread with the typed
 * password. It then posts its Result back to the main thread. There the button is restored, and
 * then either the unzip records are synced and the host screen is finished, or the error is shown
 * as a toast.
 */
package com.jk.fastzip.app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import com.jk.fastzip.app.activity.MainActivity
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.databinding.DialogFileUnzipBinding
import com.jk.fastzip.app.db.RecordRepository
import com.jk.fastzip.app.utils.FilePathManager
import com.jk.fastzip.app.utils.FileQueryHelper
import com.jk.fastzip.app.utils.UnzipProcessor
import com.jk.fastzip.app.utils.VipManager
import com.braredor.common.R
import com.braredor.common.utils.DisplayUtils
import com.braredor.common.utils.ToastUtils
import java.io.File
import kotlin.concurrent.thread

class FileUnzipDialog(
    private val dialogContext: Context,
    private val item: FileItem
) : Dialog(dialogContext, R.style.BottomDialogStyle) {

    private val viewBinding by lazy {
        DialogFileUnzipBinding.inflate(layoutInflater)
    }

    /**
     * Resolved once and reused, so the path shown in initData is the same folder that startUnzip
     * writes to.
     */
    private val outputDir: File by lazy {
        UnzipProcessor.resolveOutputDirectory(FilePathManager.getUnZipPath(), item.name)
    }

    init {
        setContentView(viewBinding.root)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        configureWindow()
        bindListeners()
        initData()
    }

    private fun initData() {
        viewBinding.tvFileName.text = item.name
        // Date and size are joined by two spaces, and an unknown sizeBytes shows a dash in place
        // of the size.
        viewBinding.tvFileInfo.text = listOf(
            FileQueryHelper.formatDateTime(item.createdAtMs),
            item.sizeBytes?.let(FileQueryHelper::formatBytes) ?: "-"
        ).joinToString("  ")
        viewBinding.tvUnzipPath.text = outputDir.absolutePath
    }

    private fun bindListeners() {
        viewBinding.ivClose.setOnClickListener {
            dismiss()
        }

        viewBinding.ctZip.setOnClickListener {
            startUnzip()
        }
    }

    private fun startUnzip() {
        VipManager.interceptOperation(dialogContext, "main_pay") {
            // Disabling the button before the worker starts keeps a second tap from launching a
            // parallel extraction into the same folder.
            viewBinding.ctZip.isEnabled = false
            viewBinding.ctZip.text = "解压中..."

            thread(name = "file-unzip-runner") {
                val password = viewBinding.etUnzipPassword.text?.toString()?.trim().orEmpty()
                val result = UnzipProcessor.unzip(item, outputDir, password)
                // The result is handled on the main thread because it touches views and shows
                // toasts. The main looper runs it even when the dialog was closed meanwhile.
                Handler(Looper.getMainLooper()).post {
                    // Restored on both outcomes, so a failed attempt can be retried, for example
                    // with another password.
                    viewBinding.ctZip.isEnabled = true
                    viewBinding.ctZip.text = "立即解压"

                    result.onSuccess {
                        // On success, in order: count the VIP use, rescan the unzip records, and
                        // queue the newest-record animation and the record tab for MainActivity.
                        // Then close the dialog and finish the host if dialogContext is an
                        // Activity.
                        VipManager.markOperationUsed(dialogContext)
                        RecordRepository.syncDirectory(RecordRepository.RecordType.UNZIP)
                        MainActivity.requestShowNewestRecordAnimation(RecordRepository.RecordType.UNZIP)
                        MainActivity.requestOpenRecordTab(RecordRepository.RecordType.UNZIP)
                        // A screen rebuilt meanwhile (such as on rotation) has already taken the
                        // dialog's window away, and dismissing it again would throw.
                        if ((dialogContext as? Activity)?.isDestroyed != true) dismiss()
                        (dialogContext as? Activity)?.finish()
                    }.onFailure { error ->
                        ToastUtils.toast(dialogContext, error.message ?: "解压失败")
                    }
                }
            }
        }
    }

    private fun configureWindow() {
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val params = attributes
            params.width = DisplayUtils.getScreenWidth(dialogContext) - DisplayUtils.dip2px(
                dialogContext,
                80f
            )
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            attributes = params
        }
    }
}
