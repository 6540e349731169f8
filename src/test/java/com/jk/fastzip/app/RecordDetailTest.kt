/*
 * Exercises RecordDetailActivity under Robolectric. Each test builds real files or a 7z archive
 * under the app's unzip or zip folder, opens the screen with a record bundle and waits for the
 * list to fill. It then taps rows, the title toggle or the bottom actions and checks what opens or
 * what is written. Row order is made predictable by stamping modification times: folders come
 * ahead of files, and newer files are listed first. Share and save run with the paywall switched
 * on in setUp, so each is followed by passPaywall before its result is checked.
 */
package com.jk.fastzip.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.braredor.common.Constant
import com.jk.fastzip.app.TestSteps.file
import com.jk.fastzip.app.TestSteps.list
import com.jk.fastzip.app.TestSteps.next
import com.jk.fastzip.app.TestSteps.passPaywall
import com.jk.fastzip.app.TestSteps.paywallOn
import com.jk.fastzip.app.TestSteps.rowNamed
import com.jk.fastzip.app.TestSteps.sameExternalStorage
import com.jk.fastzip.app.TestSteps.sevenZip
import com.jk.fastzip.app.TestSteps.waitUntil
import com.jk.fastzip.app.activity.ImagePreviewActivity
import com.jk.fastzip.app.activity.RecordDetailActivity
import com.jk.fastzip.app.utils.FilePathManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordDetailTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fixed base for setLastModified, so row order depends only on the offsets a test adds and
     * never on when the files were written.
     */
    private val time = 1_700_000_000_000L

    @Before
    fun setUp() {
        paywallOn()
        // The FileProvider serves the files in the app's folders.
        sameExternalStorage()
    }

    /** A fresh unzip folder record named [name]. */
    private fun unzipFolder(name: String) = File(FilePathManager.getUnZipPath(), name).apply { deleteRecursively() }

    /**
     * Equal stamps leave ties to be broken by name; a later stamp moves a file up the list.
     */
    private fun stamp(at: Long, vararg files: File) = files.forEach { it.setLastModified(at) }

    /** The detail screen as the main screen opens it for a record. */
    private fun openDetail(
        path: File,
        isDirectory: Boolean,
        type: String = "unzip",
        filter: String = "all",
        password: String = ""
    ): RecordDetailActivity {
        // The defaults describe an unzip-folder record under the all filter with an empty
        // password; archive tests pass type compress and the archive's password instead.
        val bundle = Bundle().apply {
            putString(Constant.RECORD_TITLE, path.name)
            putString(Constant.RECORD_PATH, path.absolutePath)
            putBoolean(Constant.RECORD_IS_DIR, isDirectory)
            putString(Constant.FILE_TYPE, type)
            putString(Constant.FILE_SOURCE, filter)
            putString(Constant.PASSWORD, password)
        }
        return Robolectric.buildActivity(
            RecordDetailActivity::class.java,
            Intent(app, RecordDetailActivity::class.java).putExtra(Constant.BUNDLE, bundle)
        ).setup().get()
    }

    private fun rows(screen: RecordDetailActivity, count: Int): List<View> {
        val list = list(screen)
        // Both counts must match: getChildAt below needs every row laid out as a child, not just
        // counted by the adapter.
        waitUntil("$count rows") { list.adapter!!.itemCount == count && list.childCount == count }
        return (0 until count).map { list.getChildAt(it) }
    }

    private fun names(screen: RecordDetailActivity, count: Int) =
        rows(screen, count).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    @Test
    fun folderRecordListsFoldersFirstAppliesFilterAndOpensSubfolder() {
        val dir = unzipFolder("detail-album")
        file(dir, "sub/inner.png")
        file(dir, "docs/readme.txt")
        // Equal times: folders come first, then names.
        stamp(time, File(dir, "sub"), File(dir, "docs"), file(dir, "pic.png"), file(dir, "note.txt"))
        val all = openDetail(dir, isDirectory = true)
        // Folders docs and sub come before the files, and each group is sorted by name, because
        // every mtime is the same.
        assertEquals(listOf("docs", "sub", "note.txt", "pic.png"), names(all, 4))
        // With the image filter, sub (holding inner.png) and pic.png remain, while docs (holding
        // only readme.txt) and note.txt drop out.
        assertEquals(listOf("sub", "pic.png"), names(openDetail(dir, isDirectory = true, filter = "image"), 2))

        // Tapping a folder row starts another detail screen for that folder, titled with its name
        // and listing its single file.
        rowNamed(list(all), "sub").performClick()
        val sub = next(all, RecordDetailActivity::class.java)
        rows(sub, 1)
        assertEquals("sub", sub.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun archiveRecordListsEntriesWithItsPasswordAndOpensNestedArchiveAndImage() {
        val work = File(app.cacheDir, "pack-src").apply { mkdirs() }
        file(work, "deep.txt", "deep")
        // A first value of zero from sevenZip is taken as success; nested.zip has no password, so
        // the inner screen needs none.
        assertEquals(0, sevenZip("a", "nested.zip", "deep.txt", dir = work).first)
        file(work, "photo.png")
        // The old archive is deleted first because 7-Zip's a command adds to an archive that
        // already exists.
        val pack = File(FilePathManager.getZipPath(), "detail-pack.7z").apply { parentFile!!.mkdirs(); delete() }
        // -ppw encrypts the archive with password pw, which openDetail passes on below.
        assertEquals(0, sevenZip("a", "-ppw", pack.absolutePath, "nested.zip", "photo.png", dir = work).first)

        val detail = openDetail(pack, isDirectory = false, type = "compress", password = "pw")
        assertEquals(listOf("nested.zip", "photo.png"), names(detail, 2))
        // An entry that is itself an archive opens as a new detail screen listing its own entries.
        rowNamed(list(detail), "nested.zip").performClick()
        assertEquals(listOf("deep.txt"), names(next(detail, RecordDetailActivity::class.java), 1))
        // An image entry instead starts ImagePreviewActivity, with FILE_TYPE set to IMAGE in its
        // bundle.
        rowNamed(list(detail), "photo.png").performClick()
        val preview = shadowOf(detail).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(Constant.IMAGE, preview.getBundleExtra(Constant.BUNDLE)!!.getString(Constant.FILE_TYPE))

        // With the wrong password, the screen shows the failure toast and hides its list rather
        // than showing an empty one.
        val wrong = openDetail(pack, isDirectory = false, type = "compress", password = "bad")
        waitUntil("wrong password toast") { ShadowToast.getTextOfLatestToast() == "解压失败，请确认密码是否正确" }
        assertEquals(View.GONE, list(wrong).visibility)
    }

    @Test
    fun previewShowsImageThroughGlideAndPlaysVideo() {
        val dir = unzipFolder("detail-media")
        stamp(time + 1000, file(dir, "photo.png"))
        val clip = file(dir, "clip.mp4")
        stamp(time, clip)
        val detail = openDetail(dir, isDirectory = true)
        val (photoRow, clipRow) = rows(detail, 2)

        // photoRow is first because its mtime is one second later than the clip's.
        photoRow.performClick()
        val image = next(detail, ImagePreviewActivity::class.java)
        // Glide decodes off the main thread, so the drawable only appears after waiting.
        waitUntil("image through Glide") { image.findViewById<ImageView>(R.id.iv_preview).drawable != null }

        clipRow.performClick()
        val video = next(detail, ImagePreviewActivity::class.java).findViewById<VideoView>(R.id.videoView)
        // The preview plays the clip from a file URI, not a content URI; the shadow records both
        // the start and that URI.
        waitUntil("video started") { shadowOf(video).currentVideoState == ShadowVideoView.START }
        assertEquals(Uri.fromFile(clip).toString(), shadowOf(video).videoURIString)
        assertEquals(View.VISIBLE, video.visibility)
    }

    @Test
    fun selectAllAndCancelInTitle() {
        val dir = unzipFolder("detail-pair")
        file(dir, "a.png")
        file(dir, "b.png")
        val detail = openDetail(dir, isDirectory = true)
        rows(detail, 2)
        // tv_right in the title bar is the select-all toggle; record_detail_action appears with
        // the selection and hides again when it is cleared.
        val title = detail.findViewById<TextView>(R.id.tv_right)
        val actions = detail.findViewById<View>(R.id.record_detail_action)
        assertEquals("全选", title.text.toString())
        title.performClick()
        assertEquals("取消全选", title.text.toString())
        assertEquals(View.VISIBLE, actions.visibility)
        title.performClick()
        assertEquals("全选", title.text.toString())
        assertEquals(View.GONE, actions.visibility)
    }

    @Test
    fun shareSelectedItemsThroughFileProvider() {
        val dir = unzipFolder("detail-share")
        stamp(time + 1000, file(dir, "one.png"))
        stamp(time, file(dir, "two.png"))
        val detail = openDetail(dir, isDirectory = true)
        val (first, second) = rows(detail, 2)

        first.findViewById<View>(R.id.iv_select).performClick()
        detail.findViewById<View>(R.id.tv_share).performClick()
        passPaywall(detail)
        // The started activity is a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        val single = shadowOf(detail).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, single.action)
        val uri = single.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("${app.packageName}.fileProvider", uri.authority)
        // Reading the content URI back through the resolver must yield one.png's bytes, so the
        // provider maps to the real file.
        assertEquals(File(dir, "one.png").readBytes().toList(), app.contentResolver.openInputStream(uri)!!.readBytes().toList())

        // two.png joins the still-picked one.png, so share switches to ACTION_SEND_MULTIPLE with
        // two streams.
        second.findViewById<View>(R.id.iv_select).performClick()
        detail.findViewById<View>(R.id.tv_share).performClick()
        passPaywall(detail)
        val several = shadowOf(detail).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.action)
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.size)
    }

    @Test
    fun saveSelectedImagesAndVideosToAlbumSkippingOthers() {
        val dir = unzipFolder("detail-save")
        stamp(time + 2000, file(dir, "p.png"))
        stamp(time + 1000, file(dir, "v.mp4", "video bytes"))
        stamp(time, file(dir, "t.txt"))
        val detail = openDetail(dir, isDirectory = true)
        rows(detail, 3)
        // What the media store hands back for the two new album entries, in order.
        val imageOut = ByteArrayOutputStream()
        val videoOut = ByteArrayOutputStream()
        // The shadow resolver records each insert and hands out the registered streams, so the
        // test can read what was written to the album.
        val resolver = shadowOf(detail.contentResolver)
        resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), imageOut)
        resolver.registerOutputStream(Uri.parse("${MediaStore.Video.Media.EXTERNAL_CONTENT_URI}/2"), videoOut)

        // Select all picks all three rows, yet only two inserts happen: t.txt is skipped.
        detail.findViewById<View>(R.id.tv_right).performClick()
        detail.findViewById<View>(R.id.tv_save).performClick()
        passPaywall(detail)
        waitUntil("saved toast") { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        val inserted = resolver.insertStatements.map { it.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) }
        assertEquals(listOf("Pictures/FastZip", "Movies/FastZip"), inserted)
        assertEquals(File(dir, "p.png").readBytes().toList(), imageOut.toByteArray().toList())
        assertEquals("video bytes", videoOut.toString())

        // Pressing tv_right again clears the selection, so only t.txt is picked next, and save
        // answers with a toast.
        detail.findViewById<View>(R.id.tv_right).performClick()
        rowNamed(list(detail), "t.txt").findViewById<View>(R.id.iv_select).performClick()
        detail.findViewById<View>(R.id.tv_save).performClick()
        passPaywall(detail)
        assertEquals("仅支持图片或视频保存到相册", ShadowToast.getTextOfLatestToast())
    }
}
