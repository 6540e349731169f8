// A stand-in for the payment/login SDK com.jk.fufeicommon: codes of its EventBus events.
package com.jk.fufeicommon.event

object FufeiCommonEventbusCode {
    const val LOGIN_SUCCESS = 1
    const val PAY_SUCCESS = 2
    const val MINE_GOVIP = 3
    const val LOGIN_OVERDUE = 4
}
