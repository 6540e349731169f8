/*
 * Robolectric tests of format compression for pictures and video, started from the select-file
 * screen and from FileZipDialog directly. Outputs are checked with the probe helper, whose text
 * the tests expect as codec, width and height joined by commas. The direct tests use the same
 * sequence as the archive tests: build a FILE-mode dialog, take the list confirmed fills, press
 * options, then hand its single entry to ImgZipProcessor.compress. Media inputs are made by the
 * picture, video and ffmpeg helpers before the screens open.
 */
package com.jk.fastzip.app

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.TestSteps.confirmed
import com.jk.fastzip.app.TestSteps.exec
import com.jk.fastzip.app.TestSteps.ffmpeg
import com.jk.fastzip.app.TestSteps.list
import com.jk.fastzip.app.TestSteps.openWithImports
import com.jk.fastzip.app.TestSteps.passPaywall
import com.jk.fastzip.app.TestSteps.picture
import com.jk.fastzip.app.TestSteps.probe
import com.jk.fastzip.app.TestSteps.row
import com.jk.fastzip.app.TestSteps.rows
import com.jk.fastzip.app.TestSteps.video
import com.jk.fastzip.app.TestSteps.waitUntil
import com.jk.fastzip.app.activity.SelectFileActivity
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CompressTest {

    @Test
    fun imageFormatCompressFromSelectFileOpensCompressTabWithBlinkingRecord() {
        // first is the main screen's controller, used later with pause, resume and get; second is
        // the select screen.
        val (main, select) = openWithImports(R.id.sl_picture_layout, SelectFileActivity::class.java,
            "a.png" to picture("320x240"), "b.png" to picture("160x120"))
        // Both pictures are selected, so the dialog and the output below cover two files.
        row(list(select), 0).performClick()
        row(list(select), 1).performClick()
        val button = select.findViewById<TextView>(R.id.ct_zip)
        assertEquals("图片格式压缩", button.text.toString())
        button.performClick()

        val dialog = ShadowDialog.getLatestDialog() as FileZipDialog
        val savePath = dialog.findViewById<TextView>(R.id.file_save_path).text.toString()
        // For pictures the dialog shows the image folder as its save path.
        assertEquals(FilePathManager.getImgPath(), savePath)
        dialog.findViewById<EditText>(R.id.et_filename).setText("pics")
        dialog.findViewById<View>(R.id.ct_zip).performClick()
        passPaywall(select)
        waitUntil("the compress to end") { select.isFinishing }

        // Outputs go into a folder named after the typed name. Each file is the source name
        // prefixed with a two-digit index and an underscore, for example 01_a.png.
        val outputs = File(savePath, "pics").listFiles()!!.map { it.name }.sorted()
        assertEquals(listOf("a.png", "b.png"), outputs.map { it.substringAfter("_") }.sorted())
        // The names are sorted, so the prefixes must run 01, 02 with no gap.
        assertEquals(listOf("01", "02"), outputs.map { it.substringBefore("_") })
        // Back on the main screen: the compress tab is selected and the new record blinks on top
        // (frames held to the clock, so the 2 s blink doesn't run through in one idle).
        ShadowChoreographer.setPaused(true)
        // Pausing and resuming the main controller is how the test returns to the main screen.
        main.pause().resume()
        val records = main.get().findViewById<RecyclerView>(R.id.rvRecord)
        // rows keys are the row names in list order, so the first key is the top record.
        waitUntil("the pics record on top") { rows(records).keys.firstOrNull() == "pics" }
        assertEquals(0, main.get().findViewById<TabLayout>(R.id.recordTabLayout).selectedTabPosition)
        val row = records.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rootLayout)
        // A non-zero fill colour on the top row's background marks the blink; zero would be
        // transparent.
        assertTrue((row.background as GradientDrawable).color!!.defaultColor != 0)
    }

    @Test
    fun videoFormatCompressTakesOneVideoOnly() {
        // The video function reference writes each file; second is the select screen.
        val select = openWithImports(R.id.sl_video_layout, SelectFileActivity::class.java, "v1.mp4" to ::video, "v2.mp4" to ::video).second
        val list = list(select)
        row(list, 0).performClick()
        row(list, 1).performClick()
        val button = select.findViewById<TextView>(R.id.ct_zip)
        assertEquals("视频格式压缩", button.text.toString())
        button.performClick()
        // With two videos selected the button only shows this toast, and no compress dialog opens.
        assertEquals("仅支持单个视频压缩", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() !is FileZipDialog)

        // A second tap on row 1 clears its selection, leaving one video.
        row(list, 1).performClick()
        button.performClick()
        val dialog = ShadowDialog.getLatestDialog() as FileZipDialog
        val savePath = dialog.findViewById<TextView>(R.id.file_save_path).text.toString()
        assertEquals(FilePathManager.getVideoPath(), savePath)
        dialog.findViewById<EditText>(R.id.et_filename).setText("clip")
        // ct_reduce_zip selects the option labelled 缩小优先 in the existing comment, which is what
        // gives the small frame size checked below.
        dialog.findViewById<View>(R.id.ct_reduce_zip).performClick() // 缩小优先
        dialog.findViewById<View>(R.id.ct_zip).performClick()
        passPaywall(select)
        waitUntil("the compress to end") { select.isFinishing }

        val output = File(savePath, "clip").listFiles()!!.single()
        assertTrue(output.name.endsWith(".mp4"))
        // The output must be H.264 at 240x180.
        assertEquals("h264,240,180", probe(output))
    }

    @Test
    fun imageOptionsGiveTheirFormatAndSize() {
        // A 2000x1000 PNG, so size changes show as exact numbers.
        val source = File(RuntimeEnvironment.getApplication().cacheDir, "wide.png")
        picture("2000x1000")(source)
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
        // Each case uses a fresh dialog. Worked sizes: the webp case scales 2000x1000 to 1500x750,
        // a factor of 0.75; a 1200x1200 box fits it as 1200x600, a factor of 0.6.
        cases.forEachIndexed { index, (option, format, expected) ->
            val dialog = FileZipDialog(host, FileZipDialog.Config(FileQueryHelper.TypeTab.IMAGE, FileZipDialog.CompressMode.FILE, item, 1, item.sizeBytes!!))
            val results = confirmed(dialog)
            dialog.findViewById<View>(option).performClick()
            dialog.findViewById<View>(format).performClick()
            // Only the last case frees the ratio and types 300x200, which is kept exactly even
            // though it changes the aspect ratio.
            if (index == cases.lastIndex) {
                dialog.findViewById<View>(R.id.tv_fixation_px).performClick() // free the ratio
                dialog.findViewById<EditText>(R.id.et_width).setText("300")
                dialog.findViewById<EditText>(R.id.et_height).setText("200")
            }
            dialog.findViewById<View>(R.id.ct_zip).performClick()
            val output = ImgZipProcessor.compress(listOf(item), results.single()).getOrThrow().outputFiles.single()
            assertEquals(expected.second, output.extension)
            // The message names the case index, so a failure points to its row in cases.
            assertEquals("case $index", expected.first, probe(output))
        }
        /** [file] compressed in its original format after the [options] are pressed. */
        fun compressed(file: File, vararg options: Int): File {
            // Same FILE-mode dialog as above; compress below gets a copy of item with the new name
            // and path, and the other fields are left as copied.
            val dialog = FileZipDialog(host, FileZipDialog.Config(FileQueryHelper.TypeTab.IMAGE, FileZipDialog.CompressMode.FILE, item, 1, item.sizeBytes!!))
            val results = confirmed(dialog)
            options.forEach { dialog.findViewById<View>(it).performClick() }
            dialog.findViewById<View>(R.id.ct_zip).performClick()
            return ImgZipProcessor.compress(listOf(item.copy(name = file.name, fullPath = file.path)), results.single())
                .getOrThrow().outputFiles.single()
        }
        // A quote in a source name reaches ffmpeg as it is.
        val output = compressed(source.copyTo(File(source.parentFile, "say \"hi\".png")))
        // In the output name each double quote becomes an underscore after the 01_ prefix, while
        // the size is kept.
        assertEquals("01_say _hi_.png", output.name)
        assertEquals("png,2000,1000", probe(output))
        // 清晰 on an original-format WebP keeps WebP's quality scale, so the picture stays close to its source.
        val webp = File(source.parentFile, "wide.webp").also { ffmpeg("-i", source.path, "-lossless", "1", it.path) }
        // A lossless WebP source compressed with the ct_distinct_zip option in its original
        // format.
        val clear = compressed(webp, R.id.ct_distinct_zip)
        // The ffmpeg psnr filter compares the output with its source; its report is taken from
        // exec's second value.
        val psnr = exec("ffmpeg", "-i", clear.path, "-i", webp.path, "-lavfi", "psnr", "-f", "null", "-").second
        // An average PSNR above 45 means the output stays close to the lossless source; the report
        // is the failure message.
        assertTrue(psnr, Regex("average:([0-9.]+)").find(psnr)!!.groupValues[1].toDouble() > 45)
    }
}
