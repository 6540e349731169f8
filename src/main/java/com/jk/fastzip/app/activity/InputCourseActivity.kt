/*
 * Shows import instructions for one of three source apps and then sends the user to that app.
 * initView reads FILE_TYPE from the launching intent's bundle, stores it in currentType and
 * switches six image views to the matching set. The click handlers in initListener later read the
 * same currentType to choose which open method to call. Each open method looks up a launch intent
 * by package name and shows a toast when none is found. Every handler closes the screen
 * afterwards, whether or not an app opened.
 */
package com.jk.fastzip.app.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.jk.fastzip.app.R
import com.jk.fastzip.app.databinding.ActivityInputCourseBinding
import com.jk.fastzip.app.utils.StatisticsManager
import com.braredor.common.Constant
import com.braredor.common.activity.BaseActivity

class InputCourseActivity : BaseActivity<ActivityInputCourseBinding>(ActivityInputCourseBinding::inflate) {
    /**
     * Holds Constant.WECHART, Constant.QQ or Constant.BDANK once initView has run; any other
     * value, including this empty default, matches no branch in initView or in the click handlers.
     */
    var currentType = ""


    override fun initView() {
        // Without a bundle the method returns before the statistics, title and images are set, so
        // currentType stays empty.
        val bundle = intent.getBundleExtra(Constant.BUNDLE) ?: return
        // The event is logged against the fatherNode value inherited from the base class, and only
        // then is fatherNode switched to "app_file", so the later click events are logged under
        // "app_file".
        StatisticsManager.statistics(fatherNode,"app_file")
        fatherNode="app_file"
        // A missing FILE_TYPE becomes the string "null" here rather than a null reference, so no
        // branch matches and the layout keeps its default images.
        currentType = (bundle.getString(Constant.FILE_TYPE) as String?).toString()
        binding.titleLayout.tvTitle.text = getString(R.string.str_input)

        // Each branch sets the same six views, so a new type needs all six images or the screen
        // shows a mix of two sets.
        if (currentType == Constant.WECHART) {
            binding.ivOne.setImageResource(R.mipmap.ic_input_wechat_text)
            binding.ivTwo.setImageResource(R.mipmap.ic_input_wechat)
            binding.ivThree.setImageResource(R.mipmap.ic_input_wechat_tips)
            binding.ivImg.setImageResource(R.mipmap.ic_input_wechat_course)
            binding.ivShareType.setImageResource(R.mipmap.ic_input_wechat)
            binding.tvTips.setImageResource(R.mipmap.ic_input_wechat_tips)
        } else if (currentType == Constant.QQ) {
            binding.ivOne.setImageResource(R.mipmap.ic_input_qq_text)
            binding.ivTwo.setImageResource(R.mipmap.ic_input_qq)
            binding.ivThree.setImageResource(R.mipmap.ic_input_qq_tips)
            binding.ivImg.setImageResource(R.mipmap.ic_input_qq_course)
            binding.ivShareType.setImageResource(R.mipmap.ic_input_qq)
            binding.tvTips.setImageResource(R.mipmap.ic_input_qq_tips)
        } else if (currentType == Constant.BDANK) {
            binding.ivOne.setImageResource(R.mipmap.ic_input_dbank_text)
            binding.ivTwo.setImageResource(R.mipmap.ic_input_dbank)
            binding.ivThree.setImageResource(R.mipmap.ic_input_dbank_tips)
            binding.ivImg.setImageResource(R.mipmap.ic_input_dbank_course)
            binding.ivShareType.setImageResource(R.mipmap.ic_input_dbank)
            binding.tvTips.setImageResource(R.mipmap.ic_input_dbank_tips)
        }
    }


    override fun initListener() {
        binding.titleLayout.ivBack.setOnClickListener {
            finish()
        }
        // Only this handler records a statistics event; ivShareType opens the same app without
        // logging.
        binding.ivTwo.setOnClickListener {
            if (currentType == Constant.WECHART) {
                StatisticsManager.statistics(fatherNode,"vx")
                openWeChat(this)
            } else if (currentType == Constant.QQ) {
                StatisticsManager.statistics(fatherNode,"qq")
                openQQ(this)
            } else if (currentType == Constant.BDANK) {
                StatisticsManager.statistics(fatherNode,"cloud")
                openBDank(this)
            }
            // Runs after every open attempt regardless of its outcome, and also when currentType
            // matches no type.
            finish()
        }

        binding.ivShareType.setOnClickListener {
            if (currentType == Constant.WECHART) {
                openWeChat(this)
            } else if (currentType == Constant.QQ) {
                openQQ(this)
            } else if (currentType == Constant.BDANK) {
                openBDank(this)
            }
            finish()
        }
    }


    private fun openWeChat(context: Context) {
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, and that null selects the toast branch.
            val launchIntent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")
            if (launchIntent != null) {
                context.startActivity(launchIntent)
            } else {
                Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openQQ(context: Context) {
        try {
            val launchIntent = context.packageManager.getLaunchIntentForPackage("com.tencent.mobileqq")
            if (launchIntent != null) {
                context.startActivity(launchIntent)
            } else {
                Toast.makeText(context, "未安装QQ", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openBDank(context: Context) {
        try {
            // Order matters because the first package that yields a launch intent wins; if both
            // are installed, the first one in the list opens.
            val packages = listOf(
                "com.baidu.netdisk",
                "com.baidu.cloudenterprise" // 企业版
            )

            var launchIntent: Intent? = null
            for (packageName in packages) {
                launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
                if (launchIntent != null) break
            }

            if (launchIntent != null) {
                context.startActivity(launchIntent)
            } else {
                // No app installed: fall back to the web page if a browser can handle it
                val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://pan.baidu.com"))
                // Checking resolveActivity first keeps startActivity from throwing when no
                // activity can handle the VIEW intent, and the toast is the last resort.
                if (webIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(webIntent)
                } else {
                    Toast.makeText(context, "未安装百度网盘", Toast.LENGTH_SHORT).show()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initData() {


    }


}
