package com.jk.fastzip.app

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.activity.FileMangerActivity
import com.jk.fastzip.app.dialog.FileTipsDialog
import com.jk.fastzip.app.dialog.FileZipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileManagerTest {
    private val kit = FileListTestKit

    @Before
    fun grant() {
        kit.grantMedia()
        kit.allFilesAccess(true)
    }

    private fun open(): Activity = Robolectric.buildActivity(FileMangerActivity::class.java).setup().get()

    @Test
    fun tabsSubTabsAndLayouts() {
        kit.mediaStore(
            "images" to "DCIM/a.jpg", "images" to "Pictures/WeiXin/w.jpg",
            "audio" to "Music/s.mp3", "file" to "Download/WeiXin/w.zip"
        )
        kit.file(File(kit.imports(), "qq"), "q.png")
        kit.file(File(kit.imports(), "qq"), "q.mp4")
        val activity = open()
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        val subTabs = activity.findViewById<TabLayout>(R.id.subTabLayout)
        assertEquals(listOf("图片", "视频", "音频", "ZIP", "微信", "QQ", "百度网盘"), kit.tabs(tabs))
        var list = kit.loadedList(activity)
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(list.layoutManager is GridLayoutManager)
        assertEquals(View.GONE, subTabs.visibility)

        kit.selectTab(tabs, 2)
        list = kit.loadedList(activity)
        assertEquals(listOf("s.mp3"), kit.names(list))
        assertFalse(list.layoutManager is GridLayoutManager)

        kit.selectTab(tabs, 5)
        list = kit.loadedList(activity)
        assertEquals(View.VISIBLE, subTabs.visibility)
        assertEquals(listOf("全部", "图片", "视频", "音频", "ZIP"), kit.tabs(subTabs))
        assertEquals(listOf("q.mp4", "q.png"), kit.names(list).sorted())
        kit.selectTab(subTabs, 1)
        assertEquals(listOf("q.png"), kit.names(kit.loadedList(activity)))

        kit.selectTab(tabs, 4)
        assertEquals(listOf("w.jpg", "w.zip"), kit.names(kit.loadedList(activity)).sorted())
    }

    @Test
    fun selectSelectAllAndCompressOpensTheDialog() {
        kit.mediaStore("images" to "DCIM/a.jpg", "images" to "DCIM/b.jpg")
        val activity = open()
        val list = kit.loadedList(activity)
        val zip = activity.findViewById<View>(R.id.ct_zip)
        zip.performClick()
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast())

        kit.row(list, 0).performClick()
        assertEquals("已选择 1 个", kit.text(activity, R.id.tv_select_size))
        activity.findViewById<View>(R.id.tv_select_all).performClick()
        assertEquals("已选择 2 个", kit.text(activity, R.id.tv_select_size))
        assertEquals("取消全选", kit.text(activity, R.id.tv_select_all))

        zip.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is FileZipDialog && dialog.isShowing)

        // The split option's help icon opens the tips, whose close icon closes them.
        dialog.findViewById<View>(R.id.iv_split_help).performClick()
        val tips = ShadowDialog.getLatestDialog()
        assertTrue(tips is FileTipsDialog && tips.isShowing)
        tips.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(tips.isShowing)
    }
}
