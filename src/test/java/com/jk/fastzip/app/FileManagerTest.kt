/*
 * Robolectric tests of FileMangerActivity, with media and all-files access granted before each
 * test through the TestSteps object held as kit. The first test fills the media store and a qq
 * folder under kit.imports(), then walks the tabs. It checks labels, the grid layout of the first
 * tab against the list layout of the audio tab, and the sub-tabs that only the QQ tab shows, with
 * filtering by sub-tab. The second selects one row and then all, opens the compress dialog and
 * opens and closes the split-option tips.
 */
package com.jk.fastzip.app

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.activity.FileMangerActivity
import com.jk.fastzip.app.dialog.FileTipsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileManagerTest {
    private val kit = TestSteps

    @Before
    fun grant() {
        // Both grants run before each test, so the screen opens with access and lists files
        // instead of asking.
        kit.grantMedia()
        kit.allFilesAccess(true)
    }

    private fun open(): Activity = Robolectric.buildActivity(FileMangerActivity::class.java).setup().get()

    @Test
    fun tabsSubTabsAndLayouts() {
        // Each pair is a media collection and a relative path; two entries sit under WeiXin
        // folders for the WeChat tab below.
        kit.mediaStore(
            "images" to "DCIM/a.jpg", "images" to "Pictures/WeiXin/w.jpg",
            "audio" to "Music/s.mp3", "file" to "Download/WeiXin/w.zip"
        )
        kit.file(File(kit.imports(), "qq"), "q.png")
        kit.file(File(kit.imports(), "qq"), "q.mp4")
        // A screen closed or rebuilt (as on rotation) while it scans: its scan ends without its views.
        Robolectric.buildActivity(FileMangerActivity::class.java).create().destroy()
        val activity = open()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        val subTabs = activity.findViewById<TabLayout>(R.id.subTabLayout)
        assertEquals(listOf("图片", "视频", "音频", "ZIP", "微信", "QQ", "百度网盘"), kit.tabs(tabs))
        // The first tab shows three items in a grid, with the sub-tab bar hidden.
        var list = kit.loadedList(activity)
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(list.layoutManager is GridLayoutManager)
        assertEquals(View.GONE, subTabs.visibility)

        // Tab index 2 lists audio in a non-grid layout.
        kit.selectTab(tabs, 2)
        list = kit.loadedList(activity)
        kit.awaitNames(list, "s.mp3")
        assertFalse(list.layoutManager is GridLayoutManager)

        // Tab index 5 is the only one here that shows the sub-tab bar, whose first sub-tab lists
        // both qq files.
        kit.selectTab(tabs, 5)
        list = kit.loadedList(activity)
        assertEquals(View.VISIBLE, subTabs.visibility)
        assertEquals(listOf("全部", "图片", "视频", "音频", "ZIP"), kit.tabs(subTabs))
        kit.awaitNames(list, "q.mp4", "q.png")
        // Sub-tab 1 filters the qq folder down to the picture.
        kit.selectTab(subTabs, 1)
        kit.awaitNames(kit.loadedList(activity), "q.png")

        // Tab index 4 gathers both the picture and the zip from the WeiXin folders.
        kit.selectTab(tabs, 4)
        kit.awaitNames(kit.loadedList(activity), "w.jpg", "w.zip")
    }

    @Test
    fun selectSelectAllAndCompressOpensTheDialog() {
        kit.mediaStore("images" to "DCIM/a.jpg", "images" to "DCIM/b.jpg")
        val activity = open()
        kit.loadedList(activity)
        // Selects row 0, then all rows, presses compress and returns the dialog it opened.
        val dialog = kit.selectOneThenAllAndCompress(activity, 0)

        // The split option's help icon opens the tips, whose close icon closes them.
        dialog.findViewById<View>(R.id.iv_split_help).performClick()
        val tips = ShadowDialog.getLatestDialog()
        assertTrue(tips is FileTipsDialog && tips.isShowing)
        tips.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(tips.isShowing)
    }
}
