/*
 * Covers the recent-files screen and the entries that open the import guides. Test files are aged
 * through ageMs, and the recent screen is expected to list only files from the last five days,
 * under date headers, newest first, across the compress and unzip folders. The guide tests start
 * with nothing installed and then use install to add launcher or browser entries to the shadow
 * package manager, so each guide's tap either launches an app or shows a missing-app toast.
 * tapGuide checks the guide's picture and closes it, and launched reads what that tap started.
 */
package com.jk.fastzip.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braredor.common.Constant
import com.jk.fastzip.app.activity.InputCourseActivity
import com.jk.fastzip.app.activity.InputFlowActivity
import com.jk.fastzip.app.activity.MainActivity
import com.jk.fastzip.app.activity.RecentQueryActivity
import com.jk.fastzip.app.activity.RecordDetailActivity
import com.jk.fastzip.app.utils.FilePathManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RecentAndGuideTest {
    private val kit = TestSteps
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private val day = 24 * 3600 * 1000L

    /** The app's compress and unzip folders, emptied. */
    private fun recordFolders(): Pair<File, File> {
        // Both folders are deleted and recreated, so only the files a test writes can appear in
        // the list.
        val zip = File(FilePathManager.getZipPath()).apply { deleteRecursively(); mkdirs() }
        val unzip = File(FilePathManager.getUnZipPath()).apply { deleteRecursively(); mkdirs() }
        return zip to unzip
    }

    private fun openRecent(): Activity = Robolectric.buildActivity(RecentQueryActivity::class.java).setup().get()

    private fun rowText(activity: Activity, position: Int): String {
        val row = kit.row(kit.list(activity), position)
        // Header rows carry tv_header_title and file rows tv_name, so the nullable lookup falls
        // back to tv_name.
        return (row.findViewById<TextView?>(R.id.tv_header_title) ?: row.findViewById(R.id.tv_name)).text.toString()
    }

    @Test
    fun recentFilesOfFiveDaysByDateNewestFirstSelectCompressAndOpen() {
        val (zip, unzip) = recordFolders()
        val today = kit.file(zip, "today.zip")
        // two.jpg is 2 days old inside the unzip folder, and ten.png is 10 days old. The expected
        // list holds a header and today.zip, then a header and two.jpg, with ten.png left out.
        val older = kit.file(unzip, "folder/two.jpg", ageMs = 2 * day)
        kit.file(zip, "imagePack/ten.png", ageMs = 10 * day)
        val activity = openRecent()
        val list = kit.loadedList(activity)
        val date = { file: File -> SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(file.lastModified())) }
        assertEquals(listOf(date(today), "today.zip", date(older), "two.jpg"), (0 until list.adapter!!.itemCount).map { rowText(activity, it) })

        // A row bound again to an archive while its picture's thumbnail still loads keeps the archive's icon.
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Position 3 holds the picture two.jpg. Binding it starts a thumbnail load, and rebinding
        // the same holder to the archive at position 1 must not let that load replace the icon.
        val holder = list.findViewHolderForAdapterPosition(3)!!
        adapter.onBindViewHolder(holder, 3)
        adapter.onBindViewHolder(holder, 1)
        // 50 rounds of idling with 20 ms sleeps, about a second, give the thumbnail load time to
        // finish before the icon is checked.
        repeat(50) { kit.idle(); Thread.sleep(20) }
        assertEquals(R.mipmap.ic_zip, shadowOf(holder.itemView.findViewById<ImageView>(R.id.iv_icon).drawable).createdFromResId)

        kit.selectOneThenAllAndCompress(activity, 1).dismiss()

        // A long press on a record opens its detail.
        kit.row(list, 3).performLongClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(RecordDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(older.absolutePath, detail.getBundleExtra(Constant.BUNDLE)!!.getString(Constant.RECORD_PATH))
        // The detail intent is replayed into a real activity to check that it sets up.
        Robolectric.buildActivity(RecordDetailActivity::class.java, detail).setup()
    }

    @Test
    fun noRecentRecordsSaysSo() {
        val (zip, _) = recordFolders()
        // A 6-day-old file is outside the five-day window, so the screen shows its empty layout
        // with the stated text and hides the bottom bar.
        kit.file(zip, "old.zip", ageMs = 6 * day)
        val activity = openRecent()
        kit.loadedList(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(com.braredor.common.R.id.layout_common_empty).visibility)
        assertEquals("最近五天暂无记录", kit.text(activity, com.braredor.common.R.id.tv_common_empty))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottom_layout).visibility)
    }

    /**
     * Registers the activity and its filter, so intent resolution finds it from then on.
     */
    private fun install(component: ComponentName, filter: IntentFilter) {
        val packageManager = shadowOf(app.packageManager)
        packageManager.addActivityIfNotPresent(component)
        packageManager.addIntentFilterForActivity(component, filter)
    }

    private fun installApp(packageName: String) =
        install(ComponentName(packageName, "$packageName.Launcher"), IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

    /** The guide a main screen entry opens, tapped to open its app. */
    private fun tapGuide(main: Activity, entry: Int, picture: Int): Activity {
        main.findViewById<View>(entry).performClick()
        val course = kit.next(main, InputCourseActivity::class.java)
        assertEquals(picture, shadowOf(course.findViewById<ImageView>(R.id.iv_img).drawable).createdFromResId)
        // Tapping iv_two on the guide closes it, and what it launched is read from the guide's own
        // started activities.
        course.findViewById<View>(R.id.iv_two).performClick()
        assertTrue(course.isFinishing)
        return course
    }

    private fun launched(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun guidesOpenTheirAppOrSayItIsMissingAndTheCloudDriveFallsBackToItsWebPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        kit.idle()
        // Drains whatever the main screen started on launch, so launched() later sees only what
        // the guides start.
        while (shadowOf(main).nextStartedActivity != null) Unit

        // Nothing is installed yet, so each guide shows its missing-app toast.
        tapGuide(main, R.id.tv_wechat_layout, R.mipmap.ic_input_wechat_course)
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        tapGuide(main, R.id.tv_qq_layout, R.mipmap.ic_input_qq_course)
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast())
        tapGuide(main, R.id.tv_dbank_layout, R.mipmap.ic_input_dbank_course)
        assertEquals("未安装百度网盘", ShadowToast.getTextOfLatestToast())

        installApp("com.tencent.mm")
        installApp("com.tencent.mobileqq")
        assertEquals("com.tencent.mm", launched(tapGuide(main, R.id.tv_wechat_layout, R.mipmap.ic_input_wechat_course)).component!!.packageName)
        assertEquals("com.tencent.mobileqq", launched(tapGuide(main, R.id.tv_qq_layout, R.mipmap.ic_input_qq_course)).component!!.packageName)

        install(ComponentName("com.example.browser", "com.example.browser.Browser"), IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("https")
        })
        // With only an https browser installed, the cloud-drive guide falls back to an ACTION_VIEW
        // of its web page. Once its package is installed, the same tap launches the app.
        val web = launched(tapGuide(main, R.id.tv_dbank_layout, R.mipmap.ic_input_dbank_course))
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://pan.baidu.com", web.dataString)
        installApp("com.baidu.netdisk")
        assertEquals("com.baidu.netdisk", launched(tapGuide(main, R.id.tv_dbank_layout, R.mipmap.ic_input_dbank_course)).component!!.packageName)
    }

    @Test
    fun importFlowEntriesOpenTheGuideOfEachSource() {
        val flow = Robolectric.buildActivity(InputFlowActivity::class.java).setup().get()
        // Each import-flow entry opens the guide with its source constant passed as FILE_TYPE.
        listOf(R.id.tv_input_one to Constant.WECHART, R.id.tv_input_two to Constant.QQ, R.id.tv_input_three to Constant.BDANK)
            .forEach { (entry, source) ->
                flow.findViewById<View>(entry).performClick()
                val bundle = kit.startedBundle(flow, InputCourseActivity::class.java)
                assertEquals(source, bundle.getString(Constant.FILE_TYPE))
            }
    }
}
