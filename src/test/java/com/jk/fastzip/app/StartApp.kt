/*
 * The launcher activity class is resolved from the package manager's launch intent and built
 * through its full lifecycle. After a second of looper time, its window and any dialog on top are
 * rendered onto one bitmap.
 */
package com.jk.fastzip.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (README): Robolectric is this app's host here. It launches the manifest's launcher activity,
 * lets it run, saves a screenshot of what shows to target/start-screen.png and prints the screen's name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        // Idling advances the main looper clock by one second, so delayed posts due within that
        // time run before the screenshot.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A white fill goes down first, because an ARGB_8888 bitmap starts transparent and the
        // decor view may not paint every pixel.
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            val view = dialog.window!!.decorView
            // A dialog has its own window outside the activity's decor view, so it is drawn
            // separately: a translucent black scrim over the screen, then the dialog centered on
            // it.
            canvas.drawColor(0x99000000.toInt())
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
        }
        // The relative path resolves against the test process's working directory.
        val file = File("target/start-screen.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.name}" + if (dialog?.isShowing == true) " (showing a dialog)" else "")
        println("Screenshot: ${file.absolutePath}")
    }
}
