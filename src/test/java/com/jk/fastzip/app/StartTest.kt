package com.jk.fastzip.app

import android.os.Looper
import com.braredor.common.Constant
import com.braredor.common.utils.SpUtil
import com.jk.fastzip.app.activity.GuidePayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
        assertTrue(SpUtil.getBoolean(RuntimeEnvironment.getApplication(), Constant.SP_IS_AGREE_UNDERGARMENTS))
        // Not VIP and the config's paywall is on: the guide page opens, once.
        assertEquals(GuidePayActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(splash.isFinishing)
    }
}
