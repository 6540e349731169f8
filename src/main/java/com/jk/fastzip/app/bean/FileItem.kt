package com.jk.fastzip.app.bean

import android.net.Uri

/**
 * 通用文件项
 */
data class FileItem(
    val name: String,
    val uri: Uri? = null,
    val fullPath: String? = null,
    val relativePath: String? = null,
    val sizeBytes: Long? = null,
    val createdAtMs: Long? = null,
    val mimeType: String? = null,
    val durationMs: Long? = null,
    val extension: String? = null,
    val isDirectory: Boolean = false,
    val currentType: FileType? = null,
    val sourceHint: SourceHint = SourceHint.UNKNOWN,
    val categoryHint: FileCategory? = null,
    var isCheck:Boolean=false
)
