package com.jk.fastzip.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.GradientDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.CompressSteps.clickRow
import com.jk.fastzip.app.CompressSteps.confirmed
import com.jk.fastzip.app.CompressSteps.ffmpeg
import com.jk.fastzip.app.CompressSteps.importFile
import com.jk.fastzip.app.CompressSteps.openFromMain
import com.jk.fastzip.app.CompressSteps.probe
import com.jk.fastzip.app.CompressSteps.rowName
import com.jk.fastzip.app.CompressSteps.startApp
import com.jk.fastzip.app.CompressSteps.video
import com.jk.fastzip.app.TestSteps.passPaywall
import com.jk.fastzip.app.TestSteps.waitUntil
import com.jk.fastzip.app.activity.MainActivity
import com.jk.fastzip.app.activity.SelectFileActivity
import com.jk.fastzip.app.activity.SplashActivity
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.dialog.FileZipDialog
import com.jk.fastzip.app.utils.FilePathManager
import com.jk.fastzip.app.utils.FileQueryHelper
import com.jk.fastzip.app.utils.ImgZipProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CompressTest {

    @Test
    fun imageFormatCompressFromSelectFileOpensCompressTabWithBlinkingRecord() {
        startApp()
        importFile("a.png") { ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", it.path) }
        importFile("b.png") { ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120", "-frames:v", "1", it.path) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val select = openFromMain(main, R.id.sl_picture_layout, SelectFileActivity::class.java)
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the two files") { list.adapter!!.itemCount == 2 }
        clickRow(list, 0)
        clickRow(list, 1)
        val button = select.findViewById<TextView>(R.id.ct_zip)
        assertEquals("图片格式压缩", button.text.toString())
        button.performClick()

        val dialog = ShadowDialog.getLatestDialog() as FileZipDialog
        val savePath = dialog.findViewById<TextView>(R.id.file_save_path).text.toString()
        assertEquals(FilePathManager.getImgPath(), savePath)
        dialog.findViewById<EditText>(R.id.et_filename).setText("pics")
        dialog.findViewById<View>(R.id.ct_zip).performClick()
        passPaywall(select)
        waitUntil("the compress to end") { select.isFinishing }

        val outputs = File(savePath, "pics").listFiles()!!.map { it.name }.sorted()
        assertEquals(listOf("a.png", "b.png"), outputs.map { it.substringAfter("_") }.sorted())
        assertEquals(listOf("01", "02"), outputs.map { it.substringBefore("_") })
        // Back on the main screen: the compress tab is selected and the new record blinks on top
        // (frames held to the clock, so the 2 s blink doesn't run through in one idle).
        ShadowChoreographer.setPaused(true)
        main.pause().resume()
        val records = main.get().findViewById<RecyclerView>(R.id.rvRecord)
        waitUntil("the pics record on top") { rowName(records.findViewHolderForAdapterPosition(0)) == "pics" }
        assertEquals(0, main.get().findViewById<TabLayout>(R.id.recordTabLayout).selectedTabPosition)
        val row = records.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rootLayout)
        assertTrue((row.background as GradientDrawable).color!!.defaultColor != 0)
    }

    @Test
    fun videoFormatCompressTakesOneVideoOnly() {
        startApp()
        importFile("v1.mp4") { video(it) }
        importFile("v2.mp4") { video(it) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val select = openFromMain(main, R.id.sl_video_layout, SelectFileActivity::class.java)
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the two files") { list.adapter!!.itemCount == 2 }
        clickRow(list, 0)
        clickRow(list, 1)
        val button = select.findViewById<TextView>(R.id.ct_zip)
        assertEquals("视频格式压缩", button.text.toString())
        button.performClick()
        assertEquals("仅支持单个视频压缩", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() !is FileZipDialog)

        clickRow(list, 1)
        button.performClick()
        val dialog = ShadowDialog.getLatestDialog() as FileZipDialog
        val savePath = dialog.findViewById<TextView>(R.id.file_save_path).text.toString()
        assertEquals(FilePathManager.getVideoPath(), savePath)
        dialog.findViewById<EditText>(R.id.et_filename).setText("clip")
        dialog.findViewById<View>(R.id.ct_reduce_zip).performClick() // 缩小优先
        dialog.findViewById<View>(R.id.ct_zip).performClick()
        passPaywall(select)
        waitUntil("the compress to end") { select.isFinishing }

        val output = File(savePath, "clip").listFiles()!!.single()
        assertTrue(output.name.endsWith(".mp4"))
        assertEquals("h264,240,180", probe(output))
    }

    @Test
    fun imageOptionsGiveTheirFormatAndSize() {
        val source = File(RuntimeEnvironment.getApplication().cacheDir, "wide.png")
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=2000x1000", "-frames:v", "1", source.path)
        val item = FileItem(name = source.name, fullPath = source.path, sizeBytes = source.length(), extension = "png")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // option, output format, expected "codec,width,height" and extension
        val cases = listOf(
            Triple(R.id.ct_ai_zip, R.id.ct_original_format, "png,2000,1000" to "png"),
            Triple(R.id.ct_distinct_zip, R.id.ct_jpg, "mjpeg,2000,1000" to "jpg"),
            Triple(R.id.ct_reduce_zip, R.id.ct_webp, "webp,1500,750" to "webp"),
            // 指定像素 keeping the ratio: the size fields are locked, so the 1200x1200 box applies;
            // the last case frees the ratio and types 300x200.
            Triple(R.id.ct_pixel_zip, R.id.ct_png, "png,1200,600" to "png"),
            Triple(R.id.ct_pixel_zip, R.id.ct_jpg, "mjpeg,300,200" to "jpg"),
        )
        cases.forEachIndexed { index, (option, format, expected) ->
            val dialog = FileZipDialog(host, FileZipDialog.Config(FileQueryHelper.TypeTab.IMAGE, FileZipDialog.CompressMode.FILE, item, 1, item.sizeBytes!!))
            val results = confirmed(dialog)
            dialog.findViewById<View>(option).performClick()
            dialog.findViewById<View>(format).performClick()
            if (index == cases.lastIndex) {
                dialog.findViewById<View>(R.id.tv_fixation_px).performClick() // free the ratio
                dialog.findViewById<EditText>(R.id.et_width).setText("300")
                dialog.findViewById<EditText>(R.id.et_height).setText("200")
            }
            dialog.findViewById<View>(R.id.ct_zip).performClick()
            val output = ImgZipProcessor.compress(listOf(item), results.single()).getOrThrow().outputFiles.single()
            assertEquals(expected.second, output.extension)
            assertEquals("case $index", expected.first, probe(output))
        }
    }
}

// ---- helpers shared by the compress tests ----
// The app's own folders (FilePathManager) keep the first test's path for the whole run, so what
// other tests made stays there: the tests name their outputs and find their rows by name.

internal object CompressSteps {
    private fun app() = RuntimeEnvironment.getApplication()

    /** The user starts the app and agrees: the splash fetches the config, which turns the paywall on. */
    fun startApp() {
        // Robolectric lists no storage volume, which the lists' all-files access check reads.
        if (runCatching { Environment.isExternalStorageManager() }.isFailure) ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app()).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO
        )
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the splash to move on") { splash.isFinishing }
    }

    /** Puts a file into the app's imports folder, as a share from another app does. */
    fun importFile(name: String, make: (File) -> Unit): File {
        val file = File(app().getExternalFilesDir("imports"), "other/$name")
        file.parentFile!!.mkdirs()
        make(file)
        return file
    }

    fun <T : Activity> openFromMain(main: ActivityController<MainActivity>, entry: Int, type: Class<T>): T {
        main.get().findViewById<View>(entry).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun rowName(holder: RecyclerView.ViewHolder?): String? =
        holder?.itemView?.findViewById<TextView>(R.id.tv_name)?.text?.toString()

    fun clickRowNamed(list: RecyclerView, name: String) {
        waitUntil("row $name") { (0 until list.adapter!!.itemCount).any { rowName(list.findViewHolderForAdapterPosition(it)) == name } }
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) }
            .first { rowName(it) == name }!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun clickRow(list: RecyclerView, position: Int) {
        waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Shows [dialog] and collects what it hands its listener on 立即压缩. */
    fun confirmed(dialog: FileZipDialog): List<FileZipDialog.Result> {
        val results = mutableListOf<FileZipDialog.Result>()
        dialog.setOnItemClickListener(object : FileZipDialog.OnItemClickListener {
            override fun onConfirm(result: FileZipDialog.Result) {
                results += result
            }
        })
        dialog.show()
        return results
    }

    fun exec(vararg command: String): Pair<Int, String> {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        process.outputStream.close()
        val output = process.inputStream.bufferedReader().readText()
        return process.waitFor() to output
    }

    fun ffmpeg(vararg args: String) {
        val (code, output) = exec("ffmpeg", "-hide_banner", "-loglevel", "error", "-y", *args)
        check(code == 0) { output }
    }

    fun video(file: File) =
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "1", "-pix_fmt", "yuv420p", file.path)

    /** "codec,width,height" of the first video stream, as ffprobe reads it. */
    fun probe(file: File): String =
        exec("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=codec_name,width,height", "-of", "csv=p=0", file.path)
            .second.trim()
}
