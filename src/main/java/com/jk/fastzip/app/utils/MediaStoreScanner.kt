/*
 * Gathers file entries from the device's MediaStore and from the shared Android/data folder, and
 * merges them into one list of FileItem. scanByTypes runs one task per requested TypeTab on a
 * short-lived thread pool. scanSingleType sends image, video and audio tabs to the generic query
 * and the archive tab to scanArchives. scanArchives joins a MediaStore Files query with a
 * filesystem walk. Results are deduplicated through uniqueKey and ordered newest first, then
 * largest first, and nothing is kept between calls except the two constant archive lists.
 */
package com.jk.fastzip.app.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.jk.fastzip.app.bean.FileCategory
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.bean.SourceHint
import java.io.File
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min

/**
 * Holds no mutable fields, so the parallel scan tasks share only the read-only extension and MIME
 * lists below.
 */
object MediaStoreScanner {
    /**
     * Passing every TypeTab gives the same result as calling scanByTypes with an empty set;
     * InterruptedException comes from invokeAll if the calling thread is interrupted while
     * waiting.
     */
    @Throws(InterruptedException::class)
    fun scanAll(context: Context): List<FileItem> {
        return scanByTypes(context, FileQueryHelper.TypeTab.entries.toSet())
    }

    @Throws(InterruptedException::class)
    fun scanByTypes(context: Context, requestedTypes: Set<FileQueryHelper.TypeTab>): List<FileItem> {
        // An empty request is widened to all tabs, so a caller cannot ask for nothing; the next
        // check only returns early if TypeTab itself has no entries.
        val types = if (requestedTypes.isEmpty()) FileQueryHelper.TypeTab.entries.toSet() else requestedTypes
        if (types.isEmpty()) return emptyList()
        // At least two threads, capped by the type count and by the CPU count; for example 4 types
        // on 8 cores gives min(4, 8) = 4, 1 type gives min(2, 8) = 2, and 4 types on 1 core gives
        // min(4, 2) = 2.
        val threadCount = min(max(2, types.size), max(2, Runtime.getRuntime().availableProcessors()))
        val executor = Executors.newFixedThreadPool(threadCount)
        return try {
            // One Callable per type lets each content query or directory walk run on its own
            // worker.
            val tasks = types.map { type ->
                Callable { scanSingleType(context, type) }
            }
            // Keyed by uniqueKey so a file reported by two tasks appears once; invokeAll returns
            // futures in task order, so a later task's item replaces an earlier one with the same
            // key.
            val allItems = mutableMapOf<String, FileItem>()
            // invokeAll waits for every task; a task that threw becomes an empty list through
            // runCatching, so one failing collection does not cancel the others.
            executor.invokeAll(tasks).forEach { future ->
                val items = runCatching { future.get() }.getOrDefault(emptyList())
                items.forEach { item ->
                    uniqueKey(item)?.let { allItems[it] = item }
                }
            }
            // Missing timestamps and sizes count as 0 and sink to the end; two items both created
            // at 5000 ms are then ordered by size, larger first.
            allItems.values
                .sortedWith(compareByDescending<FileItem> { it.createdAtMs ?: 0L }.thenByDescending { it.sizeBytes ?: 0L })
        } finally {
            // Shutting down in finally ends the pool's threads even when invokeAll is interrupted.
            executor.shutdown()
        }
    }

    /**
     * The when is used as a value, so it must cover every TypeTab; adding a tab means adding a
     * branch here.
     */
    private fun scanSingleType(context: Context, type: FileQueryHelper.TypeTab): List<FileItem> {
        val cr = context.contentResolver
        return when (type) {
            FileQueryHelper.TypeTab.IMAGE -> scanImages(cr)
            FileQueryHelper.TypeTab.VIDEO -> scanVideos(cr)
            FileQueryHelper.TypeTab.AUDIO -> scanAudios(cr)
            FileQueryHelper.TypeTab.ZIP -> scanArchives(context, cr)
        }
    }

    /**
     * The three media scanners differ only in the collection URI and the fallback category; video
     * rows are additionally filtered by size inside query.
     */
    private fun scanImages(cr: ContentResolver): List<FileItem> {
        return query(
            cr = cr,
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            category = FileCategory.IMAGE
        )
    }

    private fun scanVideos(cr: ContentResolver): List<FileItem> {
        return query(
            cr = cr,
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            category = FileCategory.VIDEO
        )
    }

    private fun scanAudios(cr: ContentResolver): List<FileItem> {
        return query(
            cr = cr,
            collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            category = FileCategory.AUDIO
        )
    }

