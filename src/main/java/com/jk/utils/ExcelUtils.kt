/*
 * Reads the first sheet of an asset workbook with the jxl library into one ExcelDataBean per data
 * row. Row 0 is skipped as a header.
 */
package com.jk.utils

import android.content.Context

import java.io.IOException

import jxl.Sheet
import jxl.Workbook

object ExcelUtils {

    /**
     * 读取数据
     */
    @Throws(IOException::class)
    fun getData(context: Context,fileName:String): MutableList<ExcelDataBean> {
        val assetManager = context.assets
        //打开 assets 中的 excel 文件
        val inputStream = assetManager.open(fileName)
        val datas:MutableList<ExcelDataBean> = ArrayList()
        var book: Workbook? = null
        try {
            //创建工作簿
            book = Workbook.getWorkbook(inputStream)
//得到第一张工作表
            val sheet: Sheet = book.getSheet(0)
            val rows = sheet.rows //总行数
            val columns = sheet.columns //总列数
            var name = ""
            var childName = ""
            //循环遍历该文件中的所有元素
            for (i in 1 until rows) {
                val data = ExcelDataBean()
                for (j in 0 until columns) {
                    val content = sheet.getCell(j, i).contents
                    when (j) {
                        0 -> {
                            // Empty name or child-name cells inherit the last non-empty value
                            // above them. Rows with names A, "", B get A, A, B.
                            if (content.isNotEmpty()){
                                name = content
                            }
                            data.name = name
                        }
                        1->{
                            if (content.isNotEmpty()){
                                childName = content
                            }
                            data.child_name = childName
                        }
                        3 -> {
                            data.application = content
                        }
                        4 -> {
                            data.description = content
                        }
                        5-> {
                            data.content1 = content
                        }
                        6-> {
                            data.content2 = content
                        }
                        7-> {
                            data.content3 = content
                        }
                        8->{
                            if (content.isNotEmpty()){
                                // Each line of the cell becomes one entry after an ASCII colon is
                                // turned into a full-width one. "1、X:Y\n2、Z：W" gives {X=Y, Z=W}:
                                // the text index+1 followed by 、 is removed from the key, and only
                                // the part after the first colon is kept as the value.
                                val drugIngredients = content.split("\n")
                                var pairs = LinkedHashMap<String,String>()
                                drugIngredients.forEachIndexed{index,item->
                                    val split = item.replace(":","：").split("：")
                                    // A line without a colon, such as a blank last line, holds no pair.
                                    if (split.size > 1) pairs.put(split[0].replace((index+1).toString()+"、",""),split[1])
                                }
                                // An empty column-8 cell leaves map unassigned rather than setting
                                // an empty map.
                                data.map = pairs
                            }
                        }
                    }
                }
                datas.add(data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The workbook and stream are closed whether parsing succeeded or failed.
            book?.close()
            inputStream.close()
        }
        return datas

    }


}
