/*
 * One test builds an .xls workbook with jxl, packs it under assets/ in a zip, adds that zip to the
 * app's asset paths and reads it back by name with ExcelUtils.getData. The expectations show how
 * rows are read: the header row is skipped, and only the first sheet is read. A blank name or
 * child cell takes the value above it, column 2 is ignored, and column 8 becomes the ordered map.
 * A name absent from the assets must throw IOException.
 */
package com.jk.fastzip.app

import com.jk.utils.ExcelUtils
import jxl.Workbook
import jxl.write.Label
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ExcelUtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun readsTheFirstSheetOfAnAssetsWorkbook() {
        // Robolectric reads the app's assets from the packaged resources, made before the test runs: the workbook made
        // here is packed as assets/ into a small archive that is added to the app's asset paths.
        val dir = Files.createTempDirectory("excel").toFile()
        val file = File(dir, "excel-utils-test.xls")
        val workbook = Workbook.createWorkbook(file)
        val first = workbook.createSheet("first", 0)
        // Row 0 is the header, so three data rows give three beans. Blank name cells give 压缩 for
        // all three rows; the blank child cell of the last row repeats 视频.
        listOf(
            listOf("名称", "子项", "忽略", "应用", "说明", "内容1", "内容2", "内容3", "参数"),
            listOf("压缩", "图片", "x", "相册", "图片压缩", "a", "b", "c", "1、格式：zip\n2、大小:1MB\n"),
            listOf("", "视频", "x", "视频", "视频压缩", "d", "e", "f", ""),
            listOf("", "", "x", "音频", "音频压缩", "g", "h", "i", "1、码率：128k")
        ).forEachIndexed { row, cells -> cells.forEachIndexed { column, text -> first.addCell(Label(column, row, text)) } }
        // The second sheet has one cell; the row counts below show it is not read.
        workbook.createSheet("second", 1).addCell(Label(0, 1, "不读"))
        workbook.write()
        workbook.close()
        val archive = File(dir, "assets.zip")
        ZipOutputStream(archive.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("assets/" + file.name))
            file.inputStream().use { it.copyTo(zip) }
            zip.closeEntry()
        }
        // Only after this can the asset manager open the workbook by its bare file name.
        app.assets.addAssetPath(archive.path)

        val rows = ExcelUtils.getData(app, file.name)
        assertEquals(listOf("压缩", "压缩", "压缩"), rows.map { it.name })
        assertEquals(listOf("图片", "视频", "视频"), rows.map { it.child_name })
        assertEquals(listOf("相册", "图片压缩", "a", "b", "c"), rows[0].run { listOf(application, description, content1, content2, content3) })
        // The numbered prefixes are dropped and both colon forms split name from value, with
        // insertion order kept.
        assertEquals(linkedMapOf("格式" to "zip", "大小" to "1MB"), rows[0].map)
        // An empty column 8 gives an empty map, and text without a trailing newline still gives
        // its pair.
        assertEquals(emptyMap<String, String>(), rows[1].map)
        assertEquals(mapOf("码率" to "128k"), rows[2].map)
        dir.deleteRecursively()
        // A name not found among the assets makes getData throw instead of returning an empty
        // list.
        assertThrows(IOException::class.java) { ExcelUtils.getData(app, "missing.xls") }
    }
}
