// A stand-in for the payment/login SDK com.jk.fufeicommon: its sign-in server. Sign-in is not
// rebuilt: tokens are issued on this device and remembered in the SDK's preferences.
package com.jk.fufeicommon.utils

import android.content.Context
import com.google.gson.Gson
import com.jk.fufeicommon.bean.FufeiCommonCheckLoginBean
import com.jk.fufeicommon.interfaces.FufeiCommonHttpCallback
import java.util.UUID

object FufeiCommonApiUtil {
    private const val ISSUED_TOKENS = "issued_tokens"

    /** Issues a new token and remembers it as valid. */
    fun issueToken(context: Context): String {
        val token = "token-" + UUID.randomUUID()
        val preferences = FufeiCommonDataUtil.preferences(context)
        val issued = preferences.getStringSet(ISSUED_TOKENS, emptySet())!!.toMutableSet()
        issued += token
        preferences.edit().putStringSet(ISSUED_TOKENS, issued).apply()
        return token
    }

    /**
     * Code 200 with the same token for a stored token this stand-in issued, else 403 (expired) with
     * an empty token. Both answers carry data.
     */
    fun apiCheckLogin(context: Context, callback: FufeiCommonHttpCallback) {
        val jwt = FufeiCommonDataUtil.getJWT(context)
        val issued = FufeiCommonDataUtil.preferences(context).getStringSet(ISSUED_TOKENS, emptySet())!!
        val bean = FufeiCommonCheckLoginBean()
        bean.code = if (jwt in issued) 200 else 403
        bean.data = FufeiCommonCheckLoginBean.Data().apply { this.jwt = if (bean.code == 200) jwt else "" }
        callback.success(Gson().toJson(bean))
    }
}
