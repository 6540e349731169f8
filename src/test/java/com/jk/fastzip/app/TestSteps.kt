package com.jk.fastzip.app

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braredor.common.Constant
import com.braredor.common.dialog.CommonDialog
import com.google.android.material.tabs.TabLayout
import com.jk.fastzip.app.activity.MainActivity
import com.jk.fastzip.app.activity.SelectFileActivity
import com.jk.fastzip.app.activity.SplashActivity
import com.jk.fastzip.app.bean.ConfigBean
import com.jk.fastzip.app.dialog.FileZipDialog
import com.jk.fastzip.app.utils.FilePathManager
import com.jk.fastzip.app.utils.VipManager
import com.jk.fufeicommon.activity.FufeiCommonLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64
import java.util.concurrent.TimeUnit

/** Another app's content as the app reads it: each authority answers from [answers]; nothing is written. */
class TestContentProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        answers.getValue(uri.authority!!)(uri, projection)

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        val answers = mutableMapOf<String, (Uri, Array<String>?) -> Cursor>()
    }
}

/**
 * Steps the tests of several screens share: the start, the paywall, storage, files and the media store, outside
 * programs, lists and waiting. The app's own folders (FilePathManager) keep the first test's path for the whole run,
 * so what other tests made stays there: the tests name their outputs and find their rows by name.
 */
object TestSteps {
    private val app get() = RuntimeEnvironment.getApplication()
    private val png = Base64.getDecoder()
        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

    /** Collection ("images", "video", "audio", "file") to files with their relative path, as the media store lists them. */
    val mediaRows = mutableMapOf<String, MutableList<Pair<File, String>>>()

    /** Idles the main looper until [done] holds (background work included), failing after 60 s. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("timed out waiting for $what; last toast: ${ShadowToast.getTextOfLatestToast()}",
                System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The user agrees to the consent dialog of a new splash screen, which then moves on. */
    fun agreeAtStart(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the splash to move on") { splash.isFinishing }
        return splash
    }

    /** The user starts the app and agrees: the splash fetches the config, which turns the paywall on. */
    fun startApp() {
        externalVolume()
        grantMedia()
        agreeAtStart()
    }

    /** The config the splash screen stores: the paywall is on. */
    fun paywallOn() {
        VipManager.configBean = ConfigBean().apply { isVip = true }
    }

    /** Types a phone number into the login screen and presses 登录. */
    fun logIn(login: Activity) {
        findEditText(login.window.decorView).setText("13800000000")
        findByText(login.window.decorView, "登录").performClick()
        idle()
    }

    /**
     * The paywall as a user meets it after pressing an operation on [from]: the first time the
     * login screen (a phone number, 登录), then the trial dialog, where 免费试用 lets it run.
     */
    fun passPaywall(from: Activity) {
        shadowOf(from).nextStartedActivity?.let { logIn(next(it, FufeiCommonLoginActivity::class.java)) }
        val trial = ShadowDialog.getLatestDialog() as CommonDialog
        assertTrue(trial.isShowing)
        val free = trial.findViewById<TextView>(com.braredor.common.R.id.cancel)
        assertEquals("免费试用", free.text.toString())
        free.performClick()
        idle()
    }

