/*
 * Classifies FileItem records by media or archive type and by source app, groups them into an
 * index, and formats sizes, durations and timestamps for display. typeFromFileItem and
 * sourceFromFileItem each decide one item's bucket. buildIndex calls both for every item in a
 * single pass to fill its grouping maps, and matchSource reuses the source rule for filtering. The
 * object holds only fixed extension and MIME sets, so calls need no order. The string parsers fall
 * back to a default or null on unknown or unparsable input.
 */
package com.jk.fastzip.app.utils

import android.icu.text.DecimalFormat
import android.net.Uri
import com.jk.fastzip.app.bean.FileCategory
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.bean.FileType
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileQueryHelper {

    enum class TypeTab(val displayName:String,val fileType:FileType,val value:String){
        IMAGE("图片",FileType.IMAGE,"IMAGE"),
        VIDEO("视频",FileType.VIDEO,"VIDEO"),
        AUDIO("音频",FileType.AUDIO,"AUDIO"),
        ZIP("ZIP",FileType.ZIP,"ZIP")
    }

    enum class SourceTab(val displayName:String){
        ALL("全部"), WECHAT("微信"), QQ("QQ"), BAIDU("百度网盘")
    }

    /**
     * Matching trims and upper-cases, so " video " gives VIDEO; null, blank or unknown values fall
     * back to IMAGE.
     */
    fun typeFromValue(value:String?):TypeTab{
        return when(value?.trim()?.uppercase()){
            TypeTab.VIDEO.value->TypeTab.VIDEO
            TypeTab.AUDIO.value->TypeTab.AUDIO
            TypeTab.ZIP.value->TypeTab.ZIP
            else->TypeTab.IMAGE
        }
    }

    /**
     * Uses the same matching as typeFromValue but returns StatisticsManager keys: ZIP maps to
     * FILE_UNZIP and anything unmatched maps to IMAGE.
     */
    fun typeChildNodeValue(value:String?):String{
        return when(value?.trim()?.uppercase()){
            TypeTab.VIDEO.value->StatisticsManager.VIDEO
            TypeTab.AUDIO.value->StatisticsManager.AUDIO
            TypeTab.ZIP.value->StatisticsManager.FILE_UNZIP
            else->StatisticsManager.IMAGE
        }
    }

    private val IMAGE_EXTS = setOf("jpg", "jpeg", "png", "gif", "webp", "heic", "heif", "bmp")
    private val VIDEO_EXTS = setOf("mp4", "mov", "mkv", "avi", "3gp", "webm", "rmvb")
    private val AUDIO_EXTS = setOf("mp3", "m4a", "aac", "wav", "flac", "ogg", "amr")
    private val ZIP_EXTS = setOf("zip", "zipx", "rar", "7z", "tar", "gz", "tgz", "bz2", "jar", "xpi", "wim", "swm", "epub", "odt", "ods")
    private val ZIP_MIMES = setOf(
        "application/zip",
        "application/x-zip-compressed",
        "application/java-archive",
        "application/epub+zip",
        "application/vnd.oasis.opendocument.text",
        "application/vnd.oasis.opendocument.spreadsheet",
        "application/x-rar-compressed",
        "application/x-7z-compressed",
        "application/gzip",
        "application/x-tar",
        "application/x-bzip2"
    )


    data class FileIndex(
        val allItems: List<FileItem> = emptyList(),
        val byType: Map<TypeTab, List<FileItem>> = emptyMap(),
        val bySource: Map<SourceTab, List<FileItem>> = emptyMap(),
        val bySourceAndType: Map<SourceTab, Map<TypeTab, List<FileItem>>> = emptyMap()
    )

    /**
     * Checks run in order and the first hit wins, so MIME "application/zip" with extension "mp4"
     * yields VIDEO. Extensions are compared lowercased against dotless entries, so ".jpg" matches
     * nothing. A null result keeps the item out of every type map in buildIndex.
     */
    fun typeFromFileItem(item: FileItem): TypeTab? {
        val mime = item.mimeType?.lowercase().orEmpty()
        val ext = item.extension?.lowercase().orEmpty()
        return when {
            mime.startsWith("image/") || ext in IMAGE_EXTS -> TypeTab.IMAGE
            mime.startsWith("video/") || ext in VIDEO_EXTS -> TypeTab.VIDEO
            mime.startsWith("audio/") || ext in AUDIO_EXTS -> TypeTab.AUDIO
            mime in ZIP_MIMES || ext in ZIP_EXTS -> TypeTab.ZIP
            else -> null
        }
    }

    fun isArchiveExtension(extension: String?): Boolean {
        return extension?.lowercase() in ZIP_EXTS
    }

    fun isArchiveMimeType(mimeType: String?): Boolean {
        return mimeType?.lowercase() in ZIP_MIMES
    }

    /**
     * categoryHint overrides the path. Otherwise the lowercased relativePath is searched for
     * substrings, with WeChat tested before QQ and QQ before Baidu. Anything unmatched lands in
     * ALL, which therefore also acts as the "no known source" bucket.
     */
    fun sourceFromFileItem(item: FileItem): SourceTab {
        if (item.categoryHint == FileCategory.WECHAT) return SourceTab.WECHAT
        if (item.categoryHint == FileCategory.QQ) return SourceTab.QQ
        if (item.categoryHint == FileCategory.BAIDU) return SourceTab.BAIDU
        val relativePath = item.relativePath.orEmpty().lowercase()
        return when {
            "tencent/micromsg" in relativePath || "/wechat/" in relativePath || "weixin" in relativePath || "wx_camera" in relativePath || "wxdownload" in relativePath -> SourceTab.WECHAT
            "mobileqq" in relativePath || "qqfile_recv" in relativePath || "/qq/" in relativePath -> SourceTab.QQ
            "baidu" in relativePath || "netdisk" in relativePath || "pan.baidu" in relativePath -> SourceTab.BAIDU
            else -> SourceTab.ALL
        }
    }

    /**
     * ALL accepts every item. Any other tab compares against the derived source, so items that
     * fell into ALL never match a specific tab.
     */
    fun matchSource(item: FileItem, source: SourceTab): Boolean {
        if (source == SourceTab.ALL) return true
        return sourceFromFileItem(item) == source
    }

    /**
     * Items whose type is null still go into bySource but are left out of byType and
     * bySourceAndType. For example, a .txt file under a WeChat path appears only in
     * bySource[WECHAT]. LinkedHashMap keeps keys in order of first appearance. allItems is the
     * input list as passed, while the grouped lists are copied with toList.
     */
    fun buildIndex(items: List<FileItem>): FileIndex {
        if (items.isEmpty()) return FileIndex()
        val byType = LinkedHashMap<TypeTab, MutableList<FileItem>>()
        val bySource = LinkedHashMap<SourceTab, MutableList<FileItem>>()
        val bySourceAndType = LinkedHashMap<SourceTab, LinkedHashMap<TypeTab, MutableList<FileItem>>>()
        items.forEach { item ->
            val type = typeFromFileItem(item)
            val source = sourceFromFileItem(item)
            if (type != null) {
                byType.getOrPut(type) { mutableListOf() }.add(item)
                bySourceAndType.getOrPut(source) { LinkedHashMap() }.getOrPut(type) { mutableListOf() }.add(item)
            }
            bySource.getOrPut(source) { mutableListOf() }.add(item)
        }
        return FileIndex(
            allItems = items,
            byType = byType.mapValues { (_, list) -> list.toList() },
            bySource = bySource.mapValues { (_, list) -> list.toList() },
            bySourceAndType = bySourceAndType.mapValues { (_, map) -> map.mapValues { (_, list) -> list.toList() } }
        )
    }

    fun resolveUri(uriText: String?, filePath: String?): Uri? {
        if (!uriText.isNullOrBlank()) {
            return runCatching { Uri.parse(uriText) }.getOrNull()
        }
        if (!filePath.isNullOrBlank()) {
            if (filePath.startsWith("content://", true) || filePath.startsWith("file://", true)) {
                return runCatching { Uri.parse(filePath) }.getOrNull()
            }
            return Uri.fromFile(File(filePath))
        }
        return null
    }

    /**
     * Each unit step is 1024, shown with at most two decimals: 1023 gives "1023B" and 1536 gives
     * "1.5KB". Anything beyond the MB range is expressed in GB.
     */
    fun formatBytes(bytes: Long): String {
        if (bytes < 1024) return "${bytes}B"
        val kb = bytes / 1024.0
        if (kb < 1024) return "${DecimalFormat("#.##").format(kb)}KB"
        val mb = kb / 1024.0
        if (mb < 1024) return "${DecimalFormat("#.##").format(mb)}MB"
        val gb = mb / 1024.0
        return "${DecimalFormat("#.##").format(gb)}GB"
    }

    /**
     * Null or under one second gives "00:00", and hours appear only when non-zero. For example,
     * 3,725,000 ms is 3725 s, which gives 01:02:05.
     */
    fun formatDuration(durationMs: Long?): String {
        val sec = ((durationMs ?: 0L) / 1000L).toInt()
        if (sec <= 0) return "00:00"
        val h = sec / 3600
        val m = (sec % 3600) / 60
        val s = sec % 60
        return if (h > 0) String.format("%02d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }

    /**
     * The pattern is formatted with the device's default locale and time zone. Null input or any
     * formatting failure yields "-".
     */
    fun formatDateTime(timeMs: Long?): String {
        if (timeMs == null) return "-"
        return runCatching {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(timeMs))
        }.getOrDefault("-")
    }
}
