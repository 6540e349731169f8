/*
 * Drives the main screen's record list, which is built from the app's compress and unzip folders.
 * The tests cover its tabs and filters, opening a record, the per-row more dialog (rename, path,
 * share, delete) and the multi-select actions (share, compress, delete). The list fills in
 * asynchronously, so mainShowing and awaitRows poll until it shows exactly the given names along
 * with the matching empty-text state. row, recordTab, filterTab and action find views by name or
 * index, and openMore opens a row's dialog and asserts its type. Many checks read the latest toast
 * or dialog, so each one must come right after the click that causes it.
 */
package com.jk.fastzip.app

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.braredor.common.Constant
import com.braredor.common.dialog.CommonDialog
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.TestSteps.file
import com.jk.fastzip.app.TestSteps.passPaywall
import com.jk.fastzip.app.TestSteps.paywallOn
import com.jk.fastzip.app.TestSteps.rowNamed
import com.jk.fastzip.app.TestSteps.rows
import com.jk.fastzip.app.TestSteps.sameExternalStorage
import com.jk.fastzip.app.TestSteps.waitUntil
import com.jk.fastzip.app.activity.MainActivity
import com.jk.fastzip.app.activity.RecordDetailActivity
import com.jk.fastzip.app.db.RecordRepository
import com.jk.fastzip.app.dialog.FileItemDialog
import com.jk.fastzip.app.dialog.FileZipDialog
import com.jk.fastzip.app.utils.FilePathManager
import com.jk.fastzip.app.utils.FileQueryHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainRecordsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var zipDir: File
    private lateinit var unzipDir: File

    @Before
    fun emptyFolders() {
        // The FileProvider serves the files in the app's folders, which start empty.
        sameExternalStorage()
        zipDir = File(FilePathManager.getZipPath())
        unzipDir = File(FilePathManager.getUnZipPath())
        // zipDir is left deleted and unzipDir is recreated empty. The unzip tab's empty-text check
        // in tabsAndFiltersFollowTheAppsFolders relies on that folder existing with nothing in it.
        zipDir.deleteRecursively()
        unzipDir.deleteRecursively()
        unzipDir.mkdirs()
    }

    @Test
    fun tabsAndFiltersFollowTheAppsFolders() {
        // One file goes into each of the zip, image and video folders. The assertions show filter
        // 1 lists archives, 2 images, 3 videos and 0 everything.
        file(zipDir, "a.zip")
        file(File(FilePathManager.getImgPath()), "p.jpg")
        val video = file(File(FilePathManager.getVideoPath()), "v.mp4")
        // A screen closed or rebuilt (as on rotation) while it loads: its load ends without its views.
        Robolectric.buildActivity(MainActivity::class.java).create().destroy()
        val main = mainShowing("a.zip", "p.jpg", "v.mp4")
        filterTab(main, 1).view.performClick()
        awaitRows(main, "a.zip")
        filterTab(main, 2).view.performClick()
        awaitRows(main, "p.jpg")
        filterTab(main, 3).view.performClick()
        awaitRows(main, "v.mp4")

        // The unzip tab hides the filters and shows the empty text while its folder is empty.
        recordTab(main, 1).view.performClick()
        awaitRows(main)
        assertEquals(View.GONE, main.findViewById<View>(R.id.recordFilterTabLayout).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvRecordEmpty).visibility)
        // A folder added after the first load shows up once the tab is clicked again, as a single
        // row "out" rather than as its file x.txt.
        file(File(unzipDir, "out"), "x.txt")
        recordTab(main, 1).view.performClick()
        awaitRows(main, "out")

        // A removed file leaves the list at the next sync.
        video.delete()
        // The video filter is still selected, and v.mp4 is gone, so the compress tab shows no rows
        // until filter 0 is chosen.
        recordTab(main, 0).view.performClick()
        awaitRows(main)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.recordFilterTabLayout).visibility)
        filterTab(main, 0).view.performClick()
        awaitRows(main, "a.zip", "p.jpg")
    }

    @Test
    fun tappingRecordOpensDetailAndPasswordRecordAsksFirst() {
        val plain = file(zipDir, "a.zip")
        val secret = file(zipDir, "secret.7z")
        // Only secret.7z gets a stored password. a.zip has no record saved, and tapping it opens
        // the detail directly.
        RecordRepository.saveRecord(secret, RecordRepository.RecordType.COMPRESS, "pw")
        val main = launchMain()
        filterTab(main, 1).view.performClick()
        awaitRows(main, "a.zip", "secret.7z")

        // A record without a password starts RecordDetailActivity straight away. Its bundle
        // carries the name, the absolute path, the type "compress" and the extension "zip" as its
        // source.
        row(main, "a.zip").performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(RecordDetailActivity::class.java.name, detail.component!!.className)
        val bundle = detail.getBundleExtra(Constant.BUNDLE)!!
        assertEquals("a.zip", bundle.getString(Constant.RECORD_TITLE))
        assertEquals(plain.absolutePath, bundle.getString(Constant.RECORD_PATH))
        assertEquals("compress", bundle.getString(Constant.FILE_TYPE))
        assertEquals("zip", bundle.getString(Constant.FILE_SOURCE))

        // The stored password survived the syncs of the launch: the record asks for it.
        row(main, "secret.7z").performClick()
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        val input = dialog.findViewById<EditText>(com.braredor.common.R.id.et_password)
        val submit = dialog.findViewById<View>(com.braredor.common.R.id.submit)
        // The first submit is empty and the second is wrong. Each gets its own refusal toast, and
        // neither starts an activity.
        submit.performClick()
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        input.setText("bad")
        submit.performClick()
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
        input.setText("pw")
        // The right password starts the detail with the password in its bundle and closes the
        // dialog.
        submit.performClick()
        val opened = shadowOf(main).nextStartedActivity.getBundleExtra(Constant.BUNDLE)!!
        assertEquals(secret.absolutePath, opened.getString(Constant.RECORD_PATH))
        assertEquals("pw", opened.getString(Constant.PASSWORD))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun renameKeepsTheExtensionAndRefusesBadNames() {
        val report = file(zipDir, "report.zip")
        file(zipDir, "taken.zip")
        val main = mainShowing("report.zip", "taken.zip")
        val dialog = openMore(main, "report.zip")
        dialog.findViewById<View>(R.id.tv_reset_name).performClick()
        val name = dialog.findViewById<EditText>(R.id.et_filename)
        // The edit field holds the name without its extension, "report" for report.zip.
        assertEquals("report", name.text.toString())
        val sure = dialog.findViewById<View>(R.id.tv_sure)
        // Each refusal is checked against its own toast: an empty name, a name with a path
        // separator, and "taken", which clashes with taken.zip once the extension is added back.
        for ((input, refusal) in listOf("" to "请输入名称", "a/b" to "名称不能包含路径字符", "taken" to "目标名称已存在")) {
            name.setText(input)
            sure.performClick()
            assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        }
        // None of the refused names moved or removed the file.
        assertTrue(report.exists())
        name.setText("final")
        sure.performClick()
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // The extension is added back, so "final" becomes final.zip.
        assertTrue(File(zipDir, "final.zip").exists())
        awaitRows(main, "final.zip", "taken.zip")
    }

    @Test
    fun moreShowsThePathAndSharesAFileThroughThePaywall() {
        // With the paywall on, every share below has to go through passPaywall before its result
        // can be checked.
        paywallOn()
        val record = file(zipDir, "a.zip", "zip bytes")
        // A folder holding x.txt appears as the single row "folder" and is used for the refused
        // share at the end.
        file(File(zipDir, "folder"), "x.txt")
        val main = mainShowing("a.zip", "folder")
        val dialog = openMore(main, "a.zip")
        // The path row is hidden until tv_file_path is tapped, and then it shows the file's
        // absolute path.
        dialog.findViewById<View>(R.id.tv_file_path).performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ll_file_path_layout).visibility)
        assertEquals(record.absolutePath, dialog.findViewById<TextView>(R.id.tv_path).text.toString())

        dialog.findViewById<View>(R.id.tv_share).performClick()
        passPaywall(main)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent in EXTRA_INTENT. The stream URI belongs to the app's
        // fileProvider authority, and reading it returns the file's bytes.
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("${app.packageName}.fileProvider", uri.authority)
        assertEquals("zip bytes", app.contentResolver.openInputStream(uri)!!.reader().readText())

        // Sharing a folder passes the paywall and is then refused with a toast, and nothing is
        // started.
        openMore(main, "folder").findViewById<View>(R.id.tv_share).performClick()
        passPaywall(main)
        assertEquals("暂不支持分享文件夹", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun moreDeletesAfterConfirmation() {
        val record = file(zipDir, "a.zip")
        file(zipDir, "b.zip")
        val main = mainShowing("a.zip", "b.zip")
        openMore(main, "a.zip").findViewById<View>(R.id.tv_delete).performClick()
        // tv_delete only asks for confirmation. The file is still there until submit is tapped on
        // the latest dialog.
        assertTrue(record.exists())
        ShadowDialog.getLatestDialog().findViewById<View>(com.braredor.common.R.id.submit).performClick()
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(record.exists())
        awaitRows(main, "b.zip")
    }

    @Test
    fun selectionSharesOneFileOnly() {
        val record = file(zipDir, "a.zip", "zip bytes")
        file(zipDir, "b.zip")
        file(File(zipDir, "folder"), "x.txt")
        val main = mainShowing("a.zip", "b.zip", "folder")
        // Select mode shows the select-all bar, and its action bar supplies the share button used
        // below.
        main.findViewById<View>(R.id.tv_select).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_select_all).visibility)
        val share = action(main, R.id.tv_share)

        row(main, "a.zip").performClick()
        // With one file selected, share starts a chooser whose stream reads back that file's
        // bytes.
        share.performClick()
        val uri = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            .getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("zip bytes", app.contentResolver.openInputStream(uri)!!.reader().readText())
        row(main, "b.zip").performClick()
        // With a.zip and b.zip both selected, share is refused because it takes one file at a
        // time.
        share.performClick()
        assertEquals("一次只能分享一个文件", ShadowToast.getTextOfLatestToast())
        // Tapping b.zip again deselects it, so the second refusal comes from the folder, not from
        // the count.
        row(main, "b.zip").performClick()
        row(main, "folder").performClick()
        share.performClick()
        assertEquals("暂不支持分享文件夹", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
        // None of the shares removed the record's file.
        assertTrue(record.exists())

        // Cancel leaves select mode and hides both the select-all bar and the action bar.
        main.findViewById<View>(R.id.tv_cancel).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_select_all).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.layout_select_action).visibility)
    }

    @Test
    fun selectAllThenCompressOpensTheDialogWithTheSelectedFiles() {
        // Files of 5, 3 and 2 bytes. out/sub sits inside out, so the tab lists only "out" and
        // "z.txt".
        file(File(unzipDir, "out"), "x.txt", "12345")
        file(File(unzipDir, "out/sub"), "y.txt", "123")
        file(unzipDir, "z.txt", "12")
        val main = launchMain()
        recordTab(main, 1).view.performClick()
        awaitRows(main, "out", "z.txt")
        main.findViewById<View>(R.id.tv_select).performClick()
        main.findViewById<View>(R.id.tv_select_all).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layout_select_action).visibility)
        // With these two records selected, the share action is hidden.
        assertEquals(View.GONE, action(main, R.id.tv_share).visibility)
        action(main, R.id.tv_zip).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is FileZipDialog && dialog.isShowing)
        // All three files of the two records, 10 bytes.
        assertEquals(FileQueryHelper.formatBytes(10), dialog.findViewById<TextView>(R.id.tv_file_info_value).text.toString())
    }

    @Test
    fun selectionDeleteAfterConfirmationCountsWhatWasDeleted() {
        file(zipDir, "a.zip")
        file(zipDir, "b.zip")
        val gone = file(zipDir, "c.zip")
        val main = mainShowing("a.zip", "b.zip", "c.zip")
        main.findViewById<View>(R.id.tv_select).performClick()
        main.findViewById<View>(R.id.tv_select_all).performClick()
        // c.zip is removed after it was selected, so the confirmation counts 3 items but only 2
        // can be deleted.
        gone.delete()
        action(main, R.id.tv_delete).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("确认删除已选中的 3 项吗？", confirm.findViewById<TextView>(com.braredor.common.R.id.content).text.toString())
        confirm.findViewById<View>(com.braredor.common.R.id.submit).performClick()
        // The result toast comes after the delete work, so it is polled rather than read at once.
        waitUntil("the count toast") { ShadowToast.getTextOfLatestToast() == "已删除 2/3 项" }
        awaitRows(main)
        // After the delete, select mode has ended and the select button is shown again.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_select).visibility)
    }

    private fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** A new main screen, once it shows the records named [names]. */
    private fun mainShowing(vararg names: String) = launchMain().also { awaitRows(it, *names) }

    private fun row(main: MainActivity, name: String) = rowNamed(main.findViewById(R.id.rvRecord), name)

    /**
     * Passes when the set of row names equals names and the empty text is visible exactly when
     * names is empty. awaitRows(main) therefore waits for no rows and a visible empty text, and
     * duplicate names collapse into one.
     */
    private fun awaitRows(main: MainActivity, vararg names: String) {
        val empty = main.findViewById<View>(R.id.tvRecordEmpty)
        waitUntil("rows ${names.toList()}") {
            rows(main.findViewById(R.id.rvRecord)).keys == names.toSet() && (empty.visibility == View.VISIBLE) == names.isEmpty()
        }
    }

    private fun recordTab(main: MainActivity, index: Int) = main.findViewById<TabLayout>(R.id.recordTabLayout).getTabAt(index)!!

    private fun filterTab(main: MainActivity, index: Int) =
        main.findViewById<TabLayout>(R.id.recordFilterTabLayout).getTabAt(index)!!

    private fun action(main: MainActivity, id: Int) =
        main.findViewById<View>(R.id.layout_select_action).findViewById<View>(id)

    private fun openMore(main: MainActivity, name: String): Dialog {
        row(main, name).findViewById<View>(R.id.iv_more).performClick()
        // getLatestDialog is only right if the more tap opened a dialog. Otherwise the assertion
        // fails on whichever dialog came before.
        return ShadowDialog.getLatestDialog().also { assertTrue(it is FileItemDialog) }
    }
}
