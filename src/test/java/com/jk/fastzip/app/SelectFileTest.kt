package com.jk.fastzip.app

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braredor.common.Constant
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.TestSteps.waitUntil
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.Base64

/** The system media store as the app reads it: rows for real files, kept per collection. */
class MediaStoreTestProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(projection!!)
        rows[uri.pathSegments[1]].orEmpty().forEachIndexed { index, (file, relativePath) ->
            cursor.addRow(projection.map { column ->
                when (column) {
                    MediaStore.MediaColumns._ID -> index + 1L
                    MediaStore.MediaColumns.DISPLAY_NAME -> file.name
                    MediaStore.MediaColumns.SIZE -> file.length()
                    MediaStore.MediaColumns.RELATIVE_PATH -> relativePath
                    MediaStore.MediaColumns.DATA -> file.absolutePath
                    MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED -> file.lastModified() / 1000
                    MediaStore.MediaColumns.MIME_TYPE -> FileListTestKit.mimeOf(file.name)
                    MediaStore.MediaColumns.DURATION -> 1000L
                    else -> null
                }
            }.toTypedArray())
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /** Collection ("images", "video", "audio", "file") to files with their relative path. */
        val rows = mutableMapOf<String, MutableList<Pair<File, String>>>()
    }
}

/** What the file list tests share: files in storage, the media store, permissions and waiting. */
object FileListTestKit {
    private val png = Base64.getDecoder()
        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

    fun mimeOf(name: String): String = when (name.substringAfterLast('.').lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "mp4" -> "video/mp4"
        "mp3" -> "audio/mpeg"
        "7z" -> "application/x-7z-compressed"
        else -> "application/zip"
    }

    /** A real file: a PNG for image names, some bytes otherwise. */
    fun file(parent: File, name: String, ageMs: Long = 0): File {
        val file = File(parent, name)
        file.parentFile!!.mkdirs()
        if (mimeOf(name).startsWith("image/")) file.writeBytes(png) else file.writeText("data of $name")
        file.setLastModified(System.currentTimeMillis() - ageMs)
        return file
    }

    /** Registers the media store with these entries: collection to (relative path + name). */
    fun mediaStore(vararg entries: Pair<String, String>): List<File> {
        MediaStoreTestProvider.rows.clear()
        Robolectric.setupContentProvider(MediaStoreTestProvider::class.java, MediaStore.AUTHORITY)
        val root = Environment.getExternalStorageDirectory()
        return entries.mapIndexed { index, (collection, path) ->
            val file = file(root, path, ageMs = index * 1000L)
            MediaStoreTestProvider.rows.getOrPut(collection) { mutableListOf() }
                .add(file to path.substringBeforeLast('/') + "/")
            file
        }
    }

    fun imports(): File = RuntimeEnvironment.getApplication().getExternalFilesDir("imports")!!

