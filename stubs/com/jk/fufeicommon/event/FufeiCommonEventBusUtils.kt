// A stand-in for the payment/login SDK com.jk.fufeicommon: posts on the default EventBus.
package com.jk.fufeicommon.event

import org.greenrobot.eventbus.EventBus

object FufeiCommonEventBusUtils {
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}
