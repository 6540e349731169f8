/*
 * Shows the guide-stage membership purchase screen, with an auto-looping banner, a horizontal
 * strip of membership images and a pay view that reports plan choices and actions through a
 * callback. The callback stores the chosen plan in currentPriceBean before pay is called, and sets
 * isBack when the pay view asks to close. finish is overridden as the single exit: members, or a
 * screen already flagged by isBack, go to MainActivity; anyone else may first be shown the pay
 * view's discount dialog. getResources pins the font scale at 1.0, and onConfigurationChanged
 * applies that before the base class handles the change.
 */
package com.jk.fastzip.app.activity

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.webkit.WebView
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.braredor.common.utils.ItemDecoration
import com.braredor.common.utils.StartActivityUtils
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GuidePayActivity : VipBaseActivity() {
    /**
     * Set by the defaultItem, clickItem and clickPayButton callbacks; read only after one of them
     * has assigned it.
     */
    private lateinit var currentPriceBean: FufeiCommonPlanBean.PlanData
    private var mContext: Context? = null
    /**
     * Once true, the next finish goes to MainActivity and closes without offering the discount
     * dialog.
     */
    private var isBack = false
    private val bannerList = arrayOf(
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
     * Inflated on first access; setContentViewId installs its root, so the pay view, banner and
     * layouts exist before init uses them.
     */
    private val binding: ActivityGuidePayBinding by lazy {
        ActivityGuidePayBinding.inflate(layoutInflater)
    }


    override fun init() {
        ImmersionBar.with(this).statusBarDarkFont(true).transparentStatusBar()
            .transparentNavigationBar().init()
        StatisticsManager.statistics("application", "guide_pay")
        setStatisticsFatherNode("guide_pay")
        mContext = applicationContext
        // The web view is found in the content view already set from binding.root.
        setWebview(findViewById<WebView>(R.id.webView))
        setPayView(binding.payView)
        binding.payView.setVipTypeCode(FufeiCommonPayView.VipTypeCode.GUIDE)
        // Posted so that it runs after layout, when the bottom bar has its measured height (it
        // reads 0 before). That height becomes the scroll view's bottom padding so the last
        // content can scroll clear of the bar.
        binding.llBottomLayout.post {
            val height = binding.llBottomLayout.height
            binding.scrollView.setPadding(0, 0, 0, height)
        }
        initData()
        initViewListener()
    }

    override fun onResume() {
        super.onResume()
        // Applied on each resume, so content is laid out under a hidden navigation bar that stays
        // sticky-immersive.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    private fun initData() {

        FufeiCommonUtil.checkBindPhone(this)
        setBannerView()
        initVipAdapter()
    }

    private fun initViewListener() {
        binding.imgClose.setOnClickListener {
            finish()
        }
        binding.payView.setPayViewCallback(object : FufeiCommonPayView.PayViewCallback {
            override fun clickItem(item: FufeiCommonPlanBean.PlanData) {
                currentPriceBean = item
            }

            override fun defaultItem(item: FufeiCommonPlanBean.PlanData) {
                currentPriceBean = item
            }

            // The plan is stored before paying, so currentPriceBean always matches what was paid
            // for.
            override fun clickPayButton(item: FufeiCommonPlanBean.PlanData) {
                currentPriceBean = item
                pay(currentPriceBean)
            }

            override fun countdownEnd() {
                refreshPlanList()
            }

            override fun finishActivity() {
                isBack = true
                finish()
            }

            override fun login() {
                StatisticsManager.statistics("guide_pay", "guide_pay_login")
                FufeiCommonLoginDialog.launchActivity(this@GuidePayActivity, "guide_pay")
            }

            override fun getAgency(type: String) {
                // Stores the pay view's type in the inherited mAgency field.
                mAgency = type
            }
        })
    }

    private fun setBannerView() {
        binding.mBanner.setAdapter(object : BannerImageAdapter<Int>(bannerList.toMutableList()) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: Int,
                position: Int,
                size: Int
            ) {
                // FIT_XY stretches each banner image to fill its holder.
                holder.imageView.adjustViewBounds = true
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
        if (imgList.isNotEmpty()) {
            val adapter = VipAdapter(this, imgList.toMutableList())
            binding.vipRecyclerView.layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            val itemDecoration = ItemDecoration(this, RecyclerView.HORIZONTAL, 12f, 10f)
            itemDecoration.setDrawBorderLeftAndRight(true)
            binding.vipRecyclerView.addItemDecoration(itemDecoration)
            binding.vipRecyclerView.adapter = adapter
            binding.vipRecyclerView.start()
        }
    }

    override fun paySuccess() {
        // Setting isBack first makes finish go straight to MainActivity rather than offering the
        // discount dialog.
        isBack = true
        finish()
    }

    override fun setContentViewId(): Int {
        setContentView(binding.root)
        // The content view is set here directly from the binding, and 0 is returned in place of a
        // layout id.
        return 0
    }

    override fun setPaySuccessDialogType(): Int {
        return 1
    }

    override fun finish() {
        // Example: a non-member presses close with isBack false. If the pay view shows its
        // discount dialog, the screen stays open. Otherwise isBack becomes true and the nested
        // finish takes this first branch, opening MainActivity and closing, so the nesting is one
        // level deep.
        if (VipManager.isVip(this) || isBack) {
            StartActivityUtils.startActivity(this, MainActivity::class.java, "")
            super.finish()
        } else {
            if (!binding.payView.checkShowDiscountsDialog()) {
                isBack = true
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the pay view after the base class has torn down.
        binding.payView.release()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.fontScale != 1.0f)
            // Reading resources runs the override below, which resets the font scale before super
            // applies the new configuration.
            resources
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        val res = checkNotNull(super.getResources())
        if (res.configuration.fontScale != 1.0f) {
            val configuration = Configuration()
            // setToDefaults resets every configuration field, not only font scale. Example: a
            // system font scale of 1.3 is replaced with 1.0.
            configuration.setToDefaults()//设置默认
            res.updateConfiguration(configuration, res.displayMetrics)
        }
        return res
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEvent(code: FufeiCommonEventMessage<Any>) {
        when (code.code) {
            // A member who has just logged in leaves through finish to MainActivity. Any other
            // login only switches the statistics node, and other event codes are ignored.
            FufeiCommonEventbusCode.LOGIN_SUCCESS -> {
                if (VipManager.isVip(this))
                    finish()
                else
                    setStatisticsFatherNode("main_pay_login")
            }
        }
    }
}
