/*
 * Runs the launch screen. If this activity is not the root of its task and was started by a
 * launcher intent, it closes at once. Otherwise it first asks the user to accept the user
 * agreement, which is remembered after acceptance, and then requests the remote config. A
 * successful config answer is stored in VipManager and starts a login check. The login answer, or
 * a failure of either request, sets isGetConfig, and playSplashIfReady lets only the first of
 * these load the splash image. Two seconds after the image is ready, the activity opens the pay
 * guide or the main screen and finishes itself.
 */
package com.jk.fastzip.app.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.jk.fastzip.app.FileApplication
import com.jk.fastzip.app.R
import com.jk.fastzip.app.bean.ConfigBean
import com.jk.fastzip.app.databinding.ActivitySplashBinding
import com.jk.fastzip.app.utils.VipManager
import com.jk.fufeicommon.dialog.FufeiCommonXYDialog
import com.jk.fufeicommon.livedata.FufeiCommonHttpRequest
import com.jk.fufeicommon.utils.FufeiCommonDataUtil
import com.braredor.common.BaseCommonApplication
import com.braredor.common.Constant
import com.braredor.common.activity.BaseActivity
import com.braredor.common.utils.SpUtil
import com.braredor.common.utils.StartActivityUtils
import kotlin.system.exitProcess

/** 开屏界面  */
class SplashActivity : BaseActivity<ActivitySplashBinding>(ActivitySplashBinding::inflate) {
    lateinit var httpRequest: FufeiCommonHttpRequest
    private var isGetConfig = false
    private var isSplashPlayed = false

    override fun initView() {
        fatherNode = "application"
        // A launcher intent reaching a non-root splash means the app's task already exists below
        // it, so finishing here avoids stacking a second launch flow on top.
        if (!isTaskRoot) {
            val intent: Intent? = intent
            if (intent != null) {
                if (Intent.ACTION_MAIN == intent.action && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    finish()
                    return
                }
            }
        }

        val isAgreeUserAgreement =
            SpUtil.getBoolean(this, Constant.SP_IS_AGREE_USER_AGREEMENT)
        if (!isAgreeUserAgreement) {
            val dialog: FufeiCommonXYDialog = FufeiCommonXYDialog(this)
            dialog.setCallBack(
                object : FufeiCommonXYDialog.XYDialogCallback {
                    //同意
                    override fun yes() {
                        (BaseCommonApplication.getInstance() as FileApplication).initialize()
                        // The flag is saved only in yes(); exit() ends the whole process, so a
                        // user who declines sees the dialog again on the next launch.
                        SpUtil.saveBoolean(
                            this@SplashActivity,
                            Constant.SP_IS_AGREE_USER_AGREEMENT,
                            true
                        )
                        initApp()
                    }

                    //不同意
                    override fun exit() {
                        exitProcess(0)
                    }

                }
            )
            dialog.show()
        } else {
            initApp()
        }
    }


    private fun initApp() {
        getServiceConfig()
    }

    private fun getServiceConfig() {
        httpRequest =
            ViewModelProviders.of(this)
                .get(FufeiCommonHttpRequest::class.java)
        //华为企业联盟是否准备好
        FufeiCommonDataUtil.saveHuaweiIsEnvReady(this, -1)
        // If Gson returns null, for example for an empty body, the previous configBean stays in
        // place, but checkLogin is still requested.
        httpRequest.configData.observe(this, Observer<String> { configJson ->
            val bean = Gson().fromJson(configJson, ConfigBean::class.java)
            if (bean != null) {
                VipManager.configBean = bean
                Log.e("www", "配置接口成功" + configJson)
                // isGetConfig is normally still false here, so this call usually does nothing; the
                // splash waits for the login answer or an error.
                playSplashIfReady()
            }
            httpRequest.checkLogin(this)
        })

        // Any login answer counts, and its payload is ignored.
        httpRequest.checkLoginData.observe(this, Observer { _ ->
            Log.e("www", "1")
            isGetConfig = true
            playSplashIfReady()
        })

        // Only failures of these two requests unblock the splash. If getConfig fails, checkLogin
        // is never requested, so this branch is the only way forward.
        httpRequest.errorEvent.observe(this, Observer { event ->
            if (event.methodName == "getConfig" || event.methodName == "checkLogin") {
                Log.e(
                    "www",
                    "配置接口获取失败：" + event.error + "====接口请求名========" + event.methodName
                )
                isGetConfig = true
                playSplashIfReady()
            }
        })
        // getConfig starts the chain; checkLogin is requested only from the config observer.
        httpRequest.getConfig(this)
    }


    private fun playSplashIfReady() {
        // Later answers (a login answer and a failure, or answers delivered again) move on no
        // second time.
        if (isGetConfig && !isSplashPlayed) {
            // Setting the flag before playing means a second signal, such as a login answer
            // followed by an error, cannot start a second delayed navigation.
            isSplashPlayed = true
            playSplashAnimation()
        }
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    /**
     * Applied in onResume so the bars are hidden again each time the activity returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        //隐藏导航栏
        this.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    /** 设置启动动画  */
    private fun playSplashAnimation() {
        // Navigation is scheduled only from onResourceReady; the image is not written to Glide's
        // disk cache.
        Glide.with(this).load(
            R.mipmap.ic_splash_bg
        ).diskCacheStrategy(DiskCacheStrategy.NONE).listener(object :
            RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Drawable, model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // The 2000 ms delay starts once the drawable is ready, not when the activity was
                // created.
                binding.ivImg.postDelayed({
                    // A splash the user has left starts nothing.
                    if (isFinishing || isDestroyed) return@postDelayed
                    // The pay guide opens only when both VipManager.isVipIntercept and
                    // getTimeLimitIndexPay are true; otherwise MainActivity opens. fatherNode
                    // "application" is passed along as the statistics source.
                    if (VipManager.isVipIntercept(this@SplashActivity) && FufeiCommonDataUtil.getTimeLimitIndexPay(
                            this@SplashActivity
                        )
                    ) {
                        StartActivityUtils.startActivity(
                            this@SplashActivity,
                            GuidePayActivity::class.java,
                            fatherNode
                        )
                    } else {
                        StartActivityUtils.startActivity(
                            this@SplashActivity,
                            MainActivity::class.java,
                            fatherNode
                        )
                    }
                    // Finishing removes the splash, so pressing back from the next screen does not
                    // return here.
                    finish()
                }, 2000)
                // Returning false lets Glide put the drawable into ivImg itself.
                return false
            }
        }).into(binding.ivImg)
    }
}
