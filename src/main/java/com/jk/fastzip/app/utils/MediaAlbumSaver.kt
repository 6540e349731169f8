/*
 * Copies an image or video into the device's shared album under a FastZip subfolder and reports
 * the outcome as a Result. save checks the type, picks the source (a local file first, then the
 * content URI), names the entry and resolves its MIME type. It then hands a stream-opening lambda
 * to one of two writers: MediaStore insertion on Android Q and later, or a direct file write
 * followed by a media scan on older releases. Both writers remove the partial entry when the copy
 * throws and rethrow, so save reports that error as a failure.
 */
package com.jk.fastzip.app.utils

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.jk.fastzip.app.bean.FileItem
import java.io.File
import java.io.InputStream
import java.util.Locale

object MediaAlbumSaver {
    /**
     * Used as the subfolder name under Pictures or Movies by both writers.
     */
    private const val ALBUM_DIR_NAME = "FastZip"

    /**
     * Every exception, including the require check for non-media types, is caught by runCatching
     * and returned as a failed Result rather than thrown.
     */
    fun save(context: Context, item: FileItem): Result<Unit> {
        return runCatching {
            val type = FileQueryHelper.typeFromFileItem(item)
            require(type == FileQueryHelper.TypeTab.IMAGE || type == FileQueryHelper.TypeTab.VIDEO) {
                "仅支持图片或视频保存到相册"
            }

            // Null when the path is blank, missing or names a directory; the content URI is then
            // used instead.
            val sourceFile = item.fullPath
                ?.takeIf { it.isNotBlank() }
                ?.let(::File)
                ?.takeIf(File::exists)
                ?.takeIf(File::isFile)

            val displayName = buildDisplayName(sourceFile?.name ?: item.name, type)
            val mimeType = resolveMimeType(displayName, type)

            // Kept as a lambda so the source stream opens only after the destination exists,
            // inside each writer's cleanup block.
            val inputOpener: () -> InputStream = {
                when {
                    sourceFile != null -> {
                        sourceFile.inputStream()
                    }
                    item.uri != null -> {
                        context.contentResolver.openInputStream(item.uri)
                            ?: error("无法读取当前文件")
                    }
                    else -> {
                        error("文件不存在")
                    }
                }
            }

            // RELATIVE_PATH and IS_PENDING are MediaStore columns that need API 29, so older
            // releases write the file directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveWithMediaStore(
                    context = context,
                    inputOpener = inputOpener,
                    displayName = displayName,
                    mimeType = mimeType,
                    type = type
                )
            } else {
                saveLegacy(
                    context = context,
                    inputOpener = inputOpener,
                    displayName = displayName,
                    mimeType = mimeType,
                    type = type
                )
            }
        }
    }

    private fun saveWithMediaStore(
        context: Context,
        inputOpener: () -> InputStream,
        displayName: String,
        mimeType: String,
        type: FileQueryHelper.TypeTab,
    ) {
        val resolver = context.contentResolver
        val collection = if (type == FileQueryHelper.TypeTab.IMAGE) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        val relativePath = if (type == FileQueryHelper.TypeTab.IMAGE) {
            Environment.DIRECTORY_PICTURES + "/" + ALBUM_DIR_NAME
        } else {
            Environment.DIRECTORY_MOVIES + "/" + ALBUM_DIR_NAME
        }

        // Keep the entry pending until the copy has finished
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        // If the insert fails there is no row yet, so this error is thrown before the try and
        // nothing is deleted.
        val insertedUri = resolver.insert(collection, values) ?: error("创建相册文件失败")
        try {
            // A null output stream raises the error inside the try, so the freshly inserted row is
            // still deleted.
            resolver.openOutputStream(insertedUri)?.use { output ->
                inputOpener().use { input -> input.copyTo(output) }
            } ?: error("写入相册失败")

            // Cleared so the update changes only IS_PENDING and leaves the name, type and path as
            // inserted.
            values.clear()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(insertedUri, values, null, null)
        } catch (e: Throwable) {
            // Removes the pending row on any failure, then rethrows so save returns a failed
            // Result.
            resolver.delete(insertedUri, null, null)
            throw e
        }
    }

    private fun saveLegacy(
        context: Context,
        inputOpener: () -> InputStream,
        displayName: String,
        mimeType: String,
        type: FileQueryHelper.TypeTab,
    ) {
        val baseDir = if (type == FileQueryHelper.TypeTab.IMAGE) {
            Environment.DIRECTORY_PICTURES
        } else {
            Environment.DIRECTORY_MOVIES
        }
        val albumDir = File(Environment.getExternalStoragePublicDirectory(baseDir), ALBUM_DIR_NAME)
        // Fails only when the folder is absent and cannot be created; an existing folder is
        // reused.
        if (!albumDir.exists() && !albumDir.mkdirs()) {
            error("创建相册目录失败")
        }

        val targetFile = createAvailableFile(albumDir, displayName)
        try {
            inputOpener().use { input ->
                targetFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: Throwable) {
            // As on the MediaStore path, a failed copy leaves no truncated file in the album.
            targetFile.delete()
            throw e
        }

        // Registers the new file so galleries can list it; no callback is passed, so this call
        // does not wait for the scan.
        MediaScannerConnection.scanFile(
            context,
            arrayOf(targetFile.absolutePath),
            arrayOf(mimeType),
            null
        )
    }

    private fun buildDisplayName(name: String, type: FileQueryHelper.TypeTab): String {
        // Keeps only the last path segment for either separator, so "a/b\c.png" becomes "c.png".
        val normalized = name.substringAfterLast('/').substringAfterLast('\\')
        val base = normalized.ifBlank { "FastZip_${System.currentTimeMillis()}" }
        // Any dot counts as an extension; "photo" becomes "photo.jpg" for images or "photo.mp4"
        // for videos.
        return if ('.' in base) base else {
            val extension = if (type == FileQueryHelper.TypeTab.IMAGE) "jpg" else "mp4"
            "$base.$extension"
        }
    }

    private fun resolveMimeType(name: String, type: FileQueryHelper.TypeTab): String {
        // "clip.MP4" yields "mp4" and maps to "video/mp4"; a name with no dot yields "" and falls
        // back to the wildcard type.
        val extension = name.substringAfterLast('.', "").lowercase(Locale.ROOT)
        if (extension.isNotBlank()) {
            val mapped = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (!mapped.isNullOrBlank()) return mapped
        }
        return if (type == FileQueryHelper.TypeTab.IMAGE) "image/*" else "video/*"
    }

    private fun createAvailableFile(parent: File, displayName: String): File {
        var candidate = File(parent, displayName)
        if (!candidate.exists()) return candidate

        // For "a.jpg" this tries "a_1.jpg", "a_2.jpg" and so on until a name is free; a name
        // without an extension becomes "a_1".
        val namePart = displayName.substringBeforeLast('.', displayName)
        val extPart = displayName.substringAfterLast('.', "")
        var index = 1
        while (candidate.exists()) {
            val candidateName = if (extPart.isBlank()) "${namePart}_$index" else "${namePart}_$index.$extPart"
            candidate = File(parent, candidateName)
            index++
        }
        return candidate
    }
}
