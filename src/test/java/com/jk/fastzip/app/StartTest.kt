package com.jk.fastzip.app

import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import com.braredor.common.Constant
import com.braredor.common.utils.SpUtil
import com.jk.fastzip.app.activity.GuidePayActivity
import com.jk.fastzip.app.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun consentOpensExactlyOneNextScreen() {
        val splash = TestSteps.agreeAtStart()
        // Let any second scheduled move run too.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        assertTrue(SpUtil.getBoolean(RuntimeEnvironment.getApplication(), Constant.SP_IS_AGREE_USER_AGREEMENT))
        // Not VIP and the config's paywall is on: the guide page opens, once.
        assertEquals(GuidePayActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aRecreatedOrLeftSplashOpensNoExtraScreen() {
        SpUtil.saveBoolean(RuntimeEnvironment.getApplication(), Constant.SP_IS_AGREE_USER_AGREEMENT, true)
        // Recreated (a rotation) while it waits: one next screen opens in all.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        awaitImage(controller.get())
        val recreated = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        assertTrue(shadowOf(recreated).nextStartedActivity != null)
        assertNull(shadowOf(recreated).nextStartedActivity)
        // Left with back during the wait: nothing opens.
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        awaitImage(left)
        left.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        assertNull(shadowOf(left).nextStartedActivity)
    }

    /** Waits, with the clock held, until the splash image is shown and its 2 s wait begins. */
    private fun awaitImage(splash: Activity) {
        val image = splash.findViewById<ImageView>(R.id.iv_img)
        val deadline = System.currentTimeMillis() + 60_000
        while (image.drawable == null) {
            assertTrue(System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