    /**
     * MediaStore rows go in first and walked files second, so when both report the same absolute
     * path the walked entry replaces the MediaStore one under the shared key.
     */
    private fun scanArchives(context: Context, cr: ContentResolver): List<FileItem> {
        val all = mutableMapOf<String, FileItem>()

        // 1. MediaStore URI 查询（带绝对路径）
        queryArchiveFilesWithAbsolutePath(cr).forEach { item ->
            uniqueKey(item)?.let { all[it] = item }
        }

        // 2. Android/data 目录扫描
        queryAndroidDataArchiveFiles(context).forEach { item ->
            uniqueKey(item)?.let { all[it] = item }
        }

        return all.values
            .sortedWith(compareByDescending<FileItem> { it.createdAtMs ?: 0L }.thenByDescending { it.sizeBytes ?: 0L })
    }

    private fun queryArchiveFiles(cr: ContentResolver): List<FileItem> {
        val collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.RELATIVE_PATH,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MIME_TYPE
        )

        val sortOrder = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"

        // 构建查询条件：扩展名或MIME类型匹配
        val extensionClause = ARCHIVE_EXTENSIONS.joinToString(separator = " OR ") {
            "LOWER(${MediaStore.Files.FileColumns.DISPLAY_NAME}) LIKE ?"
        }
        val mimeClause = ARCHIVE_MIME_TYPES.joinToString(separator = " OR ") {
            "${MediaStore.Files.FileColumns.MIME_TYPE}=?"
        }
        val selection = "($extensionClause OR $mimeClause)"

        val selectionArgs = mutableListOf<String>()
        ARCHIVE_EXTENSIONS.forEach { selectionArgs.add("%.${it}") }
        ARCHIVE_MIME_TYPES.forEach { selectionArgs.add(it) }

