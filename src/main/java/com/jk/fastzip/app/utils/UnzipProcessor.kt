/*
 * Extracts an archive described by a FileItem into a directory and reports which files came out.
 * unzip finds the source path, creates the output directory, and then chooses an extractor. A
 * password, or any extension other than ".gz", goes to P7ZipUnzipProcessor, and its result is
 * copied into this object's ExecutionResult. A ".gz" file is decompressed here into a single file.
 * Call resolveOutputDirectory first to pick a fresh directory named after the archive; every
 * failure reaches the caller as a failed Result.
 */
package com.jk.fastzip.app.utils

import com.jk.fastzip.app.bean.FileItem
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

object UnzipProcessor {

    data class ExecutionResult(
        val archiveFile: File,
        val outputDir: File,
        val extractedFiles: List<File>
    )

    private val javaZipLikeExtensions = setOf("zip", "zipx", "jar", "xpi", "epub", "odt", "ods", "7z")

    /**
     * Only computes the path and creates nothing. For example, "data.tar.gz" under a base that
     * already holds "data" gives base/data(1).
     */
    fun resolveOutputDirectory(
        baseOutputPath: String,
        archiveName: String
    ): File {
        val baseDir = File(baseOutputPath)
        val baseName = buildArchiveBaseName(archiveName)
        return uniqueDirectory(baseDir, baseName)
    }

    fun unzip(
        item: FileItem,
        outputDir: File,
        password: String = ""
    ): Result<ExecutionResult> {
        // runCatching turns require/error failures and exceptions rethrown by getOrThrow into
        // Result.failure instead of letting them propagate.
        return runCatching {
            val sourceFile = resolveSourceFileWithFriendlyMessage(item)
            val extension = sourceFile.extension.lowercase(Locale.getDefault())

            // mkdirs returns false when the directory already exists, so the exists check below
            // decides whether extraction can proceed.
            outputDir.mkdirs()
            require(outputDir.exists()) { "解压目录不可用: ${outputDir.absolutePath}" }

            // Any non-blank password goes to 7-Zip, even for a ".gz" file.
            if (password.isNotBlank()) {
                val result = P7ZipUnzipProcessor.unzip(item, outputDir, password).getOrThrow()
                return@runCatching toExecutionResult(result)
            }

            when {
                // "x.tar.gz" also has the extension "gz", so it is only gunzipped to "x.tar" and
                // not unpacked further.
                extension == "gz" -> unzipGzipArchive(sourceFile, outputDir)
                else -> {
                    val result = P7ZipUnzipProcessor.unzip(item, outputDir).getOrThrow()
                    toExecutionResult(result)
                }
            }
        }
    }

    private fun unzipZipLikeArchive(
        sourceFile: File,
        outputDir: File
    ): ExecutionResult {
        ZipInputStream(BufferedInputStream(FileInputStream(sourceFile))).use { zipInputStream ->
            while (true) {
                val entry = zipInputStream.nextEntry ?: break
                // Each entry name is checked before anything is written, so a rejected entry
                // aborts the whole extraction.
                val targetFile = safeResolve(outputDir, entry.name)

                if (entry.isDirectory) {
                    targetFile.mkdirs()
                } else {
                    targetFile.parentFile?.mkdirs()
                    BufferedOutputStream(FileOutputStream(targetFile)).use { output ->
                        zipInputStream.copyTo(output)
                    }
                }

                zipInputStream.closeEntry()
            }
        }

        return ExecutionResult(
            archiveFile = sourceFile,
            outputDir = outputDir,
            extractedFiles = outputDir.walkTopDown().filter { it.isFile }.toList()
        )
    }

    private fun unzipGzipArchive(
        sourceFile: File,
        outputDir: File
    ): ExecutionResult {
        val targetName = buildGzipTargetName(sourceFile.name)
        // sanitizeFileName has already replaced separators, but the name still passes through
        // safeResolve.
        val targetFile = safeResolve(outputDir, targetName)
        targetFile.parentFile?.mkdirs()

        GZIPInputStream(BufferedInputStream(FileInputStream(sourceFile))).use { gzipInputStream ->
            BufferedOutputStream(FileOutputStream(targetFile)).use { output ->
                gzipInputStream.copyTo(output)
            }
        }

        return ExecutionResult(
            archiveFile = sourceFile,
            outputDir = outputDir,
            extractedFiles = listOf(targetFile)
        )
    }

