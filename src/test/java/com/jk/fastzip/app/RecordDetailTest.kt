package com.jk.fastzip.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.braredor.common.Constant
import com.jk.fastzip.app.TestSteps.passPaywall
import com.jk.fastzip.app.TestSteps.waitUntil
import com.jk.fastzip.app.UnzipTest.Companion.rowNamed
import com.jk.fastzip.app.UnzipTest.Companion.sevenZip
import com.jk.fastzip.app.activity.ImagePreviewActivity
import com.jk.fastzip.app.activity.RecordDetailActivity
import com.jk.fastzip.app.bean.ConfigBean
import com.jk.fastzip.app.utils.FilePathManager
import com.jk.fastzip.app.utils.VipManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class RecordDetailTest {
    private val app = RuntimeEnvironment.getApplication()
    private val time = 1_700_000_000_000L

    @Before
    fun setUp() {
        // The config the splash screen stores: the paywall is on.
        VipManager.configBean = ConfigBean().apply { isVip = true }
        // FilePathManager keeps the folders of the first test in this JVM: this test's app gets the same external
        // storage, so the FileProvider serves the files there.
        ShadowEnvironment.setExternalStoragePublicDirectory(File(FilePathManager.getZipPath(), "../../../../..").canonicalFile.toPath())
    }

    private fun png(file: File): File {
        file.parentFile!!.mkdirs()
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        return file
    }

    private fun text(file: File, content: String = file.name): File {
        file.parentFile!!.mkdirs()
        file.writeText(content)
        return file
    }

    /** A fresh unzip folder record named [name]. */
    private fun unzipFolder(name: String) = File(FilePathManager.getUnZipPath(), name).apply { deleteRecursively() }

    private fun stamp(at: Long, vararg files: File) = files.forEach { it.setLastModified(at) }

    /** The detail screen as the main screen opens it for a record. */
    private fun openDetail(
        path: File,
        isDirectory: Boolean,
        type: String = "unzip",
        filter: String = "all",
        password: String = ""
    ): RecordDetailActivity {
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

    private fun list(screen: RecordDetailActivity) = screen.findViewById<RecyclerView>(R.id.recyclerView)

    private fun rows(screen: RecordDetailActivity, count: Int): List<View> {
        val list = list(screen)
        waitUntil("$count rows") { list.adapter!!.itemCount == count && list.childCount == count }
        return (0 until count).map { list.getChildAt(it) }
    }

    private fun names(screen: RecordDetailActivity, count: Int) =
        rows(screen, count).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    /** Builds the screen [from] started, as the program goes on to it. */
    private inline fun <reified T : android.app.Activity> next(from: android.app.Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    @Test
    fun folderRecordListsFoldersFirstAppliesFilterAndOpensSubfolder() {
        val dir = unzipFolder("detail-album")
        png(File(dir, "sub/inner.png"))
        text(File(dir, "docs/readme.txt"))
        // Equal times: folders come first, then names.
        stamp(time, File(dir, "sub"), File(dir, "docs"), png(File(dir, "pic.png")), text(File(dir, "note.txt")))
        val all = openDetail(dir, isDirectory = true)
        assertEquals(listOf("docs", "sub", "note.txt", "pic.png"), names(all, 4))
        assertEquals(listOf("sub", "pic.png"), names(openDetail(dir, isDirectory = true, filter = "image"), 2))

        rowNamed(list(all), "sub").performClick()
        val sub = next<RecordDetailActivity>(all)
        rows(sub, 1)
        assertEquals("sub", sub.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun archiveRecordListsEntriesWithItsPasswordAndOpensNestedArchiveAndImage() {
        val work = File(app.cacheDir, "pack-src").apply { mkdirs() }
        text(File(work, "deep.txt"), "deep")
        sevenZip(work, "a", "nested.zip", "deep.txt")
        png(File(work, "photo.png"))
        val pack = File(FilePathManager.getZipPath(), "detail-pack.7z").apply { parentFile!!.mkdirs(); delete() }
        sevenZip(work, "a", "-ppw", pack.absolutePath, "nested.zip", "photo.png")

        val detail = openDetail(pack, isDirectory = false, type = "compress", password = "pw")
        assertEquals(listOf("nested.zip", "photo.png"), names(detail, 2))
        rowNamed(list(detail), "nested.zip").performClick()
        assertEquals(listOf("deep.txt"), names(next<RecordDetailActivity>(detail), 1))
        rowNamed(list(detail), "photo.png").performClick()
        val preview = shadowOf(detail).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(Constant.IMAGE, preview.getBundleExtra(Constant.BUNDLE)!!.getString(Constant.FILE_TYPE))

        val wrong = openDetail(pack, isDirectory = false, type = "compress", password = "bad")
        waitUntil("wrong password toast") { ShadowToast.getTextOfLatestToast() == "解压失败，请确认密码是否正确" }
        assertEquals(View.GONE, list(wrong).visibility)
    }

    @Test
    fun previewShowsImageThroughGlideAndPlaysVideo() {
        val dir = unzipFolder("detail-media")
        stamp(time + 1000, png(File(dir, "photo.png")))
        val clip = text(File(dir, "clip.mp4"))
        stamp(time, clip)
        val detail = openDetail(dir, isDirectory = true)
        val (photoRow, clipRow) = rows(detail, 2)

        photoRow.performClick()
        val image = next<ImagePreviewActivity>(detail)
        waitUntil("image through Glide") { image.findViewById<ImageView>(R.id.iv_preview).drawable != null }

        clipRow.performClick()
        val video = next<ImagePreviewActivity>(detail).findViewById<VideoView>(R.id.videoView)
        waitUntil("video started") { shadowOf(video).currentVideoState == ShadowVideoView.START }
        assertEquals(Uri.fromFile(clip).toString(), shadowOf(video).videoURIString)
        assertEquals(View.VISIBLE, video.visibility)
    }

    @Test
    fun selectAllAndCancelInTitle() {
        val dir = unzipFolder("detail-pair")
        png(File(dir, "a.png"))
        png(File(dir, "b.png"))
        val detail = openDetail(dir, isDirectory = true)
        rows(detail, 2)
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
        stamp(time + 1000, png(File(dir, "one.png")))
        stamp(time, png(File(dir, "two.png")))
        val detail = openDetail(dir, isDirectory = true)
        val (first, second) = rows(detail, 2)

        first.findViewById<View>(R.id.iv_select).performClick()
        detail.findViewById<View>(R.id.tv_share).performClick()
        passPaywall(detail)
        val single = shadowOf(detail).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, single.action)
        val uri = single.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("${app.packageName}.fileProvider", uri.authority)
        assertEquals(File(dir, "one.png").readBytes().toList(), app.contentResolver.openInputStream(uri)!!.readBytes().toList())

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
        stamp(time + 2000, png(File(dir, "p.png")))
        stamp(time + 1000, text(File(dir, "v.mp4"), "video bytes"))
        stamp(time, text(File(dir, "t.txt")))
        val detail = openDetail(dir, isDirectory = true)
        rows(detail, 3)
        // What the media store hands back for the two new album entries, in order.
        val imageOut = ByteArrayOutputStream()
        val videoOut = ByteArrayOutputStream()
        val resolver = shadowOf(detail.contentResolver)
        resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), imageOut)
        resolver.registerOutputStream(Uri.parse("${MediaStore.Video.Media.EXTERNAL_CONTENT_URI}/2"), videoOut)

        detail.findViewById<View>(R.id.tv_right).performClick()
        detail.findViewById<View>(R.id.tv_save).performClick()
        passPaywall(detail)
        waitUntil("saved toast") { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        val inserted = resolver.insertStatements.map { it.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) }
        assertEquals(listOf("Pictures/FastZip", "Movies/FastZip"), inserted)
        assertEquals(File(dir, "p.png").readBytes().toList(), imageOut.toByteArray().toList())
        assertEquals("video bytes", videoOut.toString())

        detail.findViewById<View>(R.id.tv_right).performClick()
        rowNamed(list(detail), "t.txt").findViewById<View>(R.id.iv_select).performClick()
        detail.findViewById<View>(R.id.tv_save).performClick()
        passPaywall(detail)
        assertEquals("仅支持图片或视频保存到相册", ShadowToast.getTextOfLatestToast())
    }
}
