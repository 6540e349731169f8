// A stand-in for the payment/login SDK com.jk.fufeicommon: a VIP plan offered by the pay view.
package com.jk.fufeicommon.bean

class FufeiCommonPlanBean {
    data class PlanData(val name: String, val price: String)
}
