// A stand-in for the payment/login SDK com.jk.fufeicommon: its store of the login token, the user
// fields and the VIP flag (SharedPreferences).
package com.jk.fufeicommon.utils

import android.content.Context
import android.content.SharedPreferences

object FufeiCommonDataUtil {

    fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences("pay_login_sdk", Context.MODE_PRIVATE)

    private fun save(context: Context, key: String, value: String) =
        preferences(context).edit().putString(key, value).apply()

    fun getJWT(context: Context): String = preferences(context).getString("jwt", "") ?: ""

    fun saveJWT(context: Context, jwt: String) = save(context, "jwt", jwt)

    fun saveUserName(context: Context, value: String) = save(context, "user_name", value)

    fun saveUserId(context: Context, value: String) = save(context, "user_id", value)

    fun saveUserAvatar(context: Context, value: String) = save(context, "user_avatar", value)

    fun saveUserVIPEndDate(context: Context, value: String) = save(context, "user_vip_end_date", value)

    fun saveUserVipTypeName(context: Context, value: String) = save(context, "user_vip_type_name", value)

    fun saveUserVipType(context: Context, value: Int) =
        preferences(context).edit().putInt("user_vip_type", value).apply()

    /** False unless setIsVip stored true; billing is not rebuilt, so nothing here stores true. */
    fun isVip(context: Context): Boolean = preferences(context).getBoolean("is_vip", false)

    fun setIsVip(context: Context, isVip: Boolean) =
        preferences(context).edit().putBoolean("is_vip", isVip).apply()

    fun saveHuaweiIsEnvReady(context: Context, value: Int) =
        preferences(context).edit().putInt("huawei_env_ready", value).apply()

    /** The guide pay page shows at start (while the app's own paywall check also says so). */
    fun getTimeLimitIndexPay(context: Context): Boolean = true
}
