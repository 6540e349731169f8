/*
 * Converts files and folders on disk into record entities, list items and group items, and turns
 * stored entities back into list items. Every media classification goes through
 * FileQueryHelper.typeFromFileItem: its tab is mapped to a MediaFilter, and that in turn to a
 * FileType. Folders are measured by walking every file beneath them and keeping only the files
 * that pass the requested filter, so an empty or fully filtered folder yields null instead of an
 * item. RecordMapper holds no state; each call reads the file system afresh.
 */
package com.jk.fastzip.app.db

import android.net.Uri
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.bean.FileType
import com.jk.fastzip.app.bean.RecordGroupItem
import com.jk.fastzip.app.db.entity.RecordEntity
import com.jk.fastzip.app.utils.FileQueryHelper
import java.io.File
import java.util.Locale

/**
 * Converts between file-system objects and database entities/UI models.
 */
internal object RecordMapper {
    /**
     * 文件转实体.
     */
    fun fileToEntity(
        file: File,
        recordType: RecordRepository.RecordType,
        password: String = ""
    ): RecordEntity {
        // Both timestamps come from the file's last-modified time, not from the moment of
        // insertion.
        val mediaFilter = fileToMediaFilter(file)
        val lastModified = file.lastModified()
        return RecordEntity().apply {
            // A null id lets the DAO assign a new key on insert.
            id = null
            fileName = file.name
            filePath = file.absolutePath
            // A file with no parent stores an empty string, not null.
            parentPath = file.parentFile?.absolutePath.orEmpty()
            this.recordType = recordType.value
            mediaType = mediaFilter.value
            extension = file.extension.lowercase(Locale.ROOT)
            sizeBytes = file.length()
            createdAt = lastModified
            updatedAt = lastModified
            setIsDirectory(false)
            this.password = password
        }
    }

    /**
     * 实体转文件 item.
     */
    fun entityToFileItem(entity: RecordEntity): FileItem {
        // The entity's updatedAt fills the item's createdAtMs, and the stored mediaType string
        // decides the type.
        return FileItem(
            name = entity.fileName,
            uri = Uri.fromFile(File(entity.filePath)),
            fullPath = entity.filePath,
            relativePath = entity.parentPath,
            sizeBytes = entity.sizeBytes,
            createdAtMs = entity.updatedAt,
            null,
            null,
            extension = entity.extension,
            currentType = entity.toFileType()
        )
    }

    /**
     * 文件转 item .
     */
    fun fileToGroupItem(
        file: File,
        root: File,
        mediaFilter: RecordRepository.MediaFilter,
        passwordByPath: Map<String, String>
    ): RecordGroupItem? {
        // walkTopDown also yields the folder itself and its subfolders, so only regular files are
        // kept, from every depth.
        val files = if (file.isDirectory) {
            file.walkTopDown().filter { it.isFile }.toList()
        } else {
            listOf(file)
        }
        if (files.isEmpty()) {
            return null
        }
        // Files that fail the filter are dropped before sizing, so the group's size counts only
        // matching files, and a folder with no match gives null.
        val filteredFiles = files.filterMatches(mediaFilter)
        if (filteredFiles.isEmpty()) {
            return null
        }
        val groupType = resolveGroupType(file, filteredFiles, root)
        // A password is looked up by absolute path only for a plain file; a folder always gets an
        // empty password.
        return RecordGroupItem(
            name = file.name,
            fullPath = file.absolutePath,
            sizeBytes = filteredFiles.sumOf { it.length() },
            currentType = groupType,
            isDirectory = file.isDirectory,
            updatedAtMs = file.lastModified(),
            password = if (file.isFile) passwordByPath[file.absolutePath].orEmpty() else ""
        )
    }

    /**
     * 文件进行类型判断,转 Item . 无效文件返回null .
     */
    fun fileToItemOrNull(
        file: File,
        mediaFilter: RecordRepository.MediaFilter
    ): FileItem? {
        val item = FileItem(
            name = file.name,
            uri = Uri.fromFile(file),
            fullPath = file.absolutePath,
            relativePath = file.parent,
            sizeBytes = file.length(),
            createdAtMs = file.lastModified(),
            extension = file.extension,
            isDirectory = false,
            currentType = fileToMediaFilter(file).toFileType()
        )
        // Inclusion is decided by this tab, not by currentType above. A null tab counts as OTHER, so
        // unrecognised files pass an OTHER filter.
        val tab = FileQueryHelper.typeFromFileItem(item)
        val itemFilter = tab?.fileType?.let(::toMediaFilter) ?: RecordRepository.MediaFilter.OTHER
        // For example, a video under an IMAGE filter gives itemFilter VIDEO, which differs from
        // IMAGE, so null is returned; ALL accepts every file.
        if (mediaFilter != RecordRepository.MediaFilter.ALL && mediaFilter != itemFilter) {
            return null
        }
        return item
    }

    /**
     *通过文件夹获取Item  , 无效文件返回 null .
     */
    fun directoryToItemOrNull(
        directory: File,
        mediaFilter: RecordRepository.MediaFilter,
        parentPath: String
    ): FileItem? {
        // Each file is filtered by fileToItemOrNull, so the folder size below sums only files that
        // passed the media filter.
        val children = directory.walkTopDown()
            .filter { it.isFile }
            .mapNotNull { fileToItemOrNull(it, mediaFilter) }
            .toList()
        // A folder with no matching file at any depth is left out instead of being shown empty.
        if (children.isEmpty()) {
            return null
        }
        return FileItem(
            name = directory.name,
            fullPath = directory.absolutePath,
            relativePath = parentPath,
            sizeBytes = children.sumOf { it.sizeBytes ?: 0L },
            createdAtMs = directory.lastModified(),
            extension = null,
            isDirectory = true,
            currentType = FileType.FOLDER
        )
    }

