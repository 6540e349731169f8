// A stand-in for the payment/login SDK com.jk.fufeicommon: JSON parsing with Gson.
package com.jk.fufeicommon.utils

import com.google.gson.Gson

object FufeiCommonGsonUtils {
    fun <T> fromJson(json: String, classOfT: Class<T>): T? = Gson().fromJson(json, classOfT)
}
