/*
 * Background check that refreshes or clears the stored login. If a JWT is saved, it calls the
 * login-check API. On code 200 it stores the returned JWT; on 403 it posts a login-expired event
 * and resets the saved user fields. doWork returns success on every path, whether there is no
 * token, a 200, a 403, another code or a failure.
 */
package com.jk.fufeicommon.work

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.jk.fufeicommon.bean.FufeiCommonCheckLoginBean
import com.jk.fufeicommon.event.FufeiCommonEventBusUtils
import com.jk.fufeicommon.event.FufeiCommonEventMessage
import com.jk.fufeicommon.event.FufeiCommonEventbusCode
import com.jk.fufeicommon.interfaces.FufeiCommonHttpCallback
import com.jk.fufeicommon.utils.FufeiCommonApiUtil
import com.jk.fufeicommon.utils.FufeiCommonDataUtil
import com.jk.fufeicommon.utils.FufeiCommonGsonUtils

class FufeiCommonCheckLoginWork(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * Holds the worker's context so the callback can read and write stored user data.
     */
    private var mContext = context


    override fun doWork(): Result {
         if (FufeiCommonDataUtil.getJWT(mContext).isNotEmpty()) {
             FufeiCommonApiUtil.apiCheckLogin(mContext,object : FufeiCommonHttpCallback {
                 override fun success(json: String) {
                     val bean = FufeiCommonGsonUtils.fromJson(json, FufeiCommonCheckLoginBean::class.java)
                     // Both branches need a non-null data object; a 403 reply without data leaves
                     // the stored login untouched, as does any code other than 200 or 403.
                     if (bean?.data != null) {
                         if (bean.code == 200) {
                             FufeiCommonDataUtil.saveJWT(mContext, bean.data!!.jwt)
                         } else if (bean.code == 403) {//过期了
                             FufeiCommonEventBusUtils.post(FufeiCommonEventMessage(
                                 FufeiCommonEventbusCode.LOGIN_OVERDUE, null))
                             // User name, id, avatar, VIP end date and type name are reset to
                             // empty text, VIP type to 0 and the VIP flag to false.
                             FufeiCommonDataUtil.saveJWT(mContext,"");
                             FufeiCommonDataUtil.saveUserName(mContext,"");
                             FufeiCommonDataUtil.saveUserId(mContext,"");
                             FufeiCommonDataUtil.saveUserAvatar(mContext,"");
                             FufeiCommonDataUtil.saveUserVIPEndDate(mContext,"")
                             FufeiCommonDataUtil.saveUserVipTypeName(mContext,"")
                             FufeiCommonDataUtil.saveUserVipType(mContext,0)
                             FufeiCommonDataUtil.setIsVip(mContext,false)
                         }
                     }
                 }

                 // A failed request changes nothing and still ends in Result.success.
                 override fun fail(error: String) {

                 }
             })
        }
        return Result.success()
    }
}
