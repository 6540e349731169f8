/*
 * Extracts an archive into a new folder under the app cache and returns the extracted files as a
 * sorted list of FileItem entries for preview. load picks the folder, ensureArchiveExtracted
 * unpacks into it unless it already holds files, and collectPreviewItems walks the result.
 */
package com.jk.fastzip.app.utils

import android.content.Context
import android.net.Uri
import com.jk.fastzip.app.bean.FileItem
import java.io.File
import java.util.Locale

object ArchivePreviewLoader {

    private const val PREVIEW_ROOT_DIR = "archive_preview"

    /**
     * Because the body runs in runCatching, the require checks and any extraction error reach the
     * caller as Result.failure rather than as thrown exceptions.
     */
    fun load(
        context: Context,
        archivePath: String,
        password: String = ""
    ): Result<List<FileItem>> = runCatching {
        val archiveFile = File(archivePath)
        require(archiveFile.exists() && archiveFile.isFile) { "压缩包不存在" }

        val previewDir = resolvePreviewDirectory(context)

        ensureArchiveExtracted(
            archiveFile = archiveFile,
            previewDir = previewDir,
            password = password
        )

        collectPreviewItems(previewDir)
    }

    private fun ensureArchiveExtracted(
        archiveFile: File,
        previewDir: File,
        password: String
    ) {
        // A folder that already holds at least one file is reused without extracting again.
        if (hasPreviewContent(previewDir)) {
            return
        }

        // A folder holding only empty subfolders is wiped, so extraction starts from an empty
        // directory.
        if (previewDir.exists()) {
            previewDir.deleteRecursively()
        }
        previewDir.mkdirs()
        require(previewDir.exists()) { "无法创建压缩包预览目录" }

        val archiveItem = FileItem(
            archiveFile.name,
            Uri.fromFile(archiveFile),
            archiveFile.absolutePath,
            archiveFile.parent,
            archiveFile.length(),
            archiveFile.lastModified(),
            extension = archiveFile.extension
        )
        // getOrThrow turns an extraction failure into an exception, which load then reports.
        P7ZipUnzipProcessor.unzip(
            archiveItem,
            previewDir,
            password
        ).getOrThrow()

        // An archive that extracts to nothing, or only to directories, fails here.
        require(hasPreviewContent(previewDir)) { "压缩包内容为空或预览失败" }
    }

    private fun collectPreviewItems(previewDir: File): List<FileItem> {
        return previewDir.walkTopDown()
            .filter { it.isFile }
            .map { file ->
                val relativePath = file.relativeTo(previewDir).path.replace('\\', '/')
                // For relativePath "docs/a.txt" this gives "docs"; a top-level "a.txt" has no
                // slash and gets an empty parent.
                val parentPath = relativePath.substringBeforeLast('/', "")
                // A blank extension, as for a file named "README", is stored as null.
                val extension = file.extension.takeIf { it.isNotBlank() }
                // The type is resolved from an item carrying the file's real name and path
                val typeTab = FileQueryHelper.typeFromFileItem(
                    FileItem(
                        name = file.name,
                        fullPath = file.absolutePath,
                        relativePath = parentPath,
                        sizeBytes = file.length(),
                        createdAtMs = file.lastModified(),
                        extension = extension
                    )
                )
                // The returned item is named by its whole relative path, so the sort below orders
                // entries case-insensitively by path, putting the larger file first on a tie; a
                // null size counts as 0.
                FileItem(
                    relativePath,
                    Uri.fromFile(file),
                    file.absolutePath,
                    parentPath,
                    file.length(),
                    file.lastModified(),
                    extension = extension,
                    currentType = typeTab?.fileType
                )
            }
            .sortedWith(
                compareBy<FileItem> { it.name.lowercase(Locale.getDefault()) }
                    .thenByDescending { it.sizeBytes ?: 0L }
            )
            .toList()
    }

    private fun hasPreviewContent(previewDir: File): Boolean {
        // Directories alone don't count; only a file somewhere in the tree does.
        return previewDir.exists() && previewDir.walkTopDown().any { it.isFile }
    }

    private fun resolvePreviewDirectory(context: Context): File {
        val root = File(context.cacheDir, PREVIEW_ROOT_DIR)
        if (!root.exists()) {
            root.mkdirs()
        }
        // Each call names a new subfolder after the current time in milliseconds.
        return File(root, System.currentTimeMillis().toString())
    }
}
