/*
 * Robolectric tests of unzipping from the ZIP tab of the file-selection screen. Each test writes
 * archives into another app's Download folder, either with the host's 7z or with GZIPOutputStream,
 * selects them by row name and presses unzip. It then passes the paywall and checks the toast and
 * the files under FilePathManager's unzip folder. setUp must run first: it adds a storage volume,
 * grants all-files access and turns the paywall on. The unzip folder keeps what earlier tests
 * extracted, so each test uses archive names of its own.
 */
package com.jk.fastzip.app

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.braredor.common.Constant
import com.jk.fastzip.app.TestSteps.idle
import com.jk.fastzip.app.TestSteps.list
import com.jk.fastzip.app.TestSteps.passPaywall
import com.jk.fastzip.app.TestSteps.paywallOn
import com.jk.fastzip.app.TestSteps.rowNamed
import com.jk.fastzip.app.TestSteps.selectScreen
import com.jk.fastzip.app.TestSteps.sevenZip
import com.jk.fastzip.app.TestSteps.waitUntil
import com.jk.fastzip.app.activity.MainActivity
import com.jk.fastzip.app.activity.SelectFileActivity
import com.jk.fastzip.app.dialog.FileUnzipDialog
import com.jk.fastzip.app.utils.FilePathManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class UnzipTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Archives lie where the ZIP tab finds them with all-files access: in another app's folder under Android/data. */
    private val downloads = File(app.getExternalFilesDir(null)!!.parentFile, "com.tencent.mm/files/Download")

    @Before
    fun setUp() {
        // A storage volume as on a device, and all-files access granted, as the ZIP tab asks.
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // With the paywall on, every unzip press leads to the login or trial dialog, which is why
        // each press is followed by passPaywall.
        paywallOn()
        // The folder must exist before anything is written to it; GZIPOutputStream over
        // File.outputStream() throws FileNotFoundException when the parent directory is missing.
        downloads.mkdirs()
    }

    /**
     * Builds the archive in a separate cache folder and runs 7z there, so the entry is stored
     * under its bare name. Options go before the archive path: "-pright", "-mhe=on" gives a 7z
     * archive with a password and encrypted headers. Fails the test if 7z exits with a nonzero
     * code.
     */
    private fun zipOf(name: String, entry: String, text: String, vararg options: String): File {
        val work = File(app.cacheDir, "src-$name").apply { mkdirs() }
        File(work, entry).writeText(text)
        assertEquals(0, sevenZip("a", *options, File(downloads, name).absolutePath, entry, dir = work).first)
        return File(downloads, name)
    }

    private fun openZipTab(): SelectFileActivity {
        // Opens the selection screen straight on the ZIP tab, without the main screen in front of
        // it.
        return Robolectric.buildActivity(SelectFileActivity::class.java, selectScreen(Constant.ZIP)).setup().get()
    }

    private fun select(screen: SelectFileActivity, vararg names: String) {
        // Each row is awaited by name before it is clicked, so rows left by other tests do not
        // shift the positions.
        names.forEach { rowNamed(list(screen), it).performClick() }
    }

    private fun pressUnzip(screen: SelectFileActivity) {
        screen.findViewById<View>(R.id.ct_zip_package).performClick()
        // Idling lets the dialog or screen that the press opens appear before the test looks for
        // it.
        idle()
    }

    @Test
    fun batchUnzipFromZipTabOpensUnzipRecordsOnMainScreen() {
        zipOf("trip-photos.zip", "a.txt", "alpha")
        GZIPOutputStream(File(downloads, "trip-notes.txt.gz").outputStream()).use { it.write("gz text".toByteArray()) }
        // A folder of that name is taken, so the zip goes to photos(1).
        File(FilePathManager.getUnZipPath(), "trip-photos").mkdirs()

        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        mainController.get().findViewById<View>(R.id.sl_unzip_layout).performClick()
        val selectIntent = shadowOf(mainController.get()).nextStartedActivity
        // The main screen is paused and stopped as when the user leaves it, so the restart below
        // brings it back the way a return would.
        mainController.pause().stop()
        val screen = Robolectric.buildActivity(SelectFileActivity::class.java, selectIntent).setup().get()
        select(screen, "trip-photos.zip", "trip-notes.txt.gz")
        pressUnzip(screen)
        passPaywall(screen)

        waitUntil("batch end") { screen.isFinishing }
        assertEquals("已解压 2 个文件", ShadowToast.getTextOfLatestToast())
        assertEquals("alpha", File(FilePathManager.getUnZipPath(), "trip-photos(1)/a.txt").readText())
        // The gzip file extracts into a folder named after the archive without ".gz", holding a
        // file of the same name.
        assertEquals("gz text", File(FilePathManager.getUnZipPath(), "trip-notes.txt/trip-notes.txt").readText())

        val main = mainController.restart().start().resume().get()
        val tabs = main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.recordTabLayout)
        // After the batch, the record list is expected to switch to its second tab, the unzip
        // records.
        waitUntil("unzip tab") { tabs.selectedTabPosition == 1 }
        rowNamed(main.findViewById(R.id.rvRecord), "trip-photos(1)")
    }

    @Test
    fun failedBatchSaysWhyAndStaysThenPartialSuccessCounts() {
        File(downloads, "bad-pack.zip").writeText("not an archive")
        File(downloads, "bad-notes.txt.gz").writeText("not gzip either")
        zipOf("good-pack.zip", "g.txt", "good")
        val screen = openZipTab()
        select(screen, "bad-pack.zip", "bad-notes.txt.gz")
        pressUnzip(screen)
        passPaywall(screen)
        waitUntil("failure toast") { ShadowToast.getTextOfLatestToast() == "解压失败，请确认压缩包是否完整" }
        // A batch where every archive fails keeps the screen open.
        assertFalse(screen.isFinishing)

        select(screen, "good-pack.zip")
        pressUnzip(screen)
        passPaywall(screen)
        waitUntil("batch end") { screen.isFinishing }
        // The two bad rows are still selected, so clicking good-pack adds a third; the batch then
        // runs all three, and only one succeeds, giving 1/3.
        assertEquals("已解压 1/3 个文件", ShadowToast.getTextOfLatestToast())
        assertEquals("good", File(FilePathManager.getUnZipPath(), "good-pack/g.txt").readText())
    }

    @Test
    fun oneSelectedArchiveOpensUnzipDialogThatTakesThePassword() {
        zipOf("secret-pack.7z", "s.txt", "hidden", "-pright", "-mhe=on")
        val screen = openZipTab()
        select(screen, "secret-pack.7z")
        pressUnzip(screen)

        // With exactly one archive selected, pressing unzip opens this dialog instead of running a
        // batch.
        val dialog = ShadowDialog.getLatestDialog() as FileUnzipDialog
        assertEquals("secret-pack.7z", dialog.findViewById<TextView>(R.id.tv_file_name).text.toString())
        // The suggested target is the unzip folder plus the archive name without its extension.
        assertEquals(File(FilePathManager.getUnZipPath(), "secret-pack").absolutePath,
            dialog.findViewById<TextView>(R.id.tv_unzip_path).text.toString())
        val password = dialog.findViewById<EditText>(R.id.et_unzip_password)
        password.setText("wrong")
        dialog.findViewById<View>(R.id.ct_zip).performClick()
        passPaywall(screen)
        waitUntil("wrong password toast") { ShadowToast.getTextOfLatestToast() == "解压失败，请确认密码是否正确" }
        // A wrong password leaves the dialog open, so the same password field is reused below.
        assertTrue(dialog.isShowing)
        assertFalse(screen.isFinishing)

        password.setText("right")
        dialog.findViewById<View>(R.id.ct_zip).performClick()
        passPaywall(screen)
        // Closed while it runs: the extraction still ends as it would have.
        dialog.findViewById<View>(R.id.iv_close).performClick()
        waitUntil("unzip end") { screen.isFinishing }
        assertEquals("hidden", File(FilePathManager.getUnZipPath(), "secret-pack/s.txt").readText())
    }
}