    /** The screen [from] started, checked to be a [type]. */
    fun started(from: Activity, type: Class<*>): Intent =
        shadowOf(from).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) }

    fun startedBundle(from: Activity, type: Class<*>): Bundle = started(from, type).getBundleExtra(Constant.BUNDLE)!!

    /** Builds the screen [from] started, as the program goes on to it. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T = next(shadowOf(from).nextStartedActivity, type)

    fun <T : Activity> next(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun <T : Activity> openFromMain(main: ActivityController<MainActivity>, entry: Int, type: Class<T>): T {
        main.get().findViewById<View>(entry).performClick()
        return next(main.get(), type)
    }

    /**
     * The user starts the app with [files] imported (name to what makes it) and opens [entry] of a new main screen,
     * whose list then shows them; answers the main screen and the opened one.
     */
    fun <T : Activity> openWithImports(entry: Int, type: Class<T>, vararg files: Pair<String, (File) -> Unit>):
        Pair<ActivityController<MainActivity>, T> {
        startApp()
        files.forEach { (name, make) -> importFile(name, make) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = openFromMain(main, entry, type)
        waitUntil("the ${files.size} files") { list(screen).adapter!!.itemCount == files.size }
        return main to screen
    }

    /** Puts a file into the app's imports folder, as a share from another app does. */
    fun importFile(name: String, make: (File) -> Unit): File {
        val file = File(imports(), "other/$name")
        file.parentFile!!.mkdirs()
        make(file)
        return file
    }

    fun imports(): File = app.getExternalFilesDir("imports")!!

    /** FilePathManager keeps the folders of the first test in this JVM: this test's app gets the same external storage. */
    fun sameExternalStorage() =
        ShadowEnvironment.setExternalStoragePublicDirectory(File(FilePathManager.getZipPath(), "../../../../..").canonicalFile.toPath())

    fun mimeOf(name: String): String = when (name.substringAfterLast('.').lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "mp4" -> "video/mp4"
        "mp3" -> "audio/mpeg"
        "7z" -> "application/x-7z-compressed"
        else -> "application/zip"
    }

    /** A real file, [ageMs] old: [text], or else a PNG for image names and some bytes otherwise. */
    fun file(parent: File, name: String, text: String? = null, ageMs: Long = 0): File {
        val file = File(parent, name)
        file.parentFile!!.mkdirs()
        if (text == null && mimeOf(name).startsWith("image/")) file.writeBytes(png) else file.writeText(text ?: "data of $name")
        file.setLastModified(System.currentTimeMillis() - ageMs)
        return file
    }

    /** Registers a content provider under [authority] that answers queries with [answer]. */
    fun provide(authority: String, answer: (Uri, Array<String>?) -> Cursor) {
        TestContentProvider.answers[authority] = answer
        Robolectric.setupContentProvider(TestContentProvider::class.java, authority)
    }

    /** Registers the media store with these entries, real files: collection to (relative path + name). */
    fun mediaStore(vararg entries: Pair<String, String>): List<File> {
        mediaRows.clear()
        provide(MediaStore.AUTHORITY) { uri, projection ->
            MatrixCursor(projection!!).apply {
                mediaRows[uri.pathSegments[1]].orEmpty().forEachIndexed { index, (file, relativePath) ->
                    addRow(projection.map { column ->
                        when (column) {
                            MediaStore.MediaColumns._ID -> index + 1L
                            MediaStore.MediaColumns.DISPLAY_NAME -> file.name
                            MediaStore.MediaColumns.SIZE -> file.length()
                            MediaStore.MediaColumns.RELATIVE_PATH -> relativePath
                            MediaStore.MediaColumns.DATA -> file.absolutePath
                            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED -> file.lastModified() / 1000
                            MediaStore.MediaColumns.MIME_TYPE -> mimeOf(file.name)
                            MediaStore.MediaColumns.DURATION -> 1000L
                            else -> null
                        }
                    }.toTypedArray())
                }
            }
        }
        val root = Environment.getExternalStorageDirectory()
        return entries.mapIndexed { index, (collection, path) ->
            val file = file(root, path, ageMs = index * 1000L)
            mediaRows.getOrPut(collection) { mutableListOf() }.add(file to path.substringBeforeLast('/') + "/")
            file
        }
    }

    fun grantMedia() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO
        )
    }

    /** Robolectric's storage has no external volume for the system's all-files check to read. */
    fun externalVolume() {
        if (runCatching { Environment.isExternalStorageManager() }.isFailure) ShadowEnvironment.addExternalDir("sdcard")
    }

    /** All-files access as the settings page leaves it (the app-op the system checks). */
    fun allFilesAccess(granted: Boolean) {
        externalVolume()
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName,
            if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )
    }

    /** Runs [command] in [dir] with no input: its exit code and output. */
    fun exec(vararg command: String, dir: File? = null): Pair<Int, String> {
        val process = ProcessBuilder(*command).directory(dir).redirectErrorStream(true).start()
        process.outputStream.close()
        val output = process.inputStream.bufferedReader().readText()
        return process.waitFor() to output
    }

    fun sevenZip(vararg args: String, dir: File? = null) = exec("7z", *args, dir = dir)

    fun ffmpeg(vararg args: String) {
        val (code, output) = exec("ffmpeg", "-hide_banner", "-loglevel", "error", "-y", *args)
        check(code == 0) { output }
    }

    /** What makes a one-frame test picture of [size] ("WxH"). */
    fun picture(size: String): (File) -> Unit = { ffmpeg("-f", "lavfi", "-i", "testsrc=size=$size", "-frames:v", "1", it.path) }

    fun video(file: File) =
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "1", "-pix_fmt", "yuv420p", file.path)

    /** "codec,width,height" of the first video stream, as ffprobe reads it. */
    fun probe(file: File): String =
        exec("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=codec_name,width,height", "-of", "csv=p=0", file.path)
            .second.trim()

    /** Shows [dialog] and collects what it hands its listener on 立即压缩. */
    fun confirmed(dialog: FileZipDialog): List<FileZipDialog.Result> {
        val results = mutableListOf<FileZipDialog.Result>()
        dialog.setOnItemClickListener(object : FileZipDialog.OnItemClickListener {
            override fun onConfirm(result: FileZipDialog.Result) {
                results += result
            }
        })
        dialog.show()
        return results
    }

    /**
     * On a list of two files: 压缩 with nothing selected is refused, the row at [position] and then 全选 select one
     * and both, and 压缩 opens the compress dialog.
     */
    fun selectOneThenAllAndCompress(activity: Activity, position: Int): Dialog {
        val zip = activity.findViewById<View>(R.id.ct_zip)
        zip.performClick()
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast())
        row(list(activity), position).performClick()
        assertEquals("已选择 1 个", text(activity, R.id.tv_select_size))
        activity.findViewById<View>(R.id.tv_select_all).performClick()
        assertEquals("已选择 2 个", text(activity, R.id.tv_select_size))
        assertEquals("取消全选", text(activity, R.id.tv_select_all))
        zip.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is FileZipDialog && dialog.isShowing)
        return dialog
    }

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

    /** The rows [list] shows, by the name in their tv_name, once a frame has laid out its latest change. */
    fun rows(list: RecyclerView): Map<String, View> {
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView?>(R.id.tv_name)?.text?.toString().orEmpty() }
    }

    /** The row of [list] that shows [name], once it shows. */
    fun rowNamed(list: RecyclerView, name: String): View {
        waitUntil("row $name") { name in rows(list) }
        return rows(list).getValue(name)
    }

    /** Waits until [list] shows the rows named [names], and no others. */
    fun awaitNames(list: RecyclerView, vararg names: String) =
        waitUntil("rows ${names.toList()}") { rows(list).keys == names.toSet() }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun tabs(tabLayout: TabLayout) = (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!!.text.toString() }

    fun selectTab(tabLayout: TabLayout, index: Int) {
        tabLayout.getTabAt(index)!!.select()
        idle()
    }

    fun selectScreen(type: String, source: String? = null): Intent =
        Intent(app, SelectFileActivity::class.java).putExtra(Constant.BUNDLE, Bundle().apply {
            putString(Constant.FILE_TYPE, type)
            putString(Constant.FILE_SOURCE, source)
        })

    fun findByText(root: View, text: String): View =
        all(root).first { it is TextView && it.text.toString() == text }

    fun findEditText(root: View): EditText = all(root).filterIsInstance<EditText>().first()

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()
}
