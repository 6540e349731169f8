// A stand-in for the payment/login SDK com.jk.fufeicommon: its login dialog, here the same plain
// login screen as FufeiCommonLoginActivity.
package com.jk.fufeicommon.dialog

import android.app.Activity
import com.jk.fufeicommon.activity.FufeiCommonLoginActivity

object FufeiCommonLoginDialog {
    fun launchActivity(activity: Activity, fatherNode: String) {
        FufeiCommonLoginActivity.launchActivity(activity, fatherNode)
    }
}
