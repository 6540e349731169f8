/*
 * Wraps the P7ZipApi command entry point to create and extract archives. Each public call checks
 * its inputs, builds one 7z command string from quoted arguments, runs it, then checks the exit
 * code and the output on disk. Any thrown require, error or exception is captured in the returned
 * Result rather than reaching the caller. Extraction first resolves the archive path from a
 * FileItem, and afterwards reports the regular files found under the output directory.
 */
package com.jk.fastzip.app.utils

import com.hzy.libp7zip.P7ZipApi
import com.jk.fastzip.app.bean.FileItem
import java.io.File

object P7ZipUnzipProcessor {

    data class ExecutionResult(
        val archiveFile: File,
        val outputDir: File,
        val extractedFiles: List<File>
    )

    data class ArchiveListEntry(
        val relativePath: String,
        val sizeBytes: Long?,
        val modifiedAtMs: Long?
    )

    /**
     * Returns the output file on success. Every source must exist before the command runs, and a
     * missing parent directory of the output is created.
     */
    fun compress(
        sourceFiles: List<File>,
        outputFile: File,
        password: String,
        format: String
    ): Result<File> {
        return runCatching {
            require(sourceFiles.isNotEmpty()) { "没有要压缩的文件" }
            sourceFiles.forEach { source ->
                require(source.exists()) { "文件不存在: ${source.absolutePath}" }
            }
            outputFile.parentFile?.mkdirs()

            val command = buildCompressCommand(sourceFiles, outputFile, password, format)
            val result = P7ZipApi.executeCommand(command)
            // 7z exit code 1 is a warning, still treated as success
            if (result != 0 && result != 1) {
                throw IllegalArgumentException("压缩失败，请重试")
            }

            // Exit code 1 is accepted, so this check is what rejects a run that produced no usable
            // archive.
            require(outputFile.exists() && outputFile.length() > 0) { "压缩失败，输出文件未生成" }
            outputFile
        }
    }

    fun unzip(
        item: FileItem,
        outputDir: File,
        password: String = ""
    ): Result<ExecutionResult> {
        return runCatching {
            val archiveFile = resolveSourceFile(item)
            outputDir.mkdirs()
            require(outputDir.exists()) { "无法创建解压目录，请重试" }

            val command = buildExtractCommand(
                archivePath = archiveFile.absolutePath,
                outDir = outputDir.absolutePath,
                password = password
            )
            val result = P7ZipApi.executeCommand(command)
            // 7z exit code 1 is a warning, still treated as success
            if (result != 0 && result != 1) {
                // The message depends only on whether a password was given, not on the reason 7z
                // failed.
                throw IllegalArgumentException(if (password.isNotBlank()) "解压失败，请确认密码是否正确" else "解压失败，请确认压缩包是否完整")
            }

            // The walk covers the whole output directory, so files that were already there before
            // extraction are also listed.
            val extractedFiles = outputDir.walkTopDown()
                .filter { it.isFile }
                .toList()
            require(extractedFiles.isNotEmpty()) { "未解压出任何文件，请检查压缩包内容" }

            ExecutionResult(
                archiveFile = archiveFile,
                outputDir = outputDir,
                extractedFiles = extractedFiles
            )
        }
    }

    private fun buildCompressCommand(
        sourceFiles: List<File>,
        outputFile: File,
        password: String,
        format: String
    ): String {
        return buildString {
            // The format is passed straight into the type switch, so a format of zip becomes
            // "-tzip".
            append("7z a ").append(quoteArg("-t$format")).append(" ")
            append(quoteArg(outputFile.absolutePath))
            sourceFiles.forEach { source ->
                append(" ").append(quoteArg(source.absolutePath))
            }
            append(" -y")
            if (password.isNotBlank()) {
                append(" ").append(quoteArg("-p$password"))
                // The header encryption switch is added only for the 7z format and only when a
                // password is set.
                if (format.equals("7z", ignoreCase = true)) {
                    append(" -mhe=on")
                }
            }
        }
    }

    private fun buildExtractCommand(
        archivePath: String,
        outDir: String,
        password: String
    ): String {
        return buildString {
            append("7z x ").append(quoteArg(archivePath))
            // 7z expects the output path directly after -o with no space, so both are quoted as
            // one argument.
            append(" ").append(quoteArg("-o$outDir"))
            // Answers yes to every prompt, so extraction overwrites existing files instead of
            // waiting for input.
            append(" -y")
            if (password.isNotBlank()) {
                append(" ").append(quoteArg("-p$password"))
            }
        }
    }

    /**
     * Uses double quotes unless the value contains one, then single quotes. For example, ab"c
     * becomes 'ab"c'. A value containing both kinds is rejected.
     */
    private fun quoteArg(value: String): String {
        val quote = when {
            !value.contains('"') -> '"'
            !value.contains('\'') -> '\''
            else -> throw IllegalArgumentException("参数包含不支持的字符")
        }
        return "$quote$value$quote"
    }

    /**
     * The full path is preferred and the URI path is the fallback; blank values are skipped. If
     * neither is usable, error throws, and the caller's runCatching turns that into a failed
     * Result.
     */
    private fun resolveSourceFile(item: FileItem): File {
        val path = item.fullPath?.takeIf { it.isNotBlank() }
            ?: item.uri?.path?.takeIf { it.isNotBlank() }
            ?: error("获取压缩包失败: ${item.name}")

        val file = File(path)
        require(file.exists()) { "压缩包不存在: ${file.absolutePath}" }
        require(file.isFile) { "待解压对象不是文件: ${file.absolutePath}" }
        return file
    }

    private fun createTempDir(parent: File): File {
        val baseDir = if (parent.isDirectory) parent else parent.parentFile ?: parent
        return File(baseDir, ".list_temp_${System.currentTimeMillis()}").apply {
            mkdirs()
            require(exists()) { "无法创建临时预览目录" }
        }
    }

}
