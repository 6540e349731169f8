package com.jk.fastzip.app

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.CompressSteps.clickRow
import com.jk.fastzip.app.CompressSteps.clickRowNamed
import com.jk.fastzip.app.CompressSteps.confirmed
import com.jk.fastzip.app.CompressSteps.ffmpeg
import com.jk.fastzip.app.CompressSteps.importFile
import com.jk.fastzip.app.CompressSteps.openFromMain
import com.jk.fastzip.app.CompressSteps.rowName
import com.jk.fastzip.app.CompressSteps.exec
import com.jk.fastzip.app.CompressSteps.startApp
import com.jk.fastzip.app.TestSteps.passPaywall
import com.jk.fastzip.app.TestSteps.waitUntil
import com.jk.fastzip.app.activity.FileMangerActivity
import com.jk.fastzip.app.activity.MainActivity
import com.jk.fastzip.app.activity.RecentQueryActivity
import com.jk.fastzip.app.activity.SelectFileActivity
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.db.RecordRepository
import com.jk.fastzip.app.dialog.FileZipDialog
import com.jk.fastzip.app.utils.FilePathManager
import com.jk.fastzip.app.utils.FileQueryHelper
import com.jk.fastzip.app.utils.ImgZipProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ArchiveCompressTest {

    @Test
    fun archiveFromSelectFileAudioList() {
        startApp()
        importFile("tone.wav") { ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1", it.path) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val select = openFromMain(main, R.id.sl_voice_layout, SelectFileActivity::class.java)
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the one file") { list.adapter!!.itemCount == 1 }
        clickRow(list, 0)
        val button = select.findViewById<TextView>(R.id.ct_zip_package)
        assertEquals("立即压缩(zip)", button.text.toString())
        button.performClick()
        val savePath = compressInDialog(name = "my songs", password = "")
        passPaywall(select)
        waitUntil("the compress to end") { select.isFinishing }

        assertEquals(FilePathManager.getVoicePath(), savePath)
        val archive = File(savePath, "my songs.zip")
        assertTrue(sevenZip("l", archive.path).second.contains("tone.wav"))
    }

    @Test
    fun archiveOptionsAndFormatGrid() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val item = sourceFile("notes.txt")
        fun archive(option: Int, gridPosition: Int? = null): File {
            val dialog = archiveDialog(host, item)
            val results = confirmed(dialog)
            dialog.findViewById<View>(option).performClick()
            if (gridPosition != null) {
                val grid = dialog.findViewById<RecyclerView>(R.id.mRecyclerView)
                waitUntil("format $gridPosition") { grid.findViewHolderForAdapterPosition(gridPosition) != null }
                grid.findViewHolderForAdapterPosition(gridPosition)!!.itemView.performClick()
            }
            dialog.findViewById<View>(R.id.ct_zip).performClick()
            return ImgZipProcessor.compress(listOf(item), results.single()).getOrThrow().outputFiles.single()
        }

        val texts = listOf(R.id.ct_ai_zip, R.id.ct_distinct_zip, R.id.ct_reduce_zip)
            .map { archiveDialog(host, item).findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("速度快", "体积小", "自定义格式"), texts)
        assertEquals("zip", archiveType(archive(R.id.ct_ai_zip)))
        assertEquals("zip", archiveType(archive(R.id.ct_distinct_zip)))

        val formats = listOf("zip", "7z", "tar", "wim", "swm", "zipx", "jar", "xpi", "odt", "ods", "epub")
        formats.forEachIndexed { position, format ->
            val output = archive(R.id.ct_reduce_zip, position)
            assertEquals(format, output.extension)
            val expected = when (format) { "7z", "tar" -> format; "wim", "swm" -> "wim"; else -> "zip" }
            assertEquals(format, expected, archiveType(output))
            assertTrue(format, sevenZip("l", output.path).second.contains("notes.txt"))
        }
    }

    @Test
    fun passwordArchivesOpenOnlyWithThatPassword() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val item = sourceFile("secret.txt")
        // zip (体积小) and 7z (自定义格式, second cell of the grid), the latter with a space in the password
        listOf("zip" to "s3cret", "7z" to "two words").forEach { (format, password) ->
            val dialog = archiveDialog(host, item)
            val results = confirmed(dialog)
            if (format == "7z") {
                dialog.findViewById<View>(R.id.ct_reduce_zip).performClick()
                val grid = dialog.findViewById<RecyclerView>(R.id.mRecyclerView)
                waitUntil("format 1") { grid.findViewHolderForAdapterPosition(1) != null }
                grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            }
            dialog.findViewById<EditText>(R.id.et_archive_password).setText(password)
            dialog.findViewById<View>(R.id.ct_zip).performClick()
            val archive = ImgZipProcessor.compress(listOf(item), results.single()).getOrThrow().outputFiles.single()
            assertEquals(format, archive.extension)

            val out = File(RuntimeEnvironment.getApplication().cacheDir, "out-$format")
            assertNotEquals(format, 0, sevenZip("x", "-o${out.path}", archive.path).first)
            assertNotEquals(format, 0, sevenZip("x", "-pwrong", "-o${out.path}", archive.path).first)
            assertEquals(format, 0, sevenZip("x", "-p$password", "-o${out.path}", "-y", archive.path).first)
            assertEquals("hello secret.txt", File(out, "secret.txt").readText())
        }
    }

    @Test
    fun passwordWithOtherFormatIsRefusedInTheDialog() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = archiveDialog(host, sourceFile("plain.txt"))
        val results = confirmed(dialog)
        dialog.findViewById<View>(R.id.ct_reduce_zip).performClick()
        val grid = dialog.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil("format 2") { grid.findViewHolderForAdapterPosition(2) != null }
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // tar
        dialog.findViewById<EditText>(R.id.et_archive_password).setText("1234")
        dialog.findViewById<View>(R.id.ct_zip).performClick()
        assertEquals("tar 格式暂不支持加密压缩，请改用 zip 或 7z", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertTrue(results.isEmpty())
    }

    @Test
    fun archiveNamesBlankRefusedClashesNumbered() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val item = sourceFile("file one.txt")
        fun compress(name: String): Result<ImgZipProcessor.ExecutionResult> {
            val dialog = archiveDialog(host, item)
            val results = confirmed(dialog)
            dialog.findViewById<EditText>(R.id.et_filename).setText(name)
            dialog.findViewById<View>(R.id.ct_zip).performClick()
            return ImgZipProcessor.compress(listOf(item), results.single())
        }

        assertEquals("压缩包名称不能为空", compress("  ").exceptionOrNull()!!.message)
        val names = List(3) { compress("clash name").getOrThrow().outputFiles.single() }
        assertEquals(listOf("clash name.zip", "clash name(1).zip", "clash name(2).zip"), names.map { it.name })
        names.forEach { assertTrue(sevenZip("l", it.path).second.contains("file one.txt")) }
    }

    @Test
    fun compressFromFileManagerSavesRecordWithPassword() {
        startApp()
        importFile("a.png") { ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1", it.path) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val manager = openFromMain(main, R.id.sl_zip_layout, FileMangerActivity::class.java)
        val list = manager.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the one file") { list.adapter!!.itemCount == 1 }
        clickRow(list, 0)
        manager.findViewById<View>(R.id.ct_zip).performClick()
        val savePath = compressInDialog(name = "from manager", password = "fm1")
        passPaywall(manager)
        waitUntil("the compress to end") { manager.isFinishing }

        assertRecordPassword(File(savePath, "from manager.zip"), "fm1")
    }

    @Test
    fun compressFromRecentSavesRecordWithPassword() {
        startApp()
        val photo = File(FilePathManager.getUnZipPath(), "recent/a recent.png")
        photo.parentFile!!.mkdirs()
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1", photo.path)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val recent = openFromMain(main, R.id.tv_recently, RecentQueryActivity::class.java)
        val list = recent.findViewById<RecyclerView>(R.id.recyclerView)
        clickRowNamed(list, "a recent.png")
        recent.findViewById<View>(R.id.ct_zip).performClick()
        val savePath = compressInDialog(name = "from recent", password = "rc2")
        passPaywall(recent)
        waitUntil("the compress to end") { recent.isFinishing }

        assertRecordPassword(File(savePath, "from recent.zip"), "rc2")
    }

    @Test
    fun compressMainSelectionSavesRecordWithPassword() {
        startApp()
        val photo = File(FilePathManager.getUnZipPath(), "unpacked/a.png")
        photo.parentFile!!.mkdirs()
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1", photo.path)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.recordTabLayout).getTabAt(1)!!.select() // 解压记录
        val records = main.findViewById<RecyclerView>(R.id.rvRecord)
        waitUntil("the unpacked record") { rowName(records.findViewHolderForAdapterPosition(0)) == "unpacked" }
        main.findViewById<View>(R.id.tv_select).performClick()
        clickRowNamed(records, "unpacked")
        main.findViewById<View>(R.id.layout_select_action).findViewById<View>(R.id.tv_zip).performClick()
        val savePath = compressInDialog(name = "from main", password = "mn3")
        passPaywall(main)
        val archive = File(savePath, "from main.zip")
        waitUntil("the compress tab and the archive") { main.findViewById<TabLayout>(R.id.recordTabLayout).selectedTabPosition == 0 && archive.exists() }

        assertTrue(sevenZip("l", "-pmn3", archive.path).second.contains("a.png"))
        assertRecordPassword(archive, "mn3")
    }

    private fun sourceFile(name: String): FileItem {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.writeText("hello $name")
        return FileItem(name = name, fullPath = file.path, sizeBytes = file.length(), extension = file.extension)
    }

    private fun archiveDialog(host: Activity, item: FileItem) = FileZipDialog(
        host, FileZipDialog.Config(FileQueryHelper.TypeTab.IMAGE, FileZipDialog.CompressMode.ARCHIVE, item, 1, item.sizeBytes!!)
    )

    /** Fills the open compress dialog, presses 立即压缩 and answers the save path it showed. */
    private fun compressInDialog(name: String, password: String): String {
        val dialog = ShadowDialog.getLatestDialog() as FileZipDialog
        dialog.findViewById<EditText>(R.id.et_filename).setText(name)
        dialog.findViewById<EditText>(R.id.et_archive_password).setText(password)
        val savePath = dialog.findViewById<TextView>(R.id.file_save_path).text.toString()
        dialog.findViewById<View>(R.id.ct_zip).performClick()
        return savePath
    }

    private fun assertRecordPassword(archive: File, password: String) {
        val record = RecordRepository.queryTopLevelGroups(RecordRepository.RecordType.COMPRESS, RecordRepository.MediaFilter.ALL)
            .single { it.fullPath == archive.absolutePath }
        assertEquals(password, record.password)
    }

    private fun sevenZip(vararg args: String) = exec("7z", *args)

    private fun archiveType(file: File) =
        sevenZip("l", "-slt", file.path).second.lines().first { it.startsWith("Type = ") }.removePrefix("Type = ")
}
