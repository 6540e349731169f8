/*
 * Gates actions behind login and VIP status and offers a single free use when VIP gating is on.
 * The public entry points store the context, entry node and a resume callback in this singleton,
 * register it on the event bus, and then run the action at once or open the login or VIP purchase
 * screen. onReceiveEvent picks up the flow on LOGIN_SUCCESS or PAY_SUCCESS, runs the stored
 * callback and unregisters. The free use is recorded only in SharedPreferences by
 * markOperationUsed, which callers invoke themselves.
 */
package com.jk.fastzip.app.utils

import android.content.Context
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.jk.fastzip.app.R
import com.jk.fastzip.app.activity.UserVipActivity
import com.jk.fastzip.app.bean.ConfigBean
import com.jk.fufeicommon.activity.FufeiCommonLoginActivity
import com.jk.fufeicommon.event.FufeiCommonEventMessage
import com.jk.fufeicommon.event.FufeiCommonEventbusCode
import com.jk.fufeicommon.utils.FufeiCommonDataUtil
import com.braredor.common.dialog.CommonDialog
import com.braredor.common.event.EvenBusUtil
import com.braredor.common.utils.SpUtil
import com.braredor.common.utils.StartActivityUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object VipManager {
    /**
     * Held between opening a screen and the matching event; it must be an AppCompatActivity
     * because onReceiveEvent casts it.
     */
    private var context: Context? = null
    private var callBack: VipCallBack? = null
    /**
     * Never both set at once: setVipOperation clears this one and launchLoginForOperation clears
     * callBack, so onReceiveEvent can tell which flow is pending.
     */
    private var operationTrialCallBack: (() -> Unit)? = null
    private var fartherNode: String? = null

    /**
     * Its isVip() serves as the switch for VIP gating, not as the user's status.
     */
    var configBean = ConfigBean()

    fun isVip(context: Context): Boolean {
        return FufeiCommonDataUtil.isVip(context)
    }

    fun isLogin(context: Context): Boolean {
        // A null or empty JWT counts as logged out.
        return !TextUtils.isEmpty(FufeiCommonDataUtil.getJWT(context))
    }

    /**
     * 判断是否需要显示VIP
     */
    private fun isOperationVipEnabled(): Boolean {
        return configBean.isVip()
    }

    /**
     * EventBus throws on a second registration of the same subscriber, so the check must come
     * first.
     */
    private fun registerVipEventBusIfNeeded() {
        if (!EvenBusUtil.instance().isRegistered(this)) {
            EvenBusUtil.instance().register(this)
        }
    }

    private fun unregisterVipEventBusIfNeeded() {
        if (EvenBusUtil.instance().isRegistered(this)) {
            EvenBusUtil.instance().unRegister(this)
        }
    }

    /**
     * Only the trial callback is stored here; onReceiveEvent decides after LOGIN_SUCCESS whether
     * to run it, offer the trial or open the purchase screen.
     */
    private fun launchLoginForOperation(context: Context, fatherNode: String, onAllowed: () -> Unit) {
        this.fartherNode = fatherNode
        this.context = context
        callBack = null
        operationTrialCallBack = onAllowed
        registerVipEventBusIfNeeded()
        StatisticsManager.statistics(fatherNode, "function_pay_login")
        FufeiCommonLoginActivity.launchActivity(context, fatherNode)
    }

    fun isVipIntercept(context: Context): Boolean {
        // With gating off this is always false; with gating on, a logged-in VIP gives false.
        return configBean.isVip() && (!isLogin(context) || !isVip(context))
    }


    //判断是否有会员 或者登录 ，如果没有登录就登录 没有vip 就去开通vip
    fun setVipOperation(context: Context, fatherNode: String, callBack: VipCallBack, forceIntercept: Boolean = false) {
        this.fartherNode = fatherNode
        registerVipEventBusIfNeeded()
        this.context = context
        this.callBack = callBack
        operationTrialCallBack = null
        // When forceIntercept is true this check is skipped, so a logged-in non-VIP always lands
        // on the purchase screen. The bus stays registered while a screen is open so the later
        // event can resume the flow.
        if (!forceIntercept && !isVipIntercept(context)) {
            callBack.onVip()
            unregisterVipEventBusIfNeeded()
        } else if (isLogin(context)) {
            if (isVip(context)) {
                callBack.onVip()
                unregisterVipEventBusIfNeeded()
            } else {
                StartActivityUtils.startActivity(context, UserVipActivity::class.java, fartherNode)
            }
        } else {
            FufeiCommonLoginActivity.launchActivity(context, fatherNode)
        }
    }

    fun interceptOperation(context: Context, fatherNode: String, onAllowed: () -> Unit) {
        if (!isLogin(context)) {
            launchLoginForOperation(context, fatherNode, onAllowed)
            return
        }
        // Gating on and not VIP: once the free use is spent, go to payment; otherwise offer the
        // trial.
        if (isOperationVipEnabled() && !isVip(context)) {
            if (hasUsedFreeOperation(context)) {
                // The user is logged in and not VIP here, so this opens UserVipActivity, and
                // onAllowed runs on PAY_SUCCESS.
                setVipOperation(context, fatherNode, object : VipCallBack {
                    override fun onVip() {
                        onAllowed()
                    }
                }, true)
            } else {
                showOperationTrialDialog(context, onAllowed)
            }
        } else {
            onAllowed()
        }
    }

    fun markOperationUsed(context: Context) {
        // VIPs and disabled gating never use up the free operation.
        if (isOperationVipEnabled() && !isVip(context)) {
            SpUtil.saveBoolean(context, SP_KEY_OPERATION_FREE_USED, true)
        }
    }

    private fun hasUsedFreeOperation(context: Context): Boolean {
        return SpUtil.getBoolean(context, SP_KEY_OPERATION_FREE_USED)
    }

    private fun showOperationTrialDialog(context: Context, onAllowed: () -> Unit) {
        CommonDialog(context, context.getString(R.string.str_free)) { dlg, isConfirm ->
            if (!isConfirm) {
                onAllowed()
            } else {
                StartActivityUtils.startActivity(context, UserVipActivity::class.java, fartherNode)
            }
        }.apply {
            setNegativeButton(context.getString(R.string.str_free_bt))
            setPositiveButton(context.getString(R.string.str_vip))
            show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(code: FufeiCommonEventMessage<Any>) {
        // A missing or finishing activity means the flow was abandoned, so the singleton stops
        // listening.
        if (context == null || (context as AppCompatActivity).isFinishing) {
            unregisterVipEventBusIfNeeded()
            return
        }

        when (code.code) {
            FufeiCommonEventbusCode.LOGIN_SUCCESS -> {
                //登录事件携带 true 时不处理
                if (code.data != null && code.data as Boolean) {
                    return
                }
                // Copied locally because the field is cleared around the invocation.
                val operationCallback = operationTrialCallBack
                if (operationCallback != null) {
                    if (!isOperationVipEnabled() || isVip(context!!)) {
                        operationCallback.invoke()
                        operationTrialCallBack = null
                        unregisterVipEventBusIfNeeded()
                    } else if (!hasUsedFreeOperation(context!!)) {
                        showOperationTrialDialog(context!!) { operationCallback.invoke() }
                        operationTrialCallBack = null
                        unregisterVipEventBusIfNeeded()
                    } else {
                        // The free use is spent, so the user is sent to payment and the bus stays
                        // registered.
                        operationTrialCallBack = null
                        StartActivityUtils.startActivity(context, UserVipActivity::class.java, fartherNode)
                    }
                } else if (isVip(context!!)) {
                    callBack?.onVip()
                    unregisterVipEventBusIfNeeded()
                } else {
                    StartActivityUtils.startActivity(context, UserVipActivity::class.java, fartherNode)
                }
            }

            // Only callBack resumes on payment, and the trial callback is not invoked.
            FufeiCommonEventbusCode.PAY_SUCCESS -> {
                callBack?.onVip()
                unregisterVipEventBusIfNeeded()
            }
        }
    }


    /**
     * Called once the user may proceed, either immediately or after login or payment events.
     */
    interface VipCallBack {
        fun onVip()
    }

    private const val SP_KEY_OPERATION_FREE_USED = "sp_key_operation_free_used"
}
