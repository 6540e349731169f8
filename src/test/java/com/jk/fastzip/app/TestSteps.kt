package com.jk.fastzip.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.braredor.common.dialog.CommonDialog
import com.jk.fufeicommon.activity.FufeiCommonLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Steps the tests of several screens share: waiting for the app, the paywall, finding views. */
object TestSteps {
    /** Idles the main looper until [done] holds (background work included), failing after 60 s. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("timed out waiting for $what; last toast: ${ShadowToast.getTextOfLatestToast()}",
                System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The paywall as a user meets it after pressing an operation on [from]: the first time the
     * login screen (a phone number, 登录), then the trial dialog, where 免费试用 lets it run.
     */
    fun passPaywall(from: Activity) {
        val login = shadowOf(from).nextStartedActivity
        if (login != null) {
            assertEquals(FufeiCommonLoginActivity::class.java.name, login.component!!.className)
            val screen = Robolectric.buildActivity(FufeiCommonLoginActivity::class.java, login).setup().get()
            findEditText(screen.window.decorView).setText("13800000000")
            findByText(screen.window.decorView, "登录").performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val trial = ShadowDialog.getLatestDialog() as CommonDialog
        assertTrue(trial.isShowing)
        val free = trial.findViewById<TextView>(com.braredor.common.R.id.cancel)
        assertEquals("免费试用", free.text.toString())
        free.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun findByText(root: View, text: String): View =
        all(root).first { it is TextView && it.text.toString() == text }

    fun findEditText(root: View): EditText = all(root).filterIsInstance<EditText>().first()

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()
}