    private fun resolveSourceFileWithFriendlyMessage(item: FileItem): File {
        // fullPath wins when it is non-blank; a blank value counts as absent and falls through to
        // the URI path.
        val sourcePath = item.fullPath?.takeIf { it.isNotBlank() }
            ?: item.uri?.path?.takeIf { it.isNotBlank() }
            ?: error("找不到待解压文件: ${item.name}")

        return File(sourcePath).apply {
            require(exists()) { "压缩包不存在: $absolutePath" }
            require(isFile) { "待解压对象不是文件: $absolutePath" }
        }
    }

    // Rejects entry names that would resolve outside of outputDir.
    private fun safeResolve(outputDir: File, entryName: String): File {
        val targetFile = File(outputDir, entryName)
        // Canonical paths resolve ".." and symlinks. With outputDir /out, the entry "../x" becomes
        // /x, which fails the check below.
        val canonicalRoot = outputDir.canonicalFile.toPath()
        val canonicalTarget = targetFile.canonicalFile.toPath()

        // Path.startsWith compares whole name components, so /out2 does not count as inside /out.
        require(canonicalTarget.startsWith(canonicalRoot)) {
            "检测到不安全的解压路径: $entryName"
        }

        return canonicalTarget.toFile()
    }

    private fun buildArchiveBaseName(fileName: String): String {
        val sanitized = sanitizeFileName(fileName)
        val lower = sanitized.lowercase(Locale.getDefault())
        // Two-part tar suffixes are removed whole. "a.tar.gz" gives "a", "a.zip" gives "a", and
        // "README" stays "README". A name such as ".zip" ends up blank and gets the timestamp
        // fallback.
        val baseName = when {
            lower.endsWith(".tar.gz") -> sanitized.dropLast(7)
            lower.endsWith(".tar.bz2") -> sanitized.dropLast(8)
            lower.endsWith(".tgz") -> sanitized.dropLast(4)
            lower.endsWith(".tbz2") -> sanitized.dropLast(5)
            else -> sanitized.substringBeforeLast('.', sanitized)
        }

        return baseName.ifBlank { "unzipped_${System.currentTimeMillis()}" }
    }

    private fun buildGzipTargetName(fileName: String): String {
        val sanitized = sanitizeFileName(fileName)
        val lower = sanitized.lowercase(Locale.getDefault())
        // The length guard keeps a bare ".gz" from becoming empty; it becomes ".gz.out". "log.gz"
        // gives "log", and "file.bin" gives "file.bin.out".
        val targetName = if (lower.endsWith(".gz") && sanitized.length > 3) {
            sanitized.dropLast(3)
        } else {
            "$sanitized.out"
        }

        return targetName.ifBlank { "archive.out" }
    }

    /**
     * Tries base, then base(1), base(2), and so on until a name is free. The check and the later
     * mkdirs are separate steps, so the name is not reserved.
     */
    private fun uniqueDirectory(rootDir: File, baseName: String): File {
        var index = 0
        while (true) {
            val candidateName = if (index == 0) baseName else "$baseName($index)"
            val candidate = File(rootDir, candidateName)
            if (!candidate.exists()) return candidate
            index += 1
        }
    }

    /**
     * Trims the name, replaces path separators and characters reserved on Windows with "_", and
     * drops trailing dots. For example, " a/b:c. " becomes "a_b_c".
     */
    private fun sanitizeFileName(name: String): String {
        val sanitized = name.trim()
            .replace(Regex("""[\\/:*?"<>|]"""), "_")
            .trimEnd('.')
        return sanitized.ifBlank { "archive_${System.currentTimeMillis()}" }
    }

    private fun toExecutionResult(result: P7ZipUnzipProcessor.ExecutionResult): ExecutionResult {
        return ExecutionResult(
            archiveFile = result.archiveFile,
            outputDir = result.outputDir,
            extractedFiles = result.extractedFiles
        )
    }

}
