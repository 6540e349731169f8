// A stand-in for the payment/login SDK com.jk.fufeicommon: answer of one of its requests.
package com.jk.fufeicommon.interfaces

interface FufeiCommonHttpCallback {
    fun success(json: String)
    fun fail(error: String)
}
