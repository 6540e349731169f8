// A stand-in for the analytics SDK com.app.statistics: logs what it is given.
package com.app.statistics

import android.app.Application
import android.content.Context
import android.util.Log

object AppStatistics {
    private const val TAG = "AppStatistics"

    @JvmStatic
    fun init(application: Application, soft: String?, channel: String?, isDebug: Boolean, appId: String?) {
        Log.i(TAG, "init ${application.packageName} soft=$soft channel=$channel debug=$isDebug appId=$appId")
    }

    @JvmStatic
    fun statistics(context: Context?, fatherNode: String, childNode: String) {
        Log.i(TAG, "event $fatherNode / $childNode")
    }
}
