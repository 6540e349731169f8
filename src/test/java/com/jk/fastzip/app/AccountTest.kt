/*
 * Robolectric tests for the account side of the app: the mine page hosted by the drawer screen,
 * the login check the app runs at start, and the analytics started once the splash consent is
 * accepted. In the login tests the class registers itself on the default EventBus and keeps each
 * LOGIN_OVERDUE message in overdue, and cleanUp unregisters it and drops the WorkManager delegate
 * after every test. Those tests must call useOwnWorkManager before anything enqueues work. Each
 * runLoginCheck then calls FufeiCommonUtil.init and blocks until all work tagged with
 * FufeiCommonCheckLoginWork's class name has finished and succeeded.
 */
package com.jk.fastzip.app

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.jk.fastzip.app.TestSteps.findByText
import com.jk.fastzip.app.TestSteps.logIn
import com.jk.fastzip.app.TestSteps.waitUntil
import com.jk.fastzip.app.activity.MainActivity
import com.jk.fastzip.app.activity.MineDrawerActivity
import com.jk.fastzip.app.activity.SplashActivity
import com.jk.fastzip.app.activity.UserVipActivity
import com.jk.fufeicommon.activity.FufeiCommonLoginActivity
import com.jk.fufeicommon.event.FufeiCommonEventMessage
import com.jk.fufeicommon.event.FufeiCommonEventbusCode
import com.jk.fufeicommon.fragment.FufeiCommonMineFragment
import com.jk.fufeicommon.utils.FufeiCommonDataUtil
import com.jk.fufeicommon.utils.FufeiCommonUtil
import com.jk.fufeicommon.work.FufeiCommonCheckLoginWork
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter rather than a stored value, so each access reads the application of the test now
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled only by onEvent. JUnit makes a new instance for each test, so the count starts at
     * zero in every test.
     */
    private val overdue = mutableListOf<FufeiCommonEventMessage<*>>()

    /**
     * EventBus delivers here by message class, so every FufeiCommonEventMessage posted while
     * registered arrives, whatever its code.
     */
    @Subscribe
    fun onEvent(message: FufeiCommonEventMessage<Any>) {
        // Only the overdue code is counted, so other account messages posted by the check or the
        // sign-in leave the count unchanged.
        if (message.code == FufeiCommonEventbusCode.LOGIN_OVERDUE) overdue += message
    }

    @After
    fun cleanUp() {
        // The default EventBus and WorkManager outlive a test.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        // Clears the instance installed by useOwnWorkManager, so the next test does not find work
        // bound to this test's application.
        WorkManagerImpl.setDelegate(null)
    }

    @Test
    fun mineEntryHostsTheMinePageOnceAndItsGoVipOpensTheVipPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.iv_me).performClick()
        // Tapping iv_me only records an intent; the drawer below is built from that same intent,
        // so its extras reach the screen as in the app.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MineDrawerActivity::class.java.name, intent.component!!.className)
        val drawer = Robolectric.buildActivity(MineDrawerActivity::class.java, intent).setup()
        // Checks the same counts before and after a recreate: recreation must not add a second
        // FufeiCommonMineFragment or a second child view to fl_container.
        for (recreated in listOf(false, true)) {
            if (recreated) drawer.recreate()
            assertEquals(1, drawer.get().supportFragmentManager.fragments.count { it is FufeiCommonMineFragment })
            assertEquals(1, drawer.get().findViewById<ViewGroup>(R.id.fl_container).childCount)
        }
        // The button is found by its label inside fl_container, so the match only covers views of
        // the hosted mine page.
        findByText(drawer.get().findViewById(R.id.fl_container), "开通会员").performClick()
        assertEquals(UserVipActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Only the tap opens it: a main screen made later (a rotation, the app brought back) opens nothing.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).nextStartedActivity)
    }

    @Test
    fun loginCheckAtStartKeepsATokenTheSignInIssued() {
        // Installed before the sign-in, so any login-check work enqueued from here on runs on this
        // test's instance.
        useOwnWorkManager()
        logIn(Robolectric.buildActivity(FufeiCommonLoginActivity::class.java).setup().get())
        // The token the sign-in stored. It must be non-empty, or the later equality would pass
        // without any token being kept.
        val token = FufeiCommonDataUtil.getJWT(app)
        assertTrue(token.isNotEmpty())
        // Registered only after the sign-in, so overdue counts only messages posted by the check
        // itself.
        EventBus.getDefault().register(this)
        runLoginCheck()
        assertEquals(token, FufeiCommonDataUtil.getJWT(app))
        assertTrue(overdue.isEmpty())
    }

    @Test
    fun loginCheckClearsAnUnknownTokenAndDoesNothingWithoutOne() {
        useOwnWorkManager()
        // A token no sign-in in this test issued, plus a user name and the VIP flag, so the check
        // can be seen clearing all three.
        FufeiCommonDataUtil.saveJWT(app, "token-from-elsewhere")
        FufeiCommonDataUtil.saveUserName(app, "13800000000")
        FufeiCommonDataUtil.setIsVip(app, true)
        EventBus.getDefault().register(this)
        runLoginCheck()
        // One LOGIN_OVERDUE message, and the token, the user_name preference and the VIP flag are
        // all reset.
        assertEquals(1, overdue.size)
        assertEquals("", FufeiCommonDataUtil.getJWT(app))
        assertEquals("", FufeiCommonDataUtil.preferences(app).getString("user_name", null))
        assertFalse(FufeiCommonDataUtil.isVip(app))

        // A second run finds no token: overdue stays at 1, so a check without a token posts
        // nothing.
        runLoginCheck()
        assertEquals(1, overdue.size)
    }

    @Test
    fun consentStartsTheAnalyticsAndScreensReportTheirEvents() {
        // Building the splash shows the consent dialog; until its positive button is pressed,
        // nothing is logged under AppStatistics.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(ShadowLog.getLogsForTag("AppStatistics").isEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the main-looper tasks queued by the click, so the initialisation has logged before
        // the assertions read the logs.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").any { it.msg == "init com.jk.fastzip.app deviceType=1 pushSecret=" })
        // Exact line match: a change in package, soft, channel, debug flag or appId fails this
        // assertion.
        assertTrue(ShadowLog.getLogsForTag("AppStatistics")
            .any { it.msg == "init com.jk.fastzip.app soft=zip channel=local debug=false appId=1" })
        // A main screen created after consent must log its own screen event under the same tag.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(ShadowLog.getLogsForTag("AppStatistics").any { it.msg == "event application / main" })
    }

    /**
     * WorkManager outlives a test with the first test's application; this test's own instance, built from the app's
     * configuration, runs the work against this test's application.
     */
    private fun useOwnWorkManager() {
        // The cast fails if the test application is not a FileApplication, so the test depends on
        // the app's own application class.
        val configuration: Configuration = (app as FileApplication).workManagerConfiguration
        // WorkManagerTaskExecutor wraps the configuration's task executor, so work runs on the
        // executor the app configured.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, configuration, WorkManagerTaskExecutor(configuration.taskExecutor)))
        // Waits for any check already tagged; with none, both conditions hold at once, since all()
        // on an empty list is true.
        awaitLoginChecks()
    }

    /** Starts the check as the app's start does, and waits until it has run. */
    private fun runLoginCheck() {
        FufeiCommonUtil.init(app, false)
        awaitLoginChecks()
    }

    private fun awaitLoginChecks() {
        // A local function so each call queries again and sees fresh states; get() blocks on the
        // query's future.
        fun infos() = WorkManager.getInstance(app).getWorkInfosByTag(FufeiCommonCheckLoginWork::class.java.name).get()
        // A worker starts from the main thread.
        waitUntil("the login checks") { infos().all { it.state.isFinished } }
        // The list's text is the failure message, so a FAILED or CANCELLED work shows its state.
        // Both of those count as finished, so the wait above passes for them and this assertion is
        // what catches them.
        assertTrue(infos().toString(), infos().all { it.state == WorkInfo.State.SUCCEEDED })
    }
}
