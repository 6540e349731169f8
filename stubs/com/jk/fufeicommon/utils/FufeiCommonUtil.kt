// A stand-in for the payment/login SDK com.jk.fufeicommon: its start-up.
package com.jk.fufeicommon.utils

import android.app.Activity
import android.app.Application
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.jk.fufeicommon.work.FufeiCommonCheckLoginWork

object FufeiCommonUtil {

    /** Schedules the background login check once (the work itself skips when no token is stored). */
    fun init(application: Application, isDebug: Boolean) {
        WorkManager.getInstance(application)
            .enqueue(OneTimeWorkRequest.from(FufeiCommonCheckLoginWork::class.java))
    }

    /** Binding a phone number is not rebuilt: nothing to check. */
    fun checkBindPhone(activity: Activity) {
    }
}
