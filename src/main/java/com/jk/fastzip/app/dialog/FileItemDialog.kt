/*
 * Bottom sheet of actions for one record entry: rename, show the path, share, or delete the file
 * or folder at item.fullPath. Its layout has three panels (the action list, a rename form and a
 * path view), and the listeners switch which one is visible. Rename, share and delete each first
 * recheck that the path still exists. After a change on disk, or on finding the file gone, the
 * sheet closes and onChanged runs so the caller can reload.
 */
package com.jk.fastzip.app.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.jk.fastzip.app.bean.RecordGroupItem
import com.jk.fastzip.app.databinding.DialogFileItemBinding
import com.jk.fastzip.app.utils.VipManager
import com.braredor.common.R
import com.braredor.common.dialog.CommonDialog
import com.braredor.common.utils.DisplayUtils
import com.braredor.common.utils.ToastUtils
import java.io.File
import java.util.Locale

class FileItemDialog(
    private val dialogContext: Context,
    private val item: RecordGroupItem,
    private val onChanged: () -> Unit = {}
) : Dialog(dialogContext, R.style.BottomDialogStyle) {

    // Inflated on first access, which is the setContentView call in init, so every later access
    // reuses the same views.
    private val viewBinding by lazy {
        DialogFileItemBinding.inflate(layoutInflater)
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
        viewBinding.etFilename.setText(defaultEditableName())
        // Puts the cursor after the prefilled name so typing appends to it.
        viewBinding.etFilename.setSelection(viewBinding.etFilename.text.length)
        viewBinding.tvPath.text = item.fullPath
    }

    private fun bindListeners() {
        viewBinding.tvResetName.setOnClickListener {
            viewBinding.llRootLayout.visibility = android.view.View.GONE
            viewBinding.llResetNameLayout.visibility = android.view.View.VISIBLE
            viewBinding.etFilename.requestFocus()
        }

        viewBinding.tvFilePath.setOnClickListener {
            viewBinding.llRootLayout.visibility = android.view.View.GONE
            viewBinding.llFilePathLayout.visibility = android.view.View.VISIBLE
        }

        viewBinding.tvShare.setOnClickListener {
            // The share runs only through the VIP gate's callback, but the sheet is dismissed
            // right after the gate is called, without waiting for that callback.
            VipManager.interceptOperation(dialogContext, "") {
                shareItem()
            }
            dismiss()
        }

        viewBinding.tvDelete.setOnClickListener {
            confirmDelete()
        }

        viewBinding.tvCancel.setOnClickListener {
            // When the action list is showing there is nothing to step back from, so cancel closes
            // the sheet. From the rename or path panel it returns to the action list instead.
            if (viewBinding.llRootLayout.visibility == android.view.View.VISIBLE) {
                dismiss()
            } else {
                showRootLayout()
            }
        }

        viewBinding.tvSure.setOnClickListener {
            renameItem()
        }
    }

    private fun showRootLayout() {
        viewBinding.llRootLayout.visibility = android.view.View.VISIBLE
        viewBinding.llResetNameLayout.visibility = android.view.View.GONE
        viewBinding.llFilePathLayout.visibility = android.view.View.GONE
    }

    // Files that have an extension are prefilled without it, and buildTargetName adds it back:
    // report.pdf shows report. Folders and files without an extension show item.name unchanged.
    private fun defaultEditableName(): String {
        val file = File(item.fullPath)
        return if (file.isFile && file.extension.isNotBlank()) {
            file.nameWithoutExtension
        } else {
            item.name
        }
    }

    // Checks run in order: the file exists, the input is not blank, it has no separators, the name
    // changed, and the target is free. Every failure except a missing file leaves the sheet open
    // for another try.
    private fun renameItem() {
        val file = File(item.fullPath)
        if (!file.exists()) {
            ToastUtils.toast(dialogContext, "文件不存在")
            dismiss()
            onChanged()
            return
        }

        val inputName = viewBinding.etFilename.text?.toString()?.trim().orEmpty()
        if (inputName.isBlank()) {
            ToastUtils.toast(dialogContext, "请输入名称")
            return
        }
        if (inputName.contains('/') || inputName.contains('\\')) {
            ToastUtils.toast(dialogContext, "名称不能包含路径字符")
            return
        }

        val targetName = buildTargetName(file, inputName)
        // An unchanged name closes the sheet without touching the disk or calling onChanged.
        if (targetName == file.name) {
            dismiss()
            return
        }

        val targetFile = File(file.parentFile, targetName)
        if (targetFile.exists()) {
            ToastUtils.toast(dialogContext, "目标名称已存在")
            return
        }

        // renameTo reports failure by returning false rather than throwing, so that case only
        // shows a toast.
        if (file.renameTo(targetFile)) {
            ToastUtils.toast(dialogContext, "修改成功")
            dismiss()
            onChanged()
        } else {
            ToastUtils.toast(dialogContext, "修改失败")
        }
    }

    // Folders take the input as typed. A file with an extension keeps it unless the input already
    // contains a dot: for report.pdf, summary becomes summary.pdf, while summary.txt and v1.2 stay
    // as typed.
    private fun buildTargetName(sourceFile: File, inputName: String): String {
        if (sourceFile.isDirectory) {
            return inputName
        }
        val extension = sourceFile.extension.takeIf(String::isNotBlank) ?: return inputName
        return if (inputName.contains('.')) inputName else "$inputName.$extension"
    }

    private fun shareItem() {
        val file = File(item.fullPath)
        if (!file.exists()) {
            ToastUtils.toast(dialogContext, "文件不存在")
            dismiss()
            onChanged()
            return
        }
        if (file.isDirectory) {
            ToastUtils.toast(dialogContext, "暂不支持分享文件夹")
            return
        }

        // getUriForFile throws when the authority is not declared or the file is outside its
        // configured paths. runCatching turns that into null and a toast.
        val fileUri: Uri = runCatching {
            FileProvider.getUriForFile(
                dialogContext,
                "${dialogContext.packageName}.fileProvider",
                file
            )
        }.getOrNull() ?: run {
            ToastUtils.toast(dialogContext, "分享文件失败")
            return
        }

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = resolveMimeType(file, fileUri)
            putExtra(Intent.EXTRA_STREAM, fileUri)
            // The URI goes into both EXTRA_STREAM and clipData, so the read grant from
            // FLAG_GRANT_READ_URI_PERMISSION reaches the receiving app.
            clipData = ClipData.newUri(dialogContext.contentResolver, file.name, fileUri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        runCatching {
            // NEW_TASK lets startActivity work when dialogContext is not an Activity. The sheet
            // closes only if the chooser launched, and a missing handler gets its own message.
            Intent.createChooser(shareIntent, dialogContext.getString(com.jk.fastzip.app.R.string.app_name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .apply {
                    dialogContext.startActivity(this)
                }
        }.onSuccess {
            dismiss()
        }.onFailure { error ->
            if (error is ActivityNotFoundException) {
                ToastUtils.toast(dialogContext, "未找到可分享的应用")
            } else {
                ToastUtils.toast(dialogContext, "分享失败")
            }
        }
    }

    private fun resolveMimeType(file: File, uri: Uri): String {
        return dialogContext.contentResolver.getType(uri)
            ?.takeIf { it.isNotBlank() }
            ?: file.extension.lowercase(Locale.ROOT).takeIf { it.isNotBlank() }?.let { extension ->
                MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension)
                    ?.takeIf { it.isNotBlank() }
            }
            ?: "*/*"
    }

    private fun confirmDelete() {
        CommonDialog(dialogContext, "确认删除该文件吗？") { _, isConfirm ->
            if (isConfirm) {
                deleteItem()
            }
        }.show()
    }

    private fun deleteItem() {
        val file = File(item.fullPath)
        if (!file.exists()) {
            ToastUtils.toast(dialogContext, "文件不存在")
            dismiss()
            onChanged()
            return
        }

        // deleteRecursively continues past entries it cannot remove and then returns false, so a
        // failed folder delete may already have removed part of its contents.
        val deleted = if (file.isDirectory) {
            file.deleteRecursively()
        } else {
            file.delete()
        }

        if (deleted) {
            ToastUtils.toast(dialogContext, "删除成功")
            dismiss()
            onChanged()
        } else {
            ToastUtils.toast(dialogContext, "删除失败")
        }
    }

    // Spans the full screen width at the bottom. ADJUST_RESIZE shrinks the window so the keyboard
    // does not cover the rename field.
    private fun configureWindow() {
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val params = attributes
            params.width = DisplayUtils.getScreenWidth(dialogContext)
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = android.view.Gravity.BOTTOM
            attributes = params
        }
        // Immersive: hide the navigation bar and lay out behind the system bars
        window?.decorView?.systemUiVisibility = android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
