package com.jk.fastzip.app

import androidx.work.Configuration

import com.app.statistics.AppStatistics
import com.jk.fastzip.app.db.RecordRepository
import com.jk.fufeicommon.utils.FufeiCommonUtil
import com.braredor.common.BaseCommonApplication
import com.braredor.common.Constant
import com.braredor.common.utils.AppKitUtil
import com.braredor.common.utils.SpUtil
import com.braredor.common.utils.ViewUtils
import com.umeng.commonsdk.UMConfigure

class FileApplication : BaseCommonApplication(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // Assigned before the SDK calls below, so instance is already non-null while they run.
        instance = this
        RecordRepository.init(this)

        UMConfigure.preInit(
            this,
            AppKitUtil.getAppMetaData(this, "UMENG_APPKEY"),
            null
        )
        FufeiCommonUtil.init(this, false)
        // Full analytics setup runs only when this stored flag is true. Otherwise only
        // UMConfigure.preInit has run by the end of onCreate.
        val isAgreeUserAgreement = SpUtil.getBoolean(this, Constant.SP_IS_AGREE_USER_AGREEMENT)
        if (isAgreeUserAgreement) {
            initialize()
        }
    }


    fun initialize() {
        UMConfigure.init(
            this, UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        AppStatistics.init(
            this,
            AppKitUtil.getAppMetaData(this, "SOFT"),
            ViewUtils.getAppMetaData(this),
            false,
            AppKitUtil.getAppMetaDataValue(this, "APP_ID").toString()
        )
    }


    // WorkManager starts on demand from here: library manifests (with its start-up provider) are not merged.
    // The default process is named here, as hosts without a process name in the application info (Robolectric)
    // would otherwise count this process as a secondary one and run no work.
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setDefaultProcessName(packageName).build()

    companion object {
        var instance: FileApplication? = null
    }
}