        val result = mutableListOf<FileItem>()
        cr.query(collection, projection, selection, selectionArgs.toTypedArray(), sortOrder)?.use { cursor ->
            val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
            val nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
            val relativePathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH)
            val dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
            val addedIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
            val dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
            val modifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
            val mimeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)

            while (cursor.moveToNext()) {
                val id = cursor.getLong(idIndex)
                val name = cursor.getString(nameIndex)
                val size = cursor.getLong(sizeIndex)
                val added = cursor.getLong(addedIndex)
                val mimeType = cursor.getString(mimeIndex)
                val uri: Uri = ContentUris.withAppendedId(collection, id)
                result.add(
                    FileItem(
                        name = name,
                        uri = uri,
                        sizeBytes = size,
                        createdAtMs = added * 1000,
                        mimeType = mimeType
                    )
                )
            }
        }
        return result
    }

    /**
     * Reads the external Files collection for rows whose lowercased display name ends in an
     * archive extension or whose MIME type is exactly one of ARCHIVE_MIME_TYPES, and keeps the
     * absolute path when the provider supplies it.
     */
    private fun queryArchiveFilesWithAbsolutePath(cr: ContentResolver): List<FileItem> {
        // 使用 Files URI 获取完整信息
        val collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.RELATIVE_PATH,
            MediaStore.Files.FileColumns.DATA,  // 绝对路径
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MIME_TYPE
        )

        val sortOrder = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"

        // Each extension adds one LIKE placeholder and each MIME type one equality placeholder; 15
        // extensions and 11 MIME types give 26 placeholders in total.
        val extensionClause = ARCHIVE_EXTENSIONS.joinToString(separator = " OR ") {
            "LOWER(${MediaStore.Files.FileColumns.DISPLAY_NAME}) LIKE ?"
        }
        val mimeClause = ARCHIVE_MIME_TYPES.joinToString(separator = " OR ") {
            "${MediaStore.Files.FileColumns.MIME_TYPE}=?"
        }
        val selection = "($extensionClause OR $mimeClause)"

        val selectionArgs = mutableListOf<String>()
        // Arguments must follow the clause order, all extension patterns first and then all MIME
        // types; "%.zip" matches "Backup.ZIP" because the column is lowercased before the LIKE.
        ARCHIVE_EXTENSIONS.forEach { selectionArgs.add("%.${it}") }
        ARCHIVE_MIME_TYPES.forEach { selectionArgs.add(it) }

        val result = mutableListOf<FileItem>()
        // A null cursor skips the block and leaves the result empty, while use closes the cursor
        // once the loop ends.
        cr.query(collection, projection, selection, selectionArgs.toTypedArray(), sortOrder)?.use { cursor ->
            val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
            val nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
            // RELATIVE_PATH and DATA are looked up with getColumnIndex, which returns -1 when the
            // provider lacks them, so their reads below check the index first.
            val relativePathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH)
            val dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
            val addedIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
            val modifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
            val mimeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)

            while (cursor.moveToNext()) {
                val id = cursor.getLong(idIndex)
                val name = cursor.getString(nameIndex)
                val size = cursor.getLong(sizeIndex)
                val relativePath = if (relativePathIndex >= 0) cursor.getString(relativePathIndex) else null
                // A blank DATA value counts as missing, so the path is rebuilt from RELATIVE_PATH
                // instead.
                val data = if (dataIndex >= 0) cursor.getString(dataIndex)?.takeIf { it.isNotBlank() } else null
                val added = cursor.getLong(addedIndex)
                val modified = cursor.getLong(modifiedIndex)
                val mimeType = cursor.getString(mimeIndex)

                val uri: Uri = ContentUris.withAppendedId(collection, id)
                // Path preference is DATA, then the storage root joined with RELATIVE_PATH and the
                // name, then null; the relative path, if present, is what the social patterns are
                // matched against.
                val fullPath = data ?: buildAbsolutePath(relativePath, name)
                val path = relativePath ?: fullPath
                val social = inferSocialCategory(path?.lowercase(Locale.getDefault()))
                // Takes the later of the added and modified times in seconds and converts it to
                // milliseconds; added 100 and modified 250 gives 250000.
                val created = max(added, modified) * 1000L
                // Text after the last dot, lowercased; "data.tar.gz" gives "gz", and a name
                // without a dot gives an empty string, which becomes null.
                val extension = name.substringAfterLast('.', "").lowercase(Locale.ROOT).takeIf { it.isNotBlank() }

                result.add(
                    FileItem(
                        name = name,
                        uri = uri,
                        fullPath = fullPath,
                        relativePath = relativePath ?: fullPath,
                        sizeBytes = size,
                        createdAtMs = created,
                        mimeType = mimeType,
                        extension = extension,
                        sourceHint = SourceHint.MEDIASTORE,
                        categoryHint = social
                    )
                )
            }
        }
        return result
    }

    /**
     * For RELATIVE_PATH "Download/" and name "a.zip" this yields the storage root plus
     * "/Download/a.zip"; it returns null when either the relative path or the root is unavailable.
     */
    private fun buildAbsolutePath(relativePath: String?, displayName: String): String? {
        if (relativePath.isNullOrBlank()) return null
        val root = Environment.getExternalStorageDirectory()?.absolutePath ?: return null
        return File(File(root, relativePath), displayName).absolutePath
    }

    /**
     * 从 Android/data 目录扫描压缩文件
     */
    private fun queryAndroidDataArchiveFiles(context: Context): List<FileItem> {
        // 1. 获取 Android/data 目录路径
        val appFilesDir = context.getExternalFilesDir(null) ?: return emptyList()
        // The app's external files directory sits at <package>/files under the data folder, so two
        // parents up is the folder holding every package's directory.
        val androidDataDir = appFilesDir.parentFile?.parentFile ?: return emptyList() // /sdcard/Android/data

        // A missing data folder or a non-directory yields nothing rather than an error.
        if (!androidDataDir.exists() || !androidDataDir.isDirectory) return emptyList()

        // 2. 使用 walkTopDown 遍历所有目录
        val packageFolders = runCatching {
            // listFiles returns null when listing is refused, and runCatching also absorbs
            // exceptions; only directories are kept, so loose files directly in the data folder
            // are not scanned.
            androidDataDir.listFiles()?.toList() ?: emptyList()
        }.getOrDefault(emptyList()).filter { it.isDirectory }

        val result = mutableListOf<FileItem>()
        packageFolders.forEach { folder ->
            runCatching {
                // The package folder itself is always entered, and deeper directories only when
                // readable, so unreadable subtrees are skipped instead of listed.
                folder.walkTopDown()
                    .onEnter { dir ->
                        // 允许继续进入的目录
                        dir == folder || dir.canRead()
                    }
                    .filter { it.isFile && FileQueryHelper.isArchiveExtension(it.extension) }
                    .forEach { file ->
                        result.add(
                            FileItem(
                                name = file.name,
                                uri = Uri.fromFile(file),
                                fullPath = file.absolutePath,
                                relativePath = file.relativeTo(androidDataDir).path.replace('\\', '/'),
                                sizeBytes = file.length(),
                                createdAtMs = file.lastModified(),
                                extension = file.extension.takeIf { it.isNotBlank() },
                                sourceHint = SourceHint.UNKNOWN
                            )
                        )
                    }
            }
        }

        // Entries here use file URIs, paths relative to the data folder with forward slashes, and
        // lastModified as the creation time, and carry no category hint.
        return result
    }

    /**
     * Generic reader for a media collection in which every column is optional; a failing or null
     * query yields an empty list, and each row becomes a FileItem tagged with the given category
     * unless its path matches a social pattern.
     */
    private fun query(
        cr: ContentResolver,
        collection: Uri,
        category: FileCategory,
        projection: Array<String>? = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DURATION
        ),
        selection: String? = null,
        selectionArgs: Array<String>? = null
    ): List<FileItem> {
        val out = mutableListOf<FileItem>()
        val sortOrder = "${MediaStore.MediaColumns.DATE_ADDED} DESC"
        // Any Throwable from the provider, such as a permission failure, is turned into the empty
        // result below.
        val c: Cursor? = try { cr.query(collection, projection, selection, selectionArgs, sortOrder) } catch (_: Throwable) { null }
        if (c == null) return emptyList()
        c.use { cursor ->
            val idCol = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
            val nameCol = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
            val sizeCol = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
            val pathCol = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)
            val dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            val addedCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)
            val modifiedCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)
            val mimeCol = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
            val durationCol = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION)

            while (cursor.moveToNext()) {
                // Without _ID no content URI can be built, so a missing _ID column skips every
                // row.
                if (idCol < 0) continue
                val id = cursor.getLong(idCol)
                val displayName = if (nameCol >= 0) cursor.getString(nameCol) else null
                // Size stays null when the column is absent; only videos are rejected for a null
                // or non-positive size, while other categories keep them.
                val size = if (sizeCol >= 0) cursor.getLong(sizeCol) else null
                // 跳过大小未知或为 0 的视频
                if (category == FileCategory.VIDEO && (size == null || size <= 0L)) {
                    continue
                }
                val rel = if (pathCol >= 0) cursor.getString(pathCol) else null
                val data = if (dataCol >= 0) cursor.getString(dataCol) else null
                // The relative path is preferred over DATA for pattern matching and is lowercased
                // so the patterns can be plain lowercase substrings.
                val pathLower = (rel ?: data)?.lowercase(Locale.getDefault())
                val social = inferSocialCategory(pathLower)
                val added = if (addedCol >= 0) cursor.getLong(addedCol) else 0L
                val modified = if (modifiedCol >= 0) cursor.getLong(modifiedCol) else 0L
                // Both timestamps default to 0 when absent; if both are 0 the item gets a null
                // createdAtMs and sorts last.
                val created = max(added, modified) * 1000L
                val mime = if (mimeCol >= 0) cursor.getString(mimeCol) else null
                // Duration is null both when the column is absent and when the row stores NULL,
                // such as for rows that have no playback length.
                val duration = if (durationCol >= 0 && !cursor.isNull(durationCol)) cursor.getLong(durationCol) else null
                val extension = displayName?.substringAfterLast('.', "")?.lowercase(Locale.getDefault())?.takeIf { it.isNotBlank() }
                val contentUri = Uri.withAppendedPath(collection, id.toString())
                out.add(
                    FileItem(
                        name = displayName ?: "media_$id",
                        uri = contentUri,
                        fullPath = data,
                        relativePath = rel ?: data,
                        sizeBytes = size,
                        createdAtMs = if (created > 0) created else null,
                        mimeType = mime,
                        durationMs = duration,
                        extension = extension,
                        sourceHint = SourceHint.MEDIASTORE,
                        categoryHint = social ?: category
                    )
                )
            }
        }
        return out
    }

    /**
     * Substring tests run in order and the first matching group wins, so a path containing markers
     * of two groups takes the earlier group's category; "/qq/" and "/wechat/" need slashes on both
     * sides, while the other markers match anywhere in the path.
     */
    private fun inferSocialCategory(pathLower: String?): FileCategory? {
        if (pathLower.isNullOrBlank()) return null
        return when {
            pathLower.contains("tencent/micromsg") || pathLower.contains("/wechat/") ||
            pathLower.contains("weixin") || pathLower.contains("wx_camera") ||
            pathLower.contains("wxdownload") || pathLower.contains("com.tencent.mm") -> FileCategory.WECHAT

            pathLower.contains("tencent/qqfile_recv") || pathLower.contains("tencent/qq_images") ||
            pathLower.contains("/qq/") || pathLower.contains("mobileqq") ||
            pathLower.contains("com.tencent.mobileqq") -> FileCategory.QQ

            pathLower.contains("baidu") || pathLower.contains("netdisk") ||
            pathLower.contains("pan.baidu") -> FileCategory.BAIDU

            else -> null
        }
    }

    /**
     * Prefers the absolute path, then the URI string, then the relative path; items built in this
     * object always carry a URI, so the key is never null for them, and MediaStore rows with DATA
     * share keys with walked files of the same path.
     */
    private fun uniqueKey(item: FileItem): String? {
        return item.fullPath ?: item.uri?.toString() ?: item.relativePath
    }

    /**
     * Lowercase and without dots, because the SQL pattern adds the dot and compares against the
     * lowercased display name.
     */
    private val ARCHIVE_EXTENSIONS = setOf(
        "zip", "zipx", "rar", "7z", "tar", "gz", "tgz", "bz2", "jar", "xpi",
        "wim", "swm", "epub", "odt", "ods"
    )

    /**
     * Compared with plain equality in SQL, so a row matches only when its MIME type text is
     * exactly one of these entries.
     */
    private val ARCHIVE_MIME_TYPES = listOf(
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
}
