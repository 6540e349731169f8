// A stand-in for the Umeng analytics SDK (com.umeng.commonsdk): logs what it is given.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    private const val TAG = "UMConfigure"

    @JvmStatic
    fun preInit(context: Context, appKey: String?, channel: String?) {
        Log.i(TAG, "preInit ${context.packageName} appKey=$appKey channel=$channel")
    }

    @JvmStatic
    fun init(context: Context, deviceType: Int, pushSecret: String?) {
        Log.i(TAG, "init ${context.packageName} deviceType=$deviceType pushSecret=$pushSecret")
    }
}
