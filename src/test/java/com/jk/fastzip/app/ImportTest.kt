/*
 * Checks that files another app shares are copied into the app's import folders and that the
 * select screen then opens on them. Each test builds a share or view intent whose stream URIs are
 * served by the shadow content resolver, launches the receiving activity, and then inspects the
 * copies under kit.imports() and the extras of the started select screen. setUp registers a
 * provider that reports each URI's last path segment as its display name. shared and broken
 * register the bytes behind each URI, and the referrer that share adds picks the folder the copies
 * land in. The import finishes after the activity is set up, so openedSelectScreen polls for the
 * select screen before a test reads its extras.
 */
package com.jk.fastzip.app

import android.app.Activity
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import com.braredor.common.Constant
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.activity.FileMangerActivity
import com.jk.fastzip.app.activity.MainActivity
import com.jk.fastzip.app.activity.SelectFileActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ImportTest {
    private val kit = TestSteps
    private val app = RuntimeEnvironment.getApplication()

    /** The sending app's files, shared as content://files.sender/<name> with their names. */
    private val sender = File(app.cacheDir.parentFile, "sender")

    @Before
    fun setUp() {
        kit.provide("files.sender") { uri, _ -> MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) } }
        kit.mediaStore()
        kit.grantMedia()
        kit.allFilesAccess(true)
    }

    /** A file the sending app shares, as a content URI. */
    private fun shared(name: String): Uri {
        // The bytes live on disk under sender. The supplier below opens a new stream on every
        // call, so each read of the URI starts at the first byte.
        val file = kit.file(sender, name)
        val uri = Uri.parse("content://files.sender/$name")
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri
    }

    /** A file the sending app shares whose stream breaks after its first bytes. */
    private fun broken(name: String): Uri {
        val uri = Uri.parse("content://files.sender/$name")
        // No file backs this URI. The stream yields 100 zero bytes and then throws, so a copy
        // fails part way through after it has already written something.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) {
            object : InputStream() {
                private var left = 100
                /**
                 * left-- compares before it decrements, so reads 1 to 100 see 100 down to 1 and
                 * return 0. The 101st read sees 0 and throws.
                 */
                override fun read() = if (left-- > 0) 0 else throw IOException("connection lost")
            }
        }
        return uri
    }

    private fun share(action: String, type: String, from: String?, target: Class<*> = MainActivity::class.java) =
        Intent(action).setClass(app, target).setType(type).apply {
            if (from != null) putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://$from"))
        }

    /** The select screen MainActivity opens once the import is done. */
    private fun openedSelectScreen(main: Activity): Intent {
        // peekNextStartedActivity leaves the intent queued while polling. Only once its class is
        // the select screen does nextStartedActivity consume it.
        kit.waitUntil("the select screen") {
            shadowOf(main).peekNextStartedActivity()?.component?.className == SelectFileActivity::class.java.name
        }
        return shadowOf(main).nextStartedActivity
    }

    /**
     * A folder that does not exist gives an empty list through orEmpty. The names are sorted so
     * the assertions do not depend on listFiles order.
     */
    private fun imported(folder: String) = File(kit.imports(), folder).listFiles().orEmpty().map { it.name }.sorted()

    @Test
    fun sharedImageFromWeChatIsNamedByItsHeaderAndOpensTheWeChatImages() {
        // A PNG that its sender calls .jpg.
        val intent = share(Intent.ACTION_SEND, "image/*", "com.tencent.mm").putExtra(Intent.EXTRA_STREAM, shared("photo.jpg"))
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val select = openedSelectScreen(main)
        val bundle = select.getBundleExtra(Constant.BUNDLE)!!
        assertEquals(Constant.IMAGE, bundle.getString(Constant.FILE_TYPE))
        assertEquals("WECHAT", bundle.getString(Constant.FILE_SOURCE))
        // single() fails unless exactly one file landed in "wechat", so a second or partial copy
        // would also fail here.
        val copy = File(kit.imports(), "wechat").listFiles()!!.single()
        // The copy's extension follows the content ("png"), not the shared name "photo.jpg", while
        // its bytes are unchanged.
        assertEquals("png", copy.extension)
        assertArrayEquals(File(sender, "photo.jpg").readBytes(), copy.readBytes())

        // The captured intent is replayed into a real SelectFileActivity, which must open on
        // source tab 1 and list the one imported file.
        val screen = Robolectric.buildActivity(SelectFileActivity::class.java, select).setup().get()
        val list = kit.loadedList(screen)
        assertEquals(1, screen.findViewById<TabLayout>(R.id.sourceTabLayout).selectedTabPosition)
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun severalFromQqAndOpenWithFromTheCloudDriveGoToTheirFolders() {
        // A stream that breaks leaves no partial copy, and the files after it still come in.
        val several = share(Intent.ACTION_SEND_MULTIPLE, "*/*", "com.tencent.mobileqq")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(broken("cut.mp4"), shared("clip.mp4"), shared("song.mp3")))
        val qq = openedSelectScreen(Robolectric.buildActivity(MainActivity::class.java, several).setup().get())
        // The broken "cut.mp4" comes first, yet only the two whole files are in "qq". A failed
        // stream neither leaves a file behind nor stops the rest.
        assertEquals(listOf("clip.mp4", "song.mp3"), imported("qq"))
        // The type reported for this mixed batch of an mp4 and an mp3 is VIDEO.
        assertEquals(Constant.VIDEO, qq.getBundleExtra(Constant.BUNDLE)!!.getString(Constant.FILE_TYPE))
        assertEquals("QQ", qq.getBundleExtra(Constant.BUNDLE)!!.getString(Constant.FILE_SOURCE))

        // ACTION_VIEW carries the URI as its data rather than as EXTRA_STREAM. setDataAndType sets
        // the same type that share already gave.
        val view = share(Intent.ACTION_VIEW, "application/zip", "com.baidu.netdisk").setDataAndType(shared("pack.zip"), "application/zip")
        val baidu = openedSelectScreen(Robolectric.buildActivity(MainActivity::class.java, view).setup().get())
        assertEquals(listOf("pack.zip"), imported("baidu"))
        assertEquals(Constant.ZIP, baidu.getBundleExtra(Constant.BUNDLE)!!.getString(Constant.FILE_TYPE))
        assertEquals("BAIDU", baidu.getBundleExtra(Constant.BUNDLE)!!.getString(Constant.FILE_SOURCE))
        // The new archive blinks on top: a tap during the blink doesn't cut it short, and once it has run its course a
        // tap doesn't start it again (frames held until then).
        ShadowChoreographer.setPaused(true)
        val screen = Robolectric.buildActivity(SelectFileActivity::class.java, baidu).setup().get()
        val list = kit.loadedList(screen)
        kit.awaitNames(list, "pack.zip")
        // A non-zero default colour on the row's GradientDrawable counts as the blink still
        // showing.
        val blinking = { (kit.row(list, 0).findViewById<View>(R.id.rootLayout).background as GradientDrawable).color!!.defaultColor != 0 }
        kit.row(list, 0).findViewById<View>(R.id.iv_select).performClick()
        kit.idle()
        assertTrue(blinking())
        // Frames run again, and the blink runs its course.
        ShadowChoreographer.setPaused(false)
        // Advancing the main looper clock by 3 seconds with frames running lets the blink finish
        // before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        kit.row(list, 0).findViewById<View>(R.id.iv_select).performClick()
        kit.idle()
        assertFalse(blinking())
    }

    @Test
    fun theSameIntentHandledTwiceImportsOnce() {
        val intent = share(Intent.ACTION_SEND, "video/mp4", null).putExtra(Intent.EXTRA_STREAM, shared("movie.mp4"))
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        openedSelectScreen(controller.get())
        // recreate rebuilds the activity with the same intent, which is the second handling of the
        // share.
        controller.recreate()
        kit.idle()
        // The sleep gives any background copy from the rebuilt activity time to run, and the idles
        // around it run whatever it posts to the main thread.
        Thread.sleep(500)
        kit.idle()
        // No referrer was given, so the copy goes to "other", and it exists only once.
        assertEquals(listOf("movie.mp4"), imported("other"))
        // The select screen was already consumed by openedSelectScreen, so null here means the
        // rebuilt activity started nothing new.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun fileManagerImportsASharedFileAndSwitchesToItsSourceTab() {
        val intent = share(Intent.ACTION_SEND, "application/zip", "com.tencent.mobileqq", FileMangerActivity::class.java)
            .putExtra(Intent.EXTRA_STREAM, shared("notes.zip"))
        val controller = Robolectric.buildActivity(FileMangerActivity::class.java, intent).setup()
        // The copy is checked right after setup(), without polling, so this screen must finish the
        // import by then.
        assertEquals(listOf("notes.zip"), imported("qq"))
        // Tab 5 is the one the "qq" source switches to.
        assertEquals(5, controller.get().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        // Rebuilt (as on rotation): the share is not imported again.
        controller.recreate()
        // Waiting for the rebuilt screen's list to load gives any repeated import time to show up
        // before the folder is checked again.
        kit.loadedList(controller.get())
        assertEquals(listOf("notes.zip"), imported("qq"))
        // The tab is selected again after the rebuild, and its list must still show the one
        // imported file.
        kit.selectTab(controller.get().findViewById(R.id.tabLayout), 5)
        kit.awaitNames(kit.loadedList(controller.get()), "notes.zip")
    }
}
