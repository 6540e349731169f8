/*
 * Robolectric tests of archive compression, driven both through the app's screens and through
 * FileZipDialog directly. The direct tests build the dialog on a bare Activity and use confirmed
 * to get a list that the dialog's confirm button fills; it stays empty when the dialog refuses.
 * They then pass its single entry with the FileItem to ImgZipProcessor.compress and inspect the
 * output with the sevenZip helper, whose pair holds the exit status and the printed text. The
 * screen tests fill the open dialog with compressInDialog and call passPaywall. They wait for the
 * screen, then check the archive under the save path the dialog showed and the password kept in
 * its compress record.
 */
package com.jk.fastzip.app

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.TestSteps.confirmed
import com.jk.fastzip.app.TestSteps.ffmpeg
import com.jk.fastzip.app.TestSteps.list
import com.jk.fastzip.app.TestSteps.openFromMain
import com.jk.fastzip.app.TestSteps.openWithImports
import com.jk.fastzip.app.TestSteps.passPaywall
import com.jk.fastzip.app.TestSteps.picture
import com.jk.fastzip.app.TestSteps.row
import com.jk.fastzip.app.TestSteps.rowNamed
import com.jk.fastzip.app.TestSteps.sevenZip
import com.jk.fastzip.app.TestSteps.startApp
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
        // The lambda writes tone.wav as a one-second 440 Hz sine; second is the opened select
        // screen.
        val select = openWithImports(R.id.sl_voice_layout, SelectFileActivity::class.java,
            "tone.wav" to { file: File -> ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1", file.path) }).second
        row(list(select), 0).performClick()
        val button = select.findViewById<TextView>(R.id.ct_zip_package)
        // For the audio list the button names the zip output, unlike the format-compress labels of
        // the picture and video lists.
        assertEquals("立即压缩(zip)", button.text.toString())
        button.performClick()
        // An empty password, so the archive is listed below without -p.
        val savePath = compressInDialog(name = "my songs", password = "")
        passPaywall(select)
        // The screen finishing is the sign that compression ended; the archive is checked only
        // after that.
        waitUntil("the compress to end") { select.isFinishing }

        // The save path is the one the dialog showed before the press, and it must be the voice
        // folder.
        assertEquals(FilePathManager.getVoicePath(), savePath)
        val archive = File(savePath, "my songs.zip")
        // The listing must contain the source name, so the file is stored in the archive under
        // tone.wav.
        assertTrue(sevenZip("l", archive.path).second.contains("tone.wav"))
    }

    @Test
    fun archiveOptionsAndFormatGrid() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val item = sourceFile("notes.txt")
        // With no position the ct_ai_zip option is pressed; otherwise pickFormat chooses that grid
        // cell. Each call uses a fresh dialog and returns the single output file.
        fun archive(position: Int? = null): File {
            val dialog = archiveDialog(host, item)
            val results = confirmed(dialog)
            if (position == null) dialog.findViewById<View>(R.id.ct_ai_zip).performClick() else pickFormat(dialog, position)
            dialog.findViewById<View>(R.id.ct_zip).performClick()
            return ImgZipProcessor.compress(listOf(item), results.single()).getOrThrow().outputFiles.single()
        }

        // Each label is read from a fresh dialog, in the order ai, distinct, reduce.
        val texts = listOf(R.id.ct_ai_zip, R.id.ct_distinct_zip, R.id.ct_reduce_zip)
            .map { archiveDialog(host, item).findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("速度快", "体积小", "自定义格式"), texts)
        // The ct_ai_zip option yields a real zip, judged by the Type line of the listing and not
        // by the extension.
        assertEquals("zip", archiveType(archive()))

        // One format of each branch of the archive processor.
        listOf("zip", "7z", "tar", "wim").forEachIndexed { position, format ->
            val output = archive(position)
            // Grid positions 0 to 3 map to zip, 7z, tar and wim; the extension, the detected
            // archive type and the stored entry name are all checked.
            assertEquals(format, output.extension)
            // The first argument is the message, so a failure names the format under test.
            assertEquals(format, format, archiveType(output))
            assertTrue(format, sevenZip("l", output.path).second.contains("notes.txt"))
        }
    }

    @Test
    fun passwordArchivesOpenOnlyWithThatPassword() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val item = sourceFile("secret.txt")
        // zip (体积小) and 7z (自定义格式, second cell of the grid), with an apostrophe and a space in the password
        listOf("zip" to "it's", "7z" to "two words").forEach { (format, password) ->
            val dialog = archiveDialog(host, item)
            // Without a pick the dialog's default gives zip, as the extension check below
            // requires; 7z needs the second grid cell.
            val results = confirmed(dialog)
            if (format == "7z") pickFormat(dialog, 1)
            dialog.findViewById<EditText>(R.id.et_archive_password).setText(password)
            dialog.findViewById<View>(R.id.ct_zip).performClick()
            val archive = ImgZipProcessor.compress(listOf(item), results.single()).getOrThrow().outputFiles.single()
            assertEquals(format, archive.extension)

            // One output folder per format, reused by the three extraction attempts of that
            // format.
            val out = File(RuntimeEnvironment.getApplication().cacheDir, "out-$format")
            // Extraction without any password must fail (non-zero status), and so must a wrong one
            // on the next line.
            assertNotEquals(format, 0, sevenZip("x", "-o${out.path}", archive.path).first)
            assertNotEquals(format, 0, sevenZip("x", "-pwrong", "-o${out.path}", archive.path).first)
            // -y answers yes to any prompt, such as overwriting files the failed attempts may have
            // left in the folder.
            assertEquals(format, 0, sevenZip("x", "-p$password", "-o${out.path}", "-y", archive.path).first)
            // sourceFile wrote "hello " plus the name, so this proves the extracted bytes and not
            // just the exit status.
            assertEquals("hello secret.txt", File(out, "secret.txt").readText())
        }
    }

    @Test
    fun passwordWithOtherFormatIsRefusedInTheDialog() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = archiveDialog(host, sourceFile("plain.txt"))
        val results = confirmed(dialog)
        // Cell 2 of the grid is tar, which the dialog refuses to combine with a password.
        pickFormat(dialog, 2) // tar
        dialog.findViewById<EditText>(R.id.et_archive_password).setText("1234")
        dialog.findViewById<View>(R.id.ct_zip).performClick()
        // The refusal is a toast; the dialog stays open and its results list stays empty, so
        // nothing is compressed.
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

        // A name of spaces passes the dialog (its result exists) but compress fails with this
        // message, so the blank check lives in the processor.
        assertEquals("压缩包名称不能为空", compress("  ").exceptionOrNull()!!.message)
        // Three runs with the same name; the first keeps it and the next two get (1) and (2)
        // before the extension.
        val names = List(3) { compress("clash name").getOrThrow().outputFiles.single() }
        assertEquals(listOf("clash name.zip", "clash name(1).zip", "clash name(2).zip"), names.map { it.name })
        names.forEach { assertTrue(sevenZip("l", it.path).second.contains("file one.txt")) }
    }

    @Test
    fun compressFromFileManagerSavesRecordWithPassword() {
        // A 64x48 picture imported under the zip layout, then selected in the file manager.
        val manager = openWithImports(R.id.sl_zip_layout, FileMangerActivity::class.java, "a.png" to picture("64x48")).second
        row(list(manager), 0).performClick()
        compressSelectedWithPassword(manager, "from manager", "fm1")
    }

    @Test
    fun compressFromRecentSavesRecordWithPassword() {
        startApp()
        // The picture is written under the unzip folder before the main screen is built, so the
        // recent screen can list it.
        picture("64x48")(File(FilePathManager.getUnZipPath(), "recent/a recent.png").apply { parentFile!!.mkdirs() })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val recent = openFromMain(main, R.id.tv_recently, RecentQueryActivity::class.java)
        rowNamed(list(recent), "a recent.png").performClick()
        compressSelectedWithPassword(recent, "from recent", "rc2")
    }

    @Test
    fun compressMainSelectionSavesRecordWithPassword() {
        startApp()
        // A folder named unpacked under the unzip path, which shows as a row on the second record
        // tab.
        picture("64x48")(File(FilePathManager.getUnZipPath(), "unpacked/a.png").apply { parentFile!!.mkdirs() })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.recordTabLayout).getTabAt(1)!!.select() // 解压记录
        val records = main.findViewById<RecyclerView>(R.id.rvRecord)
        // The row must be present before selection mode is turned on.
        rowNamed(records, "unpacked")
        // tv_select turns on selection mode; the next tap on the row selects it instead of opening
        // it.
        main.findViewById<View>(R.id.tv_select).performClick()
        rowNamed(records, "unpacked").performClick()
        // tv_zip is looked up inside layout_select_action, the bar shown while rows are selected.
        main.findViewById<View>(R.id.layout_select_action).findViewById<View>(R.id.tv_zip).performClick()
        val savePath = compressInDialog(name = "from main", password = "mn3")
        passPaywall(main)
        val archive = File(savePath, "from main.zip")
        // Both conditions are waited for together: the main screen switches back to tab 0 and the
        // archive appears.
        waitUntil("the compress tab and the archive") { main.findViewById<TabLayout>(R.id.recordTabLayout).selectedTabPosition == 0 && archive.exists() }

        // The folder's picture must be listed with the same password, so the selection was
        // archived with it.
        assertTrue(sevenZip("l", "-pmn3", archive.path).second.contains("a.png"))
        assertRecordPassword(archive, "mn3")
    }

    /**
     * The content is "hello " plus the name, and sizeBytes is read after writing, so it matches
     * the file.
     */
    private fun sourceFile(name: String): FileItem {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.writeText("hello $name")
        return FileItem(name = name, fullPath = file.path, sizeBytes = file.length(), extension = file.extension)
    }

    /**
     * An ARCHIVE-mode dialog for the single item, sized by its byte count; the !! throws if
     * sizeBytes is null.
     */
    private fun archiveDialog(host: Activity, item: FileItem) = FileZipDialog(
        host, FileZipDialog.Config(FileQueryHelper.TypeTab.IMAGE, FileZipDialog.CompressMode.ARCHIVE, item, 1, item.sizeBytes!!)
    )

    /** 自定义格式, then the format at [position] of its grid. */
    private fun pickFormat(dialog: FileZipDialog, position: Int) {
        // Pressing ct_reduce_zip shows the format grid; the wait below lets the grid bind the
        // wanted cell before it is clicked.
        dialog.findViewById<View>(R.id.ct_reduce_zip).performClick()
        val grid = dialog.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil("format $position") { grid.findViewHolderForAdapterPosition(position) != null }
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Presses 压缩 on [screen], compresses its selection to [name].zip with [password] and finds that password in its record. */
    private fun compressSelectedWithPassword(screen: Activity, name: String, password: String) {
        // ct_zip on the screen opens the compress dialog that compressInDialog then reads as the
        // latest dialog.
        screen.findViewById<View>(R.id.ct_zip).performClick()
        val savePath = compressInDialog(name, password)
        passPaywall(screen)
        waitUntil("the compress to end") { screen.isFinishing }
        // The archive path is built from the save path and name, so the record must carry that
        // exact absolute path.
        assertRecordPassword(File(savePath, "$name.zip"), password)
    }

    /** Fills the open compress dialog, presses 立即压缩 and answers the save path it showed. */
    private fun compressInDialog(name: String, password: String): String {
        // The cast throws if the latest dialog is not a FileZipDialog.
        val dialog = ShadowDialog.getLatestDialog() as FileZipDialog
        dialog.findViewById<EditText>(R.id.et_filename).setText(name)
        dialog.findViewById<EditText>(R.id.et_archive_password).setText(password)
        // Read before the press, while the dialog still shows it.
        val savePath = dialog.findViewById<TextView>(R.id.file_save_path).text.toString()
        dialog.findViewById<View>(R.id.ct_zip).performClick()
        return savePath
    }

    private fun assertRecordPassword(archive: File, password: String) {
        // single throws if no compress record, or more than one, has the archive's absolute path.
        val record = RecordRepository.queryTopLevelGroups(RecordRepository.RecordType.COMPRESS, RecordRepository.MediaFilter.ALL)
            .single { it.fullPath == archive.absolutePath }
        assertEquals(password, record.password)
    }

    private fun archiveType(file: File) =
        sevenZip("l", "-slt", file.path).second.lines().first { it.startsWith("Type = ") }.removePrefix("Type = ")
}
