// A stand-in for the payment/login SDK com.jk.fufeicommon: the user agreement and privacy consent
// dialog.
package com.jk.fufeicommon.dialog

import android.app.AlertDialog
import android.content.Context

class FufeiCommonXYDialog(private val context: Context) {
    private var callBack: XYDialogCallback? = null

    fun setCallBack(callBack: XYDialogCallback) {
        this.callBack = callBack
    }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle("用户协议与隐私政策")
            .setMessage("请阅读并同意《用户协议》和《隐私政策》后使用本应用。")
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ -> callBack?.yes() }
            .setNegativeButton("不同意") { _, _ -> callBack?.exit() }
            .show()
    }

    interface XYDialogCallback {
        fun yes()
        fun exit()
    }
}
