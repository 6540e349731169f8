/*
 * Centered tip dialog with a close button, which can also be dismissed by back or by a touch
 * outside. Its window is narrowed by the value DisplayUtils.dip2px gives for 120, which leaves a
 * margin on both sides of the screen.
 */
package com.jk.fastzip.app.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import com.jk.fastzip.app.databinding.DialogFileTipsBinding
import com.braredor.common.R
import com.braredor.common.utils.DisplayUtils

class FileTipsDialog(private val dialogContext: Context) : Dialog(dialogContext, R.style.BottomDialogStyle) {

    private val viewBinding by lazy {
        DialogFileTipsBinding.inflate(layoutInflater)
    }

    init {
        setContentView(viewBinding.root)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        configureWindow()
        bindListeners()
        initData()
    }

    private fun configureWindow() {
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val params = attributes
            params.width = DisplayUtils.getScreenWidth(dialogContext) - DisplayUtils.dip2px(
                dialogContext,
                120f
            )
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            attributes = params
        }
    }

    private fun bindListeners() {
        viewBinding.ivClose.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Called last in init but sets nothing, so the dialog shows only what the inflated layout
     * holds.
     */
    private fun initData() {

    }
}
