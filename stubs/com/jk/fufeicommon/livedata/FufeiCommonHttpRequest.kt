// A stand-in for the payment/login SDK com.jk.fufeicommon: its config and login requests. There is
// no server: the config turns the app's paywall on, and the login answer is whether a token is
// stored. Nothing can fail here, so errorEvent (failures, by method name) receives nothing.
package com.jk.fufeicommon.livedata

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.jk.fufeicommon.utils.FufeiCommonDataUtil

class FufeiCommonHttpRequest : ViewModel() {
    val configData = MutableLiveData<String>()
    val checkLoginData = MutableLiveData<Boolean>()
    val errorEvent = MutableLiveData<ErrorEvent>()

    class ErrorEvent(val methodName: String, val error: String)

    fun getConfig(context: Context) {
        configData.postValue(JsonObject().apply { addProperty("vip", true) }.toString())
    }

    fun checkLogin(context: Context) {
        checkLoginData.postValue(FufeiCommonDataUtil.getJWT(context).isNotEmpty())
    }
}
