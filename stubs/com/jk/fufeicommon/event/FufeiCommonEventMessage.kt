// A stand-in for the payment/login SDK com.jk.fufeicommon: the event it posts on EventBus.
package com.jk.fufeicommon.event

class FufeiCommonEventMessage<T>(val code: Int, val data: T?)