    /**
     * 根据所在目录(图片包,视频包,语音包)或子文件类型,解析分组类型.
     */
    private fun resolveGroupType(file: File, files: List<File>, root: File): FileType {
        // A single zip file is typed ZIP before any path rule runs, even if it sits inside
        // imagePack.
        if (file.isFile && fileToMediaFilter(file) == RecordRepository.MediaFilter.ZIP) {
            return FileType.ZIP
        }
        // If the file cannot be made relative to root, relativeTo throws and the path becomes "",
        // so only the name checks below can match. With root /r, /r/videoPack/a.mp4 gives
        // "videoPack/a.mp4", which is VIDEO.
        val relativePath = runCatching { file.relativeTo(root).path.replace('\\', '/') }.getOrDefault("")
        return when {
            // The name check covers the pack folder itself, whose relative path is just
            // "imagePack" with no trailing slash.
            relativePath.startsWith("imagePack/") || file.name.equals("imagePack", ignoreCase = true) -> FileType.IMAGE
            relativePath.startsWith("videoPack/") || file.name.equals("videoPack", ignoreCase = true) -> FileType.VIDEO
            relativePath.startsWith("voicePack/") || file.name.equals("voicePack", ignoreCase = true) -> FileType.AUDIO
            else -> files.firstNotNullOfOrNull { child ->
                FileQueryHelper.typeFromFileItem(
                    FileItem(
                        name = child.name,
                        fullPath = child.absolutePath,
                        relativePath = child.parent,
                        sizeBytes = child.length(),
                        createdAtMs = child.lastModified(),
                        extension = child.extension
                    )
                )?.fileType
            } ?: FileType.OTHER
        }
    }

    private fun List<File>.filterMatches(mediaFilter: RecordRepository.MediaFilter): List<File> {
        // ALL returns the same list unfiltered.
        if (mediaFilter == RecordRepository.MediaFilter.ALL) {
            return this
        }
        return filter { fileToMediaFilter(it) == mediaFilter }
    }

    /**
     * FOLDER and any unlisted type both map to OTHER.
     */
    private fun toMediaFilter(fileType: FileType): RecordRepository.MediaFilter = when (fileType) {
        FileType.IMAGE -> RecordRepository.MediaFilter.IMAGE
        FileType.VIDEO -> RecordRepository.MediaFilter.VIDEO
        FileType.AUDIO -> RecordRepository.MediaFilter.AUDIO
        FileType.ZIP -> RecordRepository.MediaFilter.ZIP
        FileType.FOLDER -> RecordRepository.MediaFilter.OTHER
        else -> RecordRepository.MediaFilter.OTHER
    }

    /**
     * Stored mediaType strings are read back through the string overload below, so an unknown or
     * null value becomes OTHER.
     */
    private fun RecordEntity.toFileType(): FileType = toMediaFilter(mediaType).toFileType()

    private fun RecordRepository.MediaFilter.toFileType(): FileType = when (this) {
        RecordRepository.MediaFilter.IMAGE -> FileType.IMAGE
        RecordRepository.MediaFilter.VIDEO -> FileType.VIDEO
        RecordRepository.MediaFilter.AUDIO -> FileType.AUDIO
        RecordRepository.MediaFilter.ZIP -> FileType.ZIP
        else -> FileType.OTHER
    }

    private fun toMediaFilter(value: String?): RecordRepository.MediaFilter {
        // The stored value is lowercased before it is compared with each filter's value string;
        // anything unmatched falls back to OTHER.
        val normalized = value?.lowercase(Locale.getDefault())
        return when (normalized) {
            RecordRepository.MediaFilter.IMAGE.value -> RecordRepository.MediaFilter.IMAGE
            RecordRepository.MediaFilter.VIDEO.value -> RecordRepository.MediaFilter.VIDEO
            RecordRepository.MediaFilter.AUDIO.value -> RecordRepository.MediaFilter.AUDIO
            RecordRepository.MediaFilter.ZIP.value -> RecordRepository.MediaFilter.ZIP
            else -> RecordRepository.MediaFilter.OTHER
        }
    }

    /**
     * A bare FileItem is built only so that FileQueryHelper can classify the file; a null or
     * unlisted tab gives OTHER.
     */
    private fun fileToMediaFilter(file: File): RecordRepository.MediaFilter {
        val item = FileItem(
            name = file.name,
            fullPath = file.absolutePath,
            relativePath = file.parent,
            sizeBytes = file.length(),
            createdAtMs = file.lastModified(),
            extension = file.extension
        )
        return when (FileQueryHelper.typeFromFileItem(item)) {
            FileQueryHelper.TypeTab.IMAGE -> RecordRepository.MediaFilter.IMAGE
            FileQueryHelper.TypeTab.VIDEO -> RecordRepository.MediaFilter.VIDEO
            FileQueryHelper.TypeTab.AUDIO -> RecordRepository.MediaFilter.AUDIO
            FileQueryHelper.TypeTab.ZIP -> RecordRepository.MediaFilter.ZIP
            else -> RecordRepository.MediaFilter.OTHER
        }
    }
}
