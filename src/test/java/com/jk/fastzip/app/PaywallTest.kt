/*
 * Follows the paywall from first launch through a first compress. The checks are the login prompt,
 * one free trial, and then the VIP page, while a VIP user runs every operation at once. Before
 * each test, VipManager's static registration and config are reset, and agreeAtStart is run so the
 * config switches the paywall on and the splash moves to the guide page, whose intent is kept.
 * mainWithOneRecord closes that guide page to reach a main screen with one record. compressAll
 * runs an operation, and awaitOperation checks it started at once and waits for its loading dialog
 * to close.
 */
package com.jk.fastzip.app

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braredor.common.view.AutoPollRecyclerView
import com.jk.fastzip.app.TestSteps.findByText
import com.jk.fastzip.app.TestSteps.agreeAtStart
import com.jk.fastzip.app.TestSteps.logIn
import com.jk.fastzip.app.TestSteps.next
import com.jk.fastzip.app.TestSteps.started
import com.jk.fastzip.app.TestSteps.waitUntil
import com.jk.fastzip.app.activity.GuidePayActivity
import com.jk.fastzip.app.activity.MainActivity
import com.jk.fastzip.app.activity.UserVipActivity
import com.jk.fastzip.app.bean.ConfigBean
import com.jk.fastzip.app.utils.FilePathManager
import com.jk.fastzip.app.utils.VipManager
import com.jk.fufeicommon.activity.FufeiCommonLoginActivity
import com.jk.fufeicommon.utils.FufeiCommonDataUtil
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    /**
     * A getter, so the application is looked up again on every use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Set in startWithConsent and replayed into a new GuidePayActivity by mainWithOneRecord.
     */
    private lateinit var guidePage: Intent

    @Before
    fun startWithConsent() {
        // Static state outlives a test: no operation waits for a login, and the config is asked for anew.
        if (EventBus.getDefault().isRegistered(VipManager)) EventBus.getDefault().unregister(VipManager)
        // A new ConfigBean replaces whatever an earlier test left in the singleton.
        VipManager.configBean = ConfigBean()
        // The start: consent, the config turns the paywall on, and the splash moves on to the guide page.
        guidePage = started(agreeAtStart(), GuidePayActivity::class.java)
    }

    @Test
    fun firstOperationAsksLoginThenRunsOnceFreeThenOpensVipPage() {
        val main = mainWithOneRecord()
        compressAll(main)
        val login = next(main, FufeiCommonLoginActivity::class.java)
        // Tapping the login button with no phone number is refused with a toast, and the login
        // page stays open.
        findByText(login.window.decorView, "登录").performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        logIn(login)
        assertTrue(login.isFinishing)

        // After the login the operation goes on, through the trial dialog first.
        val trial = ShadowDialog.getLatestDialog()
        val free = trial.findViewById<TextView>(com.braredor.common.R.id.cancel)
        assertEquals("免费试用", free.text.toString())
        free.performClick()
        awaitOperation()
        // The trial run leaves notes.zip in the image folder.
        assertTrue(File(FilePathManager.getImgPath(), "notes.zip").isFile)

        // The free operation is used up: the next one opens the VIP page and runs nothing.
        val made = File(FilePathManager.getImgPath()).list()!!.size
        compressAll(main)
        started(main, UserVipActivity::class.java)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(made, File(FilePathManager.getImgPath()).list()!!.size)
    }

    @Test
    fun vipUserPassesStraightThroughEveryTime() {
        val main = mainWithOneRecord()
        compressAll(main)
        // VIP is set before the login finishes, so after it the operation runs with no trial
        // dialog, which awaitOperation checks.
        FufeiCommonDataUtil.setIsVip(app, true)
        logIn(next(main, FufeiCommonLoginActivity::class.java))
        awaitOperation()
        compressAll(main)
        awaitOperation()
        // Drains every activity the main screen started, in order, until the queue is empty.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.contains(UserVipActivity::class.java.name))
        // Each of the two runs leaves one archive.
        assertEquals(2, File(FilePathManager.getImgPath()).list()!!.size)
    }

    @Test
    fun vipPagesShowBannerScrollingPicturesAndPlansAndStayWhenUnpaid() {
        // Both VIP pages are checked the same way, and each is torn down before the next is built.
        for (page in listOf(UserVipActivity::class.java, GuidePayActivity::class.java)) {
            val controller = Robolectric.buildActivity(page).setup()
            val activity = controller.get()
            assertEquals(4, activity.findViewById<Banner<*, *>>(R.id.mBanner).realCount)
            val pictures = activity.findViewById<AutoPollRecyclerView>(R.id.vip_recyclerView)
            // The picture list reports Int.MAX_VALUE items and has to move by itself within a
            // second of main-looper time.
            assertEquals(Int.MAX_VALUE, pictures.adapter!!.itemCount)
            val offset = pictures.computeHorizontalScrollOffset()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertTrue(pictures.computeHorizontalScrollOffset() > offset)

            val payView = activity.findViewById<View>(R.id.payView)
            findByText(payView, "年度会员  ¥68").performClick()
            // The pay button's text differs between the guide page and the VIP page.
            findByText(payView, if (page == GuidePayActivity::class.java) "立即开通" else "立即支付").performClick()
            assertEquals("未支付：年度会员", ShadowToast.getTextOfLatestToast())
            assertFalse(activity.isFinishing)
            assertFalse(FufeiCommonDataUtil.isVip(app))
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun loginLinkOpensLoginAndOnlyAVipLoginClosesThePage() {
        val page = Robolectric.buildActivity(UserVipActivity::class.java).setup().get()
        // false comes first: a non-VIP login must leave the page open, or the second round would
        // have no page to tap.
        for (vip in listOf(false, true)) {
            findByText(page.findViewById(R.id.payView), "登录").performClick()
            FufeiCommonDataUtil.setIsVip(app, vip)
            logIn(next(page, FufeiCommonLoginActivity::class.java))
            assertEquals(vip, page.isFinishing)
        }
    }

    private fun mainWithOneRecord(): MainActivity {
        // The app's folders outlive a test: start from an empty one.
        File(FilePathManager.getZipPath()).deleteRecursively()
        File(FilePathManager.getZipPath()).mkdirs()
        File(FilePathManager.getZipPath(), "notes.txt").writeText("hello")
        // Closing the guide page opens the main screen.
        val guide = Robolectric.buildActivity(GuidePayActivity::class.java, guidePage).setup().get()
        guide.findViewById<View>(R.id.img_close).performClick()
        assertTrue(guide.isFinishing)
        val main = next(guide, MainActivity::class.java)
        // The record list loads asynchronously, so this polls until it has at least one row.
        waitUntil("the record") { main.findViewById<RecyclerView>(R.id.rvRecord).adapter!!.itemCount > 0 }
        return main
    }

    /** Selects every record, 压缩, and confirms the compress dialog as it opens. */
    private fun compressAll(main: MainActivity) {
        // Enters select mode, selects all, taps compress and confirms the dialog. It then cancels
        // the selection so the next call starts again from normal mode.
        main.findViewById<View>(R.id.tv_select).performClick()
        main.findViewById<View>(R.id.tv_select_all).performClick()
        main.findViewById<View>(R.id.tv_zip).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ct_zip).performClick()
        main.findViewById<View>(R.id.tv_cancel).performClick()
    }

    /** The operation runs at once (its loading dialog shows, no trial dialog) and ends. */
    private fun awaitOperation() {
        // If a trial dialog showed instead, it has no tv_common_loading view, and the assertion
        // fails.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.findViewById<View>(com.braredor.common.R.id.tv_common_loading) != null)
        waitUntil("the operation to end") { !loading.isShowing }
    }
}
