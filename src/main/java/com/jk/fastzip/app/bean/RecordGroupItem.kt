/*
 * Immutable snapshot of one file or folder entry, including its timestamp and password.
 */
package com.jk.fastzip.app.bean

data class RecordGroupItem(
    val name: String,
    val fullPath: String,
    val sizeBytes: Long,
    val currentType: FileType,
    val isDirectory: Boolean,
    val updatedAtMs: Long,
    val password: String,
)