    fun grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
        )
    }

    /** Robolectric's storage has no external volume for the system's all-files check to read. */
    fun externalVolume() {
        if (runCatching { Environment.isExternalStorageManager() }.isFailure) ShadowEnvironment.addExternalDir("sdcard")
    }

    /** All-files access as the settings page leaves it (the app-op the system checks). */
    fun allFilesAccess(granted: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        externalVolume()
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName,
            if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The screen's list once its loading dialog has closed. */
    fun loadedList(activity: Activity): RecyclerView {
        waitUntil("the list to load") { ShadowDialog.getLatestDialog()?.isShowing != true }
        return list(activity)
    }

    fun list(activity: Activity): RecyclerView = activity.findViewById(R.id.recyclerView)

    /** The view of a row, laying the list out first when it has not been. */
    fun row(list: RecyclerView, position: Int): View {
        idle()
        list.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2400)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun names(list: RecyclerView): List<String> {
        waitUntil("rows to show") { (list.adapter?.itemCount ?: 0) > 0 }
        row(list, 0)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .map { it.findViewById<TextView?>(R.id.tv_name)?.text?.toString().orEmpty() }
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun tabs(tabLayout: TabLayout) = (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!!.text.toString() }

    fun selectTab(tabLayout: TabLayout, index: Int) {
        tabLayout.getTabAt(index)!!.select()
        idle()
    }

    fun selectScreen(type: String, source: String? = null): Intent =
        Intent(RuntimeEnvironment.getApplication(), SelectFileActivity::class.java).putExtra(Constant.BUNDLE, Bundle().apply {
            putString(Constant.FILE_TYPE, type)
            putString(Constant.FILE_SOURCE, source)
        })

    fun startedBundle(activity: Activity, cls: Class<*>): Bundle {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(cls.name, started.component!!.className)
        return started.getBundleExtra(Constant.BUNDLE)!!
    }
}

@RunWith(RobolectricTestRunner::class)
class SelectFileTest {
    private val kit = FileListTestKit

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
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())
        kit.grantMedia()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val list = kit.loadedList(activity)
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(list.layoutManager is GridLayoutManager)

        val tabs = sourceTabs(activity)
        val input = activity.findViewById<View>(R.id.iv_input)
        assertEquals(listOf("全部", "微信", "QQ", "百度网盘"), kit.tabs(tabs))
        assertEquals(View.GONE, input.visibility)
        kit.selectTab(tabs, 1)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, input.visibility)
        // On a 360dp phone the bar's labels show whole on one line, and the import button covers neither button.
        for (id in listOf(R.id.tv_select_size, R.id.ct_zip, R.id.ct_zip_package)) {
            val label = activity.findViewById<TextView>(id)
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
        MediaStoreTestProvider.rows["video"]!!.add(File(Environment.getExternalStorageDirectory(), "Movies/empty.mp4").apply { writeText("") } to "Movies/")
        kit.grantMedia()

        val video = open(Constant.VIDEO)
        assertEquals(1, kit.loadedList(video).adapter!!.itemCount)
        assertTrue(kit.list(video).layoutManager is GridLayoutManager)
        assertEquals("视频格式压缩", kit.text(video, R.id.ct_zip))

        val audio = open(Constant.AUDIO)
        assertEquals(listOf("s.mp3"), kit.names(kit.loadedList(audio)))
        assertTrue(kit.list(audio).layoutManager !is GridLayoutManager)
        assertEquals(View.GONE, audio.findViewById<View>(R.id.ct_zip).visibility)
    }

    @Test
    fun zipAsksForAllFilesAccessThenListsMediaStoreImportsAndAndroidData() {
        kit.mediaStore("file" to "Download/m.zip")
        kit.file(File(kit.imports(), "baidu"), "i.zip")
        val androidData = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!.path.substringBefore("/Android/data/"), "Android/data")
        kit.file(androidData, "com.example.docs/files/d.7z")
        kit.allFilesAccess(false)

        val controller = Robolectric.buildActivity(SelectFileActivity::class.java, kit.selectScreen(Constant.ZIP)).setup()
        val activity = controller.get()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)

        kit.allFilesAccess(true)
        controller.pause().resume()
        val list = kit.loadedList(activity)
        assertEquals(listOf("i.zip", "d.7z", "m.zip").sorted(), kit.names(list).sorted())
        assertEquals("解压", kit.text(activity, R.id.ct_zip_package))
        kit.selectTab(sourceTabs(activity), 3)
        assertEquals(listOf("i.zip"), kit.names(list))
    }

    @Test
    fun sixtyRowsAPageAndMoreOnScrolling() {
        kit.mediaStore(*Array(130) { "images" to "DCIM/p$it.jpg" })
        kit.grantMedia()
        val activity = open(Constant.IMAGE)
        val list = kit.loadedList(activity)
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

        kit.row(list, 0).performClick()
        kit.row(list, 1).findViewById<View>(R.id.iv_select).performClick()
        assertEquals("已选择 2 个", kit.text(activity, R.id.tv_select_size))
        assertEquals(View.VISIBLE, strip.visibility)
        assertEquals(2, strip.adapter!!.itemCount)

        // Tapping a picked image in the strip takes it out of the selection.
        kit.row(strip, 0).performClick()
        assertEquals("已选择 1 个", kit.text(activity, R.id.tv_select_size))
        assertEquals(1, strip.adapter!!.itemCount)

        activity.findViewById<View>(R.id.tv_select_all).performClick()
        assertEquals("已选择 3 个", kit.text(activity, R.id.tv_select_size))
        assertEquals("取消全选", kit.text(activity, R.id.tv_select_all))
        activity.findViewById<View>(R.id.tv_select_all).performClick()
        assertEquals("已选择 0 个", kit.text(activity, R.id.tv_select_size))
        assertEquals("全选", kit.text(activity, R.id.tv_select_all))
        assertEquals(View.GONE, strip.visibility)

        kit.row(list, 0).findViewById<View>(R.id.iv_img).performClick()
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(files[0].absolutePath, preview.getBundleExtra(Constant.BUNDLE)!!.getString(Constant.FILE_PATH))
        Robolectric.buildActivity(ImagePreviewActivity::class.java, preview).setup()
    }

    @Test
    fun noPermissionGivesTheEmptyState() {
        kit.mediaStore("images" to "DCIM/a.jpg")
        val activity = open(Constant.IMAGE)
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        kit.idle()
        assertEquals(0, kit.list(activity).adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(com.braredor.common.R.id.layout_common_empty).visibility)
        assertEquals("暂无文件", kit.text(activity, com.braredor.common.R.id.tv_common_empty))
    }
}
