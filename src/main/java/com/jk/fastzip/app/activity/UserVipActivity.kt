/*
 * Shows the VIP purchase screen. init hands the web view and pay view to the base class, reads the
 * statistics source, pads the scroll view by the height of the bottom bar, and fills the banner
 * and a horizontal image list. The pay view callback keeps currentPriceBean in step with the
 * selected plan and passes the chosen plan to pay(). Every exit goes through the overridden
 * finish: a non-VIP user who has not confirmed leaving is first offered the discount dialog, and
 * isBack marks that leaving is settled. getResources keeps the font scale at its default value.
 */
package com.jk.fastzip.app.activity

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.jk.fastzip.app.R
import com.jk.fastzip.app.adapter.VipAdapter
import com.jk.fastzip.app.databinding.ActivityGuidePayBinding
import com.jk.fastzip.app.utils.StatisticsManager
import com.jk.fastzip.app.utils.VipManager
import com.jk.fufeicommon.base.VipBaseActivity
import com.jk.fufeicommon.bean.FufeiCommonPlanBean
import com.jk.fufeicommon.dialog.FufeiCommonLoginDialog
import com.jk.fufeicommon.event.FufeiCommonEventMessage
import com.jk.fufeicommon.event.FufeiCommonEventbusCode
import com.jk.fufeicommon.utils.FufeiCommonUtil
import com.jk.fufeicommon.views.FufeiCommonPayView
import com.braredor.common.Constant
import com.braredor.common.utils.ItemDecoration
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserVipActivity : VipBaseActivity() {
    private val bannerList =
        arrayOf(
            R.mipmap.ic_banner_one,
            R.mipmap.ic_banner_two,
            R.mipmap.ic_banner_three,
            R.mipmap.ic_banner_four
        )
    private val imgList = arrayOf(
        R.mipmap.ic_vip_one,
        R.mipmap.ic_vip_two,
        R.mipmap.ic_vip_three,
        R.mipmap.ic_vip_four,
        R.mipmap.ic_vip_five
    )
    /**
     * Source node for statistics; an activity opened without the "statistics" extra gets the text
     * "null", because toString on a null String? returns that.
     */
    var fatherNode: String = ""

    private lateinit var currentPriceBean: FufeiCommonPlanBean.PlanData

    /**
     * Once true, finish() goes straight to super.finish() and skips the discount dialog.
     */
    private var isBack: Boolean = false
    /**
     * Inflated lazily on first access, which happens when setContentViewId reads binding.root.
     */
    private val binding: ActivityGuidePayBinding by lazy {
        ActivityGuidePayBinding.inflate(
            layoutInflater
        )
    }
    private var mContext: Context? = null

    override fun init() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .transparentStatusBar()
            .transparentNavigationBar()
            .init()
        mContext = applicationContext
        this.setWebview(findViewById<WebView>(R.id.webView))
        val payView = binding.payView
        setPayView(payView)

        //获取跳转到该页面父节点
        val bundleExtra = intent.getBundleExtra(Constant.BUNDLE)
        // The value is read from the Constant.BUNDLE bundle when there is one, otherwise from a
        // plain extra.
        if (bundleExtra != null) {
            fatherNode = (bundleExtra.getString("statistics") as String?).toString()
        } else {
            fatherNode = (intent.getStringExtra("statistics") as String?).toString()
        }

        binding.payView.setVipTypeCode(FufeiCommonPayView.VipTypeCode.VIP)

        // Posting waits until layout has measured the bottom bar; read directly, its height would
        // still be 0, and the last content would sit under the bar.
        binding.llBottomLayout.post {
            val bottomHeight = binding.llBottomLayout.height
            binding.scrollView.setPadding(0, 0, 0, bottomHeight)
        }

        initData()
        initViewListener()


        //统计数据
        StatisticsManager.statistics(fatherNode, "main_pay")
        // The event above records the path from fatherNode to "main_pay"; later events from the
        // base class use "main_pay" as their parent.
        setStatisticsFatherNode("main_pay")
    }

    override fun onResume() {
        super.onResume()
        //隐藏导航栏
        this.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    private fun initData() { //检查绑定手机
        FufeiCommonUtil.checkBindPhone(this)
        setBannerView()

        initVipAdapter()
    }

    private fun initViewListener() {
        binding.imgClose.setOnClickListener {
            finish()
        }

        binding.payView.setPayViewCallback(object : FufeiCommonPayView.PayViewCallback {
            //登录
            override fun login() {
                StatisticsManager.statistics("main_pay", "main_pay_login")
                FufeiCommonLoginDialog.launchActivity(this@UserVipActivity, "main_pay")
            }

            //倒计时结束
            override fun countdownEnd() {
                // When the offer countdown ends, the plan list is loaded again.
                refreshPlanList()
            }

            //结束
            override fun finishActivity() {
                // isBack is set first so the overridden finish closes without offering the
                // discount dialog.
                isBack = true
                finish()
            }

            //付费方式统计
            override fun getAgency(type: String) {
                setMAgency(type)
            }

            //点击item
            override fun clickItem(item: FufeiCommonPlanBean.PlanData) {
                // currentPriceBean is lateinit; it is first assigned by defaultItem or clickItem,
                // before pay() reads it.
                currentPriceBean = item
            }

            //默认item
            override fun defaultItem(item: FufeiCommonPlanBean.PlanData) {
                currentPriceBean = item
            }

            //点击支付
            override fun clickPayButton(item: FufeiCommonPlanBean.PlanData) {
                // 支付
                currentPriceBean = item
                pay(currentPriceBean)
            }
        })
    }

    private fun setBannerView() {
        binding.mBanner.setAdapter(object : BannerImageAdapter<Int>(bannerList.toMutableList()) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: Int, position: Int, size: Int
            ) {
                holder.imageView.setAdjustViewBounds(true)
                holder.imageView.scaleType = ImageView.ScaleType.FIT_XY
                holder.imageView.setImageResource(data)
            }
        })

        binding.mBanner.isAutoLoop(true)
        binding.mBanner.setIndicator(CircleIndicator(this))
        binding.mBanner.setScrollBarFadeDuration(1000)
        binding.mBanner.setIndicatorSelectedColor(getColor(R.color.color_333))
        binding.mBanner.start()
    }

    private fun initVipAdapter() {
        // Guards against building the list from an empty image array.
        if (imgList.isEmpty()) return
        val adapter = VipAdapter(
            this,
            imgList.toMutableList()
        )
        binding.vipRecyclerView.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        val itemDecoration = ItemDecoration(
            this,
            LinearLayoutManager.HORIZONTAL,
            12f, 10f
        )
        itemDecoration.setDrawBorderLeftAndRight(true)
        binding.vipRecyclerView.addItemDecoration(itemDecoration)
        binding.vipRecyclerView.adapter = adapter
        binding.vipRecyclerView.start()
    }

    /**
     * The content view is set here from the binding, and 0 is returned in place of a layout id.
     */
    override fun setContentViewId(): Int {
        setContentView(binding.root)
        return 0
    }

    /**
     * For a non-VIP user with isBack false, the discount check runs. If it shows no dialog, isBack
     * becomes true and the second finish() reaches super.finish(). If a dialog appears, the
     * activity stays open. A VIP user closes directly.
     */
    override fun finish() {
        if (!VipManager.isVip(this)
            && !isBack
        ) {
            val isDiscounts: Boolean = binding.payView.checkShowDiscountsDialog()
            if (!isDiscounts) {
                isBack = true
                finish()
            }
        } else {
            super.finish()
        }
    }

    /**
     * After payment, isBack lets finish close without the discount check.
     */
    override fun paySuccess() {
        isBack = true
        finish()
    }

    override fun setPaySuccessDialogType(): Int {
        return 1
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pay view is released after the base class has cleaned up.
        binding.payView.release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(code: FufeiCommonEventMessage<Any>) {
        when (code.code) {
            // If login makes the user a VIP, finish takes the VIP branch and closes. Otherwise
            // statistics continue under "main_pay_login".
            FufeiCommonEventbusCode.LOGIN_SUCCESS -> if (VipManager.isVip(this)) {
                finish()
            } else {
                setStatisticsFatherNode("main_pay_login")
            }

            else -> {}
        }
    }

    //限制APP字体大小
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reading resources runs the getResources override, which resets the font scale; the
        // returned value is not used.
        if (newConfig.fontScale != 1f) {
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Runs on every resources access. When fontScale is not 1, for example 1.3, a default
     * configuration with fontScale 1 is applied to the same Resources object, so text keeps its
     * default size.
     */
    override fun getResources(): Resources {
        val res: Resources? = super.getResources()
        res?.let {
            if (it.configuration.fontScale != 1f) { //非默认值
                val newConfig: Configuration = Configuration()
                newConfig.setToDefaults()
                it.updateConfiguration(newConfig, it.displayMetrics)
            }
            return it
        } ?: throw IllegalStateException("Required value was null.")
    }
}
