/*
 * Holds the node names used when recording events, and forwards each parent and child node pair to
 * AppStatistics with the application instance as context.
 */
package com.jk.fastzip.app.utils

import com.app.statistics.AppStatistics
import com.jk.fastzip.app.FileApplication

object StatisticsManager {

    /**主界面**/
    /**主列表**/
    const val MAIN_NODE = "main"
    /**
     * These values are the strings actually reported, so renaming a constant changes nothing
     * recorded, but editing its value changes the reported node name.
     */
    const val SETTINGS_NODE = "settings"

    /**分类**/

    /**文件压缩**/
    const val FILE_ZIP = "file_ex"
    /**文件解压**/
    const val FILE_UNZIP = "file_co"

    /**图片**/
    const val IMAGE = "pic"
    /**视频**/
    const val VIDEO = "vedio"
    /**音频**/
    const val AUDIO = "audio"
    /**文档**/
    const val APP_FILE = "app_file"
    /**应用**/
    const val APPLICATION_NODE = "application"
    /**QQ文件**/
    const val QQ = "qq"
    /**微信文件**/
    const val WECHAT = "vx"

    const val CLOUD = "cloud"

    /**
     * 会员中心
     * **/
    /**会员中心入口**/
    const val MAIN_PAY_NODE = "main_pay"
    /**弹窗会员**/
    const val RENEW_NODE = "renew"
    const val MAIN_PAY_DIALOG_NODE = "main_pay_dialog"
    const val MAIN_PAY_LOGIN_NODE = "main_pay_login"
    const val FUNCTION_PAY_LOGIN_NODE = "function_pay_login"
    const val GUIDE_PAY_NODE = "guide_pay"
    const val GUIDE_PAY_DIALOG_NODE = "guide_pay_dialog"
    const val GUIDE_PAY_LOGIN_NODE = "guide_pay_login"

    /**
     * 记录事件
     */
    fun statistics(fatherNode:String,childNode:String){
        // Both nodes are passed through unchanged, with no check that they are among the constants
        // above.
        AppStatistics.statistics(FileApplication.instance,fatherNode,childNode)
    }

}
