/*
 * Exercises SelectFileActivity, the picker opened for a media or archive type. Each test seeds
 * TestSteps' fake media store and import folders, sets the permission state, opens the screen and
 * waits for its list. Images and video use a grid and audio a plain list. The images permission is
 * requested on open and its result is fed back by hand, while the zip type needs all-files access
 * from settings and reloads on resume. Further tests cover paging in steps of 60, selection with
 * its strip, and the empty state when permission is refused.
 */
package com.jk.fastzip.app

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braredor.common.Constant
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.activity.ImagePreviewActivity
import com.jk.fastzip.app.activity.InputFlowActivity
import com.jk.fastzip.app.activity.SelectFileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SelectFileTest {
    private val kit = TestSteps

    @Before
    fun storage() = kit.externalVolume()

    private fun open(type: String) = Robolectric.buildActivity(SelectFileActivity::class.java, kit.selectScreen(type)).setup().get()

    private fun sourceTabs(activity: Activity): TabLayout = activity.findViewById(R.id.sourceTabLayout)

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imagesListAfterPermissionFromMediaStoreAndImportsBySourceTab() {
        kit.mediaStore("images" to "DCIM/Camera/a.jpg", "images" to "Pictures/WeiXin/b.jpg")
        kit.file(File(kit.imports(), "qq"), "c.png")
        val activity = open(Constant.IMAGE)
        // Opening the image picker requests only READ_MEDIA_IMAGES; Robolectric does not answer
        // the request, so the test grants it and calls onRequestPermissionsResult itself.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        kit.grantMedia()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val list = kit.loadedList(activity)
        // Three items: the two store images plus c.png imported under qq.
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(list.layoutManager is GridLayoutManager)

        val tabs = sourceTabs(activity)
        val input = activity.findViewById<View>(R.id.iv_input)
        assertEquals(listOf("全部", "微信", "QQ", "百度网盘"), kit.tabs(tabs))
        assertEquals(View.GONE, input.visibility)
        // With this data, tab 1 and tab 2 each show one file and tab 3 shows none, so its common
        // empty layout appears; the import button is hidden on the first tab and shown on a source
        // tab.
        kit.selectTab(tabs, 1)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, input.visibility)
        // On a 360dp phone the bar's labels show whole on one line, and the import button covers neither button.
        for (id in listOf(R.id.tv_select_size, R.id.ct_zip, R.id.ct_zip_package)) {
            val label = activity.findViewById<TextView>(id)
            // getLineEnd(0) equal to the text length means the first line holds all the text; this
            // needs native graphics and the 360dp qualifier to lay out for real.
            assertEquals(label.text.length, label.layout.getLineEnd(0))
            assertFalse(Rect().apply { input.getGlobalVisibleRect(this) }.intersect(Rect().apply { label.getGlobalVisibleRect(this) }))
        }
        kit.selectTab(tabs, 2)
        assertEquals(1, list.adapter!!.itemCount)
        kit.selectTab(tabs, 3)
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(com.braredor.common.R.id.layout_common_empty).visibility)

        input.performClick()
        assertEquals(InputFlowActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun videoAndAudioListTheirOwnCollection() {
        kit.mediaStore("video" to "Movies/v.mp4", "audio" to "Music/s.mp3", "images" to "DCIM/a.jpg")
        // A video the store lists with no size is left out.
        kit.mediaRows["video"]!!.add(File(Environment.getExternalStorageDirectory(), "Movies/empty.mp4").apply { writeText("") } to "Movies/")
        kit.grantMedia()

        val video = open(Constant.VIDEO)
        assertEquals(1, kit.loadedList(video).adapter!!.itemCount)
        assertTrue(kit.list(video).layoutManager is GridLayoutManager)
        assertEquals("视频格式压缩", kit.text(video, R.id.ct_zip))

        val audio = open(Constant.AUDIO)
        kit.awaitNames(kit.loadedList(audio), "s.mp3")
        // Audio uses a non-grid list and hides ct_zip.
        assertTrue(kit.list(audio).layoutManager !is GridLayoutManager)
        assertEquals(View.GONE, audio.findViewById<View>(R.id.ct_zip).visibility)
    }

    @Test
    fun zipAsksForAllFilesAccessThenListsMediaStoreImportsAndAndroidData() {
        kit.mediaStore("file" to "Download/m.zip")
        kit.file(File(kit.imports(), "baidu"), "i.zip")
        // The volume root is the part of the external files dir before /Android/data/, and d.7z is
        // placed under another package's folder there.
        val androidData = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!.path.substringBefore("/Android/data/"), "Android/data")
        kit.file(androidData, "com.example.docs/files/d.7z")
        kit.allFilesAccess(false)

        val controller = Robolectric.buildActivity(SelectFileActivity::class.java, kit.selectScreen(Constant.ZIP)).setup()
        val activity = controller.get()
        // Without all-files access, the zip picker first opens the system settings screen for it.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)

        kit.allFilesAccess(true)
        // Pausing and resuming after access is granted makes the screen load its list.
        controller.pause().resume()
        val list = kit.loadedList(activity)
        // Files come from all three places: the baidu import, Android/data and the media store.
        kit.awaitNames(list, "i.zip", "d.7z", "m.zip")
        assertEquals("解压", kit.text(activity, R.id.ct_zip_package))
        // The fourth tab keeps only the file imported under baidu.
        kit.selectTab(sourceTabs(activity), 3)
        kit.awaitNames(list, "i.zip")
    }

    @Test
    fun sixtyRowsAPageAndMoreOnScrolling() {
        kit.mediaStore(*Array(130) { "images" to "DCIM/p$it.jpg" })
        kit.grantMedia()
        val activity = open(Constant.IMAGE)
        val list = kit.loadedList(activity)
        // 130 store rows load 60 at a time: 60 at first, 120 after the first scroll to the end,
        // then the last 10 for 130.
        assertEquals(60, list.adapter!!.itemCount)
        kit.row(list, 0)
        list.scrollBy(0, 100_000)
        kit.idle()
        assertEquals(120, list.adapter!!.itemCount)
        list.scrollBy(0, 100_000)
        kit.idle()
        assertEquals(130, list.adapter!!.itemCount)
    }

    @Test
    fun selectSelectAllStripRemoveAndPreview() {
        val files = kit.mediaStore("images" to "DCIM/a.jpg", "images" to "DCIM/b.jpg", "images" to "DCIM/c.jpg")
        kit.grantMedia()
        val activity = open(Constant.IMAGE)
        val list = kit.loadedList(activity)
        val strip = activity.findViewById<RecyclerView>(R.id.selectRecyclerView)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(View.GONE, strip.visibility)

        // A tap on the row and a tap on its iv_select both pick the item; two picks show the strip
        // with two entries.
        kit.row(list, 0).performClick()
        kit.row(list, 1).findViewById<View>(R.id.iv_select).performClick()
        assertEquals("已选择 2 个", kit.text(activity, R.id.tv_select_size))
        assertEquals(View.VISIBLE, strip.visibility)
        assertEquals(2, strip.adapter!!.itemCount)

        // Tapping a picked image in the strip takes it out of the selection.
        kit.row(strip, 0).performClick()
        assertEquals("已选择 1 个", kit.text(activity, R.id.tv_select_size))
        assertEquals(1, strip.adapter!!.itemCount)

        // Select all picks all three items; pressing it again clears every pick and hides the
        // strip.
        activity.findViewById<View>(R.id.tv_select_all).performClick()
        assertEquals("已选择 3 个", kit.text(activity, R.id.tv_select_size))
        assertEquals("取消全选", kit.text(activity, R.id.tv_select_all))
        activity.findViewById<View>(R.id.tv_select_all).performClick()
        assertEquals("已选择 0 个", kit.text(activity, R.id.tv_select_size))
        assertEquals("全选", kit.text(activity, R.id.tv_select_all))
        assertEquals(View.GONE, strip.visibility)

        // A tap on the thumbnail iv_img opens ImagePreviewActivity with that file's path in
        // FILE_PATH.
        kit.row(list, 0).findViewById<View>(R.id.iv_img).performClick()
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(files[0].absolutePath, preview.getBundleExtra(Constant.BUNDLE)!!.getString(Constant.FILE_PATH))
        // Building the preview from that intent checks that it starts with what the picker sends.
        Robolectric.buildActivity(ImagePreviewActivity::class.java, preview).setup()
    }

    @Test
    fun noPermissionGivesTheEmptyState() {
        kit.mediaStore("images" to "DCIM/a.jpg")
        val activity = open(Constant.IMAGE)
        val request = shadowOf(activity).lastRequestedPermission
        // A denied result leaves the list empty and shows the common empty layout with its text.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        kit.idle()
        assertEquals(0, kit.list(activity).adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(com.braredor.common.R.id.layout_common_empty).visibility)
        assertEquals("暂无文件", kit.text(activity, com.braredor.common.R.id.tv_common_empty))
    }
}
