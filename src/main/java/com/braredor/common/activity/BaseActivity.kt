/*
 * Base class for activities built on a ViewBinding. It runs a fixed setup in onCreate and undoes
 * it in onDestroy. onCreate reads a statistics source into fatherNode, sets the binding's root as
 * content and makes the status bar transparent with dark icons. On two manufacturers it also pads
 * the content for the navigation bar. It then registers with AppManager and the event bus, and
 * calls initView, applies the screenshot flag, and calls initData and initListener. Protected
 * helpers drive one reusable loading dialog and an optional empty-state layout.
 */
package com.braredor.common.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.viewbinding.ViewBinding

import com.braredor.common.Constant
import com.braredor.common.R
import com.braredor.common.event.EvenBusUtil
import com.braredor.common.event.EventMessage
import com.braredor.common.utils.AppManager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * inflate builds the binding from the activity's LayoutInflater; onCreate calls it once, before
 * setContentView, so binding must not be read earlier.
 */
abstract class BaseActivity<VB : ViewBinding>(private val inflate: LayoutInflater.() -> VB) :
    AppCompatActivity() {

    // 私有变量持有 Binding 实例
    private var _binding: VB? = null

    //统计来源
    var fatherNode: String = ""

    // 对外暴露的 Binding（非空）
    protected val binding: VB
        get() = _binding ?: throw IllegalStateException("Binding not initialized")


    //Loading模型窗口
    private var loadingDialog: Dialog? = null
    /**
     * Rewritten by the insets listener on each insets dispatch and then used as the bottom padding
     * of the content view.
     */
    private var navigationBarHeight = 0 //设置底部菜单跟随变化距离


    //是否可以录屏，默认可以
    var isCanScreenRecording = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.getBundleExtra(Constant.BUNDLE)
        if (bundle != null) {
            // A missing value does not stay null: Kotlin's nullable toString turns it into the
            // text "null", so fatherNode is never empty after onCreate.
            fatherNode = (bundle.getString("statistics") as String?).toString()
        } else {
            fatherNode = (intent.getStringExtra("statistics") as String?).toString()
        }
        // Binding must exist before setContentView and before initView, because both read it
        // through the non-null accessor.
        _binding = inflate(layoutInflater)
        setContentView(binding.root)
        initStatusBar()
        setFullScreenWithNavigationBar() //部分机型底部导航栏，直接隐藏或显示，导致父界面抖动，解决
        AppManager.getAppManager().addActivity(this) //将此Activity放入回退栈。统一管理
        EvenBusUtil.instance().register(this)
        initView()
        // Runs after initView, so a subclass that sets isCanScreenRecording there already has it
        // applied for the first frame; onResume applies it again.
        updateScreenSecurityFlag()
        initData()
        initListener()
    }

    //设置全屏解决部分机型底部导航栏，直接隐藏或显示，导致父界面抖动
    private fun setFullScreenWithNavigationBar() {
        // 检测是否为三星或vivo手机
        if (Build.MANUFACTURER.equals("samsung", ignoreCase = true) ||
            Build.MANUFACTURER.equals("vivo", ignoreCase = true)
        ) {
            // 获取根布局
            window.decorView
                .setOnApplyWindowInsetsListener { v: View?, insets: WindowInsets ->
                    // 获取底部导航栏的高度
                    navigationBarHeight = insets.getSystemWindowInsetBottom()
                    // The content view gets bottom padding equal to the bottom inset, so layout is
                    // not resized when the bar shows or hides. For example, an inset of 48 px
                    // gives padding (0, 0, 0, 48).
                    val contentView =
                        findViewById<View>(android.R.id.content)
                    // 设置父布局的内边距，留出导航栏高度
                    contentView.setPadding(0, 0, 0, navigationBarHeight)
                    insets
                }
        }
    }

    /**
     * 显示加载中对话框
     * @param message 提示消息
     */
    protected fun showLoadingDialog(message: String = getString(R.string.common_loading)) {
        // 避免重复显示和内存泄漏
        if (!isFinishing && !isDestroyed) {
            // The dialog is built once and reused. Calling showLoadingDialog("A") and then
            // showLoadingDialog("B") leaves one dialog, showing B.
            if (loadingDialog == null) {
                loadingDialog = Dialog(this).apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(R.layout.dialog_common_loading)
                    setCancelable(false) // 禁止取消
                    setCanceledOnTouchOutside(false) // 禁止点击外部取消
                    // 设置对话框宽度和高度自适应
                    window?.setLayout(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )
                    // 设置对话框背景透明
                    window?.setBackgroundDrawableResource(android.R.color.transparent)
                }
            }
            // 更新提示消息
            loadingDialog?.findViewById<TextView>(R.id.tv_common_loading)?.let { textView ->
                textView.text = message
            }
            // 显示对话框
            if (loadingDialog?.isShowing == false) {
                // show is skipped while the dialog is already visible, so repeated calls only
                // change the text.
                loadingDialog?.show()
            }
        }
    }


    /**
     * 关闭加载中对话框
     */
    protected fun hideLoadingDialog() {
        // Does nothing if no dialog was created or it is already hidden.
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }


    /**
     * 显示空数据提示
     * @param message 空数据内容（可选，默认从资源文件获取"暂无文件"）
     */
    protected fun showEmptyState(message: String = getString(R.string.common_empty_file)) {
        // 从布局中查找空数据容器（需子布局包含对应id）
        val emptyLayout = findViewById<View>(R.id.layout_common_empty)
        // If the subclass layout has no view with this id, the safe call makes the method do
        // nothing.
        emptyLayout?.visibility = View.VISIBLE

        // 更新提示文字
        val tvEmpty = findViewById<TextView>(R.id.tv_common_empty)
        tvEmpty?.text = message
    }

    /**
     * 显示空资源提示
     * @param messageResId 空数据内容（可选）
     */
    protected fun showEmptyState(@StringRes messageResId: Int) {
        val message = getString(messageResId)
        showEmptyState(message)
    }


    /**
     * 隐藏空数据提示
     */
    protected fun hideEmptyState() {
        val emptyLayout = findViewById<View>(R.id.layout_common_empty)
        emptyLayout?.visibility = View.GONE
    }


    override fun onResume() {
        super.onResume()
        updateScreenSecurityFlag()
    }

    /**
     * The dialog is dismissed and dropped before super.onDestroy so it does not outlive the
     * window. The binding is cleared afterwards, and any later binding access throws
     * IllegalStateException.
     */
    override fun onDestroy() {
        hideLoadingDialog() // 确保销毁时关闭
        loadingDialog = null
        super.onDestroy()
        _binding = null
        AppManager.getAppManager().finishActivity(this)
        EvenBusUtil.instance().unRegister(this)
    }


    /**
     * 初始化透明状态栏
     */
    @SuppressLint("InlinedApi")
    private fun initStatusBar() {
        // 新版本适配
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // 设置状态栏颜色为透明
        window.statusBarColor = Color.TRANSPARENT
        // 设置状态栏字体为深色
        val decor = window.decorView
        // The light-status-bar bit is ORed into the existing flags so other system UI flags
        // already set are kept.
        val ui = decor.systemUiVisibility
        decor.systemUiVisibility = ui or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }


    /**
     * 核心方法：更新页面的录屏权限状态
     * 根据 isCanScreenRecording 属性值，动态添加/移除不可截屏标记
     */
    private fun updateScreenSecurityFlag() {
        // FLAG_SECURE is added or cleared from the current value of isCanScreenRecording each time
        // this runs, so a change made at runtime only takes effect at the next onResume.
        if (isCanScreenRecording) {
            // 允许录屏：移除不可截屏标记 底层 WindowManager.LayoutParams.FLAG_SECURE 标记
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            // 禁止录屏：添加不可截屏标记
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }


    /**
     * Empty main-thread subscriber for EventMessage of any payload type, delivered while the
     * activity is registered between onCreate and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventMessage: EventMessage<*>) {

    }


    /**
     * 子类实现
     */
    protected abstract fun initView()
    /**
     * Although declared in this order, onCreate calls them as initView, initData, initListener.
     */
    protected abstract fun initListener()
    protected abstract fun initData()
}
