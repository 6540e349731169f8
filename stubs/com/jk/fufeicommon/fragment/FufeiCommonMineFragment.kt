// A stand-in for the payment/login SDK com.jk.fufeicommon: its "mine" page with the login state, a
// login entry and a "开通会员" entry.
package com.jk.fufeicommon.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jk.fufeicommon.activity.FufeiCommonLoginActivity
import com.jk.fufeicommon.event.FufeiCommonEventBusUtils
import com.jk.fufeicommon.event.FufeiCommonEventMessage
import com.jk.fufeicommon.event.FufeiCommonEventbusCode
import com.jk.fufeicommon.utils.FufeiCommonDataUtil

class FufeiCommonMineFragment : Fragment() {
    private var loginState: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (16 * resources.displayMetrics.density).toInt()
        fun entry(label: String, onClick: () -> Unit) = TextView(context).apply {
            text = label
            setPadding(padding, padding, padding, padding)
            setOnClickListener { onClick() }
        }
        loginState = entry("") {}
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(loginState)
            addView(entry("登录") { FufeiCommonLoginActivity.launchActivity(context, "settings") })
            addView(entry("开通会员") {
                FufeiCommonEventBusUtils.post(FufeiCommonEventMessage(FufeiCommonEventbusCode.MINE_GOVIP, null))
            })
        }
    }

    override fun onResume() {
        super.onResume()
        loginState?.text = if (FufeiCommonDataUtil.getJWT(requireContext()).isNotEmpty()) "已登录" else "未登录"
    }

    companion object {
        /** The page looks the same whatever the options say. */
        fun getInstance(
            showBack: Boolean,
            showVip: Boolean,
            extra: String?,
            style: Int,
            title: String,
            showLogin: Boolean,
            showLogout: Boolean
        ): FufeiCommonMineFragment = FufeiCommonMineFragment()
    }
}
