// A stand-in for the payment/login SDK com.jk.fufeicommon: its pay view, listing the VIP plans with
// a pay button and a login link. Billing is not rebuilt (see VipBaseActivity.pay).
package com.jk.fufeicommon.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.jk.fufeicommon.bean.FufeiCommonPlanBean

class FufeiCommonPayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val plans = listOf(
        FufeiCommonPlanBean.PlanData("月度会员", "¥18"),
        FufeiCommonPlanBean.PlanData("年度会员", "¥68"),
        FufeiCommonPlanBean.PlanData("永久会员", "¥98")
    )
    private var selected = 0
    private var callback: PayViewCallback? = null
    private var vipTypeCode = VipTypeCode.VIP

    init {
        orientation = VERTICAL
        bindPlans()
    }

    /** Shows the plans again with the first one selected, and reports it as the default. */
    fun bindPlans() {
        removeAllViews()
        selected = 0
        val padding = (12 * resources.displayMetrics.density).toInt()
        plans.forEachIndexed { index, plan ->
            addView(TextView(context).apply {
                text = "${plan.name}  ${plan.price}"
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    selected = index
                    showSelection()
                    callback?.clickItem(plan)
                }
            })
        }
        addView(Button(context).apply {
            text = if (vipTypeCode == VipTypeCode.GUIDE) "立即开通" else "立即支付"
            setOnClickListener { callback?.clickPayButton(plans[selected]) }
        })
        addView(TextView(context).apply {
            text = "登录"
            setPadding(padding, padding, padding, padding)
            setOnClickListener { callback?.login() }
        })
        showSelection()
        callback?.defaultItem(plans[selected])
    }

    private fun showSelection() {
        plans.indices.forEach { index ->
            getChildAt(index).setBackgroundColor(if (index == selected) Color.parseColor("#FFF1D6") else Color.TRANSPARENT)
        }
    }

    fun setVipTypeCode(vipTypeCode: VipTypeCode) {
        this.vipTypeCode = vipTypeCode
        bindPlans()
    }

    fun setPayViewCallback(callback: PayViewCallback) {
        this.callback = callback
        callback.defaultItem(plans[selected])
    }

    /** No discount offer in the stand-in: the caller may close at once. */
    fun checkShowDiscountsDialog(): Boolean = false

    fun release() {
    }

    enum class VipTypeCode { GUIDE, VIP }

    interface PayViewCallback {
        fun clickItem(item: FufeiCommonPlanBean.PlanData)
        fun defaultItem(item: FufeiCommonPlanBean.PlanData)
        fun clickPayButton(item: FufeiCommonPlanBean.PlanData)
        fun countdownEnd()
        fun finishActivity()
        fun login()
        fun getAgency(type: String)
    }
}
