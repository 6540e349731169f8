/*
 * Compresses a set of selected files into one or more archives by running 7-Zip command lines
 * through P7ZipApi. compressArchive resolves the format into an ArchiveSpec, prepares the save
 * directory and an archive name that does not clash with existing archives, and, when auto split
 * is on, groups the sources so that each group stays near 1 GiB. For each group it writes a
 * temporary list of paths, builds and runs the command, then finds the archive it produced. It
 * checks the expected path first and otherwise scores new or changed files in the save directory
 * against a snapshot taken just before the run. Failures surface as IllegalArgumentException or
 * IllegalStateException carrying user-facing messages.
 */
package com.jk.fastzip.app.utils

import com.hzy.libp7zip.P7ZipApi
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.dialog.FileZipDialog
import java.io.File
import java.io.IOException
import java.util.Locale

object P7ZipArchiveProcessor {

    /**
     * Returned to the caller: the directory written to, the requested format as extension (e.g.
     * epub, although its container type is zip), and the archives in group order.
     */
    data class ExecutionResult(
        val outputDir: File,
        val outputExtension: String,
        val outputFiles: List<File>
    )

    /**
     * format is the normalized extension used in file names, archiveType is the value given to -t,
     * and supportsPassword controls whether -p may be added.
     */
    private data class ArchiveSpec(
        val format: String,
        val archiveType: String,
        val supportsPassword: Boolean
    )

    /**
     * Size and modification time of a file, compared before and after a run to tell whether 7-Zip
     * wrote it.
     */
    private data class FileSnapshot(
        val length: Long,
        val lastModified: Long
    )

    /**
     * 1 GiB, i.e. 1,073,741,824 bytes, the per-group size limit for auto split.
     */
    private const val AUTO_SPLIT_THRESHOLD_BYTES = 1_024L * 1_024L * 1_024L
    private val passwordSupportedFormats = setOf("zip", "7z")

    @Throws(IOException::class)
    fun compressArchive(
        selectedFiles: Collection<FileItem>,
        dialogResult: FileZipDialog.Result
    ): ExecutionResult {
        val archiveSpec = resolveArchiveSpec(dialogResult.resolvedArchiveFormat())
        // A blank savePath falls back to FilePathManager.getZipPath(). The mkdirs result is
        // ignored, and the require below checks the outcome instead.
        val saveDir = File(dialogResult.savePath.ifBlank { FilePathManager.getZipPath() }).also { dir ->
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }
        require(saveDir.exists()) { "压缩目录不可用，请重试" }

        val archiveName = sanitizeFileName(dialogResult.fileName)
        require(archiveName.isNotBlank()) { "压缩包名称不能为空" }

        // Every item is validated before anything runs, so a missing or non-file source aborts
        // before any archive is written.
        val sourceFiles = selectedFiles.map { resolveSourceFile(it) }
        val groupedSources = if (dialogResult.enableAutoSplit) {
            splitSourcesIfNeeded(sourceFiles)
        } else {
            listOf(sourceFiles)
        }
        // The name is resolved once for all groups, so the parts share one base, e.g.
        // photos(1).part01.zip and photos(1).part02.zip when photos.part01.zip already exists.
        val resolvedArchiveName = resolveUniqueArchiveName(
            saveDir = saveDir,
            archiveName = archiveName,
            archiveFormat = archiveSpec.format,
            multiple = groupedSources.size > 1
        )
        val outputFiles = mutableListOf<File>()

        groupedSources.forEachIndexed { index, sourceGroup ->
            val outputFile = buildOutputFile(
                saveDir = saveDir,
                archiveName = resolvedArchiveName,
                archiveFormat = archiveSpec.format,
                multiple = groupedSources.size > 1,
                index = index
            )
            // Taken per group before its run, so archives written for earlier groups count as old
            // and are not picked again for this group unless they changed.
            val beforeSnapshot = snapshotArchiveFiles(saveDir)
            val sourceListFile = createSourceListFile(sourceGroup)
            val generatedFile: File = try {
                val command = buildArchiveCommand(
                    archiveSpec = archiveSpec,
                    archiveFile = outputFile,
                    listFilePath = sourceListFile.absolutePath,
                    password = dialogResult.password
                )
                val result = P7ZipApi.executeCommand(command)
                // 7-Zip exits with 1 for warnings while still writing the archive, so both 0 and 1
                // continue to the output lookup.
                if (result != 0 && result != 1) {
                    throw IllegalArgumentException(
                        buildCompressionErrorMessage(
                            compressionResult = result,
                            archiveFormat = archiveSpec.format,
                            password = dialogResult.password
                        )
                    )
                }
                resolveGeneratedArchiveFile(
                    expectedFile = outputFile,
                    saveDir = saveDir,
                    archiveName = resolvedArchiveName,
                    archiveFormat = archiveSpec.format,
                    multiple = groupedSources.size > 1,
                    index = index,
                    beforeSnapshot = beforeSnapshot
                ) ?: throw IllegalArgumentException("压缩失败，未生成压缩包")
            } finally {
                // Runs on success and on failure, so the list file is removed even when the
                // command or the lookup throws.
                sourceListFile.delete()
            }
            outputFiles += generatedFile
        }

        return ExecutionResult(
            outputDir = saveDir,
            outputExtension = archiveSpec.format,
            outputFiles = outputFiles
        )
    }

    /**
     * Writes one absolute path per line, and 7-Zip reads it through the @ argument, which keeps
     * the paths off the command line. deleteOnExit covers cases where the finally block does not
     * run.
     */
    private fun createSourceListFile(sourceFiles: List<File>): File {
        return File.createTempFile("p7zip_src_", ".txt").also { listFile ->
            listFile.deleteOnExit()
            listFile.writeText(sourceFiles.joinToString("\n") { it.absolutePath })
        }
    }

    private fun snapshotArchiveFiles(saveDir: File): Map<String, FileSnapshot> {
        // listFiles returns null for a missing or unreadable directory. The empty map then makes
        // every file found later count as new.
        return saveDir.listFiles()
            ?.asSequence()
            ?.filter { it.isFile }
            ?.associate {
                it.absolutePath to FileSnapshot(
                    length = it.length(),
                    lastModified = it.lastModified()
                )
            }
            ?: emptyMap()
    }

    private fun resolveGeneratedArchiveFile(
        expectedFile: File,
        saveDir: File,
        archiveName: String,
        archiveFormat: String,
        multiple: Boolean,
        index: Int,
        beforeSnapshot: Map<String, FileSnapshot>
    ): File? {
        // Zero-length files are rejected both here and in the fallback scan, so an empty leftover
        // is not taken as output.
        if (expectedFile.exists() && expectedFile.isFile && expectedFile.length() > 0L) {
            return expectedFile
        }

        // Fallback when the expected path is unusable: picks the highest score, then the latest
        // lastModified, then the greatest length. It returns null if nothing qualifies, and
        // compressArchive turns that into an error.
        return saveDir.listFiles()
            .orEmpty()
            .asSequence()
            .filter { it.isFile && it.length() > 0L }
            .mapNotNull { candidate ->
                val score = archiveCandidateScore(
                    file = candidate,
                    expectedFile = expectedFile,
                    archiveName = archiveName,
                    archiveFormat = archiveFormat,
                    multiple = multiple,
                    index = index
                )
                // Files with a score of 0 (wrong extension) and files unchanged since the snapshot
                // are dropped.
                if (score <= 0 || !isNewOrChanged(candidate, beforeSnapshot)) {
                    null
                } else {
                    candidate to score
                }
            }
            .maxWithOrNull(
                compareBy<Pair<File, Int>> { it.second }
                    .thenBy { it.first.lastModified() }
                    .thenBy { it.first.length() }
            )
            ?.first
    }

    private fun archiveCandidateScore(
        file: File,
        expectedFile: File,
        archiveName: String,
        archiveFormat: String,
        multiple: Boolean,
        index: Int
    ): Int {
        // Scores are 4 for the exact path, 0 for another extension, 3 for the expected stem, 2 for
        // a stem starting with archiveName, and 1 otherwise. For photos, multiple, index 0,
        // photos.part01.ZIP scores 3, because the extension check ignores case.
        if (file.absolutePath == expectedFile.absolutePath) {
            return 4
        }

        val normalizedExtension = archiveFormat.lowercase(Locale.US)
        if (!file.name.lowercase(Locale.US).endsWith(".$normalizedExtension")) {
            return 0
        }

        val expectedName = if (multiple) {
            String.format(Locale.US, "%s.part%02d", archiveName, index + 1)
        } else {
            archiveName
        }
        val candidateName = file.nameWithoutExtension
        return when {
            candidateName == expectedName -> 3
            candidateName.startsWith(archiveName) -> 2
            else -> 1
        }
    }

    private fun isNewOrChanged(
        file: File,
        beforeSnapshot: Map<String, FileSnapshot>
    ): Boolean {
        // A path absent from the snapshot is new; otherwise any change in length or timestamp
        // counts.
        val snapshot = beforeSnapshot[file.absolutePath] ?: return true
        return file.length() != snapshot.length || file.lastModified() != snapshot.lastModified
    }

    private fun buildArchiveCommand(
        archiveSpec: ArchiveSpec,
        archiveFile: File,
        listFilePath: String,
        password: String
    ): String {
        // Produces, for example, 7z a -tzip "/dir/a.zip" "@<list file>" -y -pabc -mem=AES256,
        // where -y answers yes to any prompt.
        return buildString {
            append("7z a -t")
            append(archiveSpec.archiveType)
            append(" \"")
            append(archiveFile.absolutePath)
            append("\" \"@")
            append(listFilePath)
            append("\" -y")
            buildPasswordSegments(password, archiveSpec).forEach {
                append(" ")
                append(it)
            }
        }
    }

    private fun buildPasswordSegments(password: String, archiveSpec: ArchiveSpec): List<String> {
        if (password.isBlank()) {
            return emptyList()
        }
        // Rejects a password before anything runs. jar, epub and the other zip-based extensions
        // have type zip but supportsPassword false, since only zip and 7z are in
        // passwordSupportedFormats.
        require(archiveSpec.supportsPassword) {
            "${archiveSpec.format} 格式暂不支持加密压缩，请改用 zip 或 7z"
        }
        val segments = mutableListOf("-p${formatPasswordSwitchValue(password)}")
        // For 7z, -mhe=on also encrypts the headers so that file names are hidden. For zip,
        // -mem=AES256 selects AES-256 instead of the default ZipCrypto.
        when (archiveSpec.archiveType) {
            "7z" -> segments += "-mhe=on"
            "zip" -> segments += "-mem=AES256"
        }
        return segments
    }

    private fun formatPasswordSwitchValue(password: String): String {
        val escapedPassword = escapeCommandArg(password)
        // The value is quoted only when it contains whitespace or a quote, since an unquoted '
        // would open a group. For example, a"b becomes "a\"b", it's becomes "it's" and abc stays
        // abc.
        return if (password.any { it.isWhitespace() || it == '"' || it == '\'' }) {
            "\"$escapedPassword\""
        } else {
            escapedPassword
        }
    }

    private fun resolveArchiveSpec(format: String): ArchiveSpec {
        val normalizedFormat = format.lowercase(Locale.US)
        // Matches on the lowercased format, and swm and wim both use the wim type. Any other
        // format throws IllegalStateException through error.
        return when (normalizedFormat) {
            "7z" -> ArchiveSpec(normalizedFormat, "7z", true)
            "tar" -> ArchiveSpec(normalizedFormat, "tar", false)
            "swm", "wim" -> ArchiveSpec(normalizedFormat, "wim", false)
            "jar", "ods", "odt", "xpi", "zip", "epub", "zipx" -> ArchiveSpec(
                normalizedFormat,
                "zip",
                isPasswordSupportedFormat(normalizedFormat)
            )

            else -> error("当前暂不支持输出 $format 格式压缩包")
        }
    }

    private fun buildCompressionErrorMessage(
        compressionResult: Int,
        archiveFormat: String,
        password: String
    ): String {
        // The message depends on whether a password was given and on the exit code. Codes 2 (fatal
        // error) and 7 (command line error) get specific hints, and other codes get a generic one.
        if (password.isNotBlank()) {
            if (!isPasswordSupportedFormat(archiveFormat)) {
                return "$archiveFormat 格式暂不支持加密压缩，请改用 zip 或 7z"
            }
            return when (compressionResult) {
                2 -> "加密压缩失败(code $compressionResult)，请检查路径或密码是否包含异常字符后重试"
                7 -> "密码压缩失败，请改用 zip/7z 格式或更换简单密码后重试"
                else -> "加密压缩失败，请重试"
            }
        }
        return when (compressionResult) {
            2 -> "压缩失败(code $compressionResult)，请检查源文件是否存在、路径是否可用后重试"
            else -> "压缩失败，请重试"
        }
    }

    private fun splitSourcesIfNeeded(sourceFiles: List<File>): List<List<File>> {
        val groups = mutableListOf<List<File>>()
        var currentGroup = mutableListOf<File>()
        var currentSize = 0L

        sourceFiles.forEach { sourceFile ->
            val sourceFileSize = sourceFile.length()
            // Starts a new group when adding the file would pass the threshold, and the non-empty
            // check keeps an oversized file in a group by itself. For example, 600 MB, 500 MB and
            // 2 GB give three groups, because 600 + 500 exceeds 1024 MB.
            if (currentGroup.isNotEmpty() && currentSize + sourceFileSize > AUTO_SPLIT_THRESHOLD_BYTES) {
                groups += currentGroup
                currentGroup = mutableListOf()
                currentSize = 0L
            }
            currentGroup += sourceFile
            currentSize += sourceFileSize
        }

        if (currentGroup.isNotEmpty()) {
            groups += currentGroup
        }

        // With no sources, groups is empty and one empty group is returned, so the compress loop
        // still runs once.
        return groups.ifEmpty { listOf(sourceFiles) }
    }

    private fun resolveSourceFile(fileItem: FileItem): File {
        // A null or blank fullPath falls through to error, and the return inside let exits the
        // whole function.
        fileItem.fullPath
            ?.takeIf { it.isNotBlank() }
            ?.let { path ->
                val file = File(path)
                require(file.exists()) {
                    "${fileItem.name} 不存在或已被移动，请重新选择后再试"
                }
                require(file.isFile) {
                    "${fileItem.name} 不是可压缩的文件"
                }
                return file
            }
        error("未找到 ${fileItem.name} 的源文件")
    }

    private fun buildOutputFile(
        saveDir: File,
        archiveName: String,
        archiveFormat: String,
        multiple: Boolean,
        index: Int
    ): File {
        val outputName = if (multiple) {
            // index is 0-based, so group 0 becomes name.part01.ext, and %02d pads to two digits,
            // e.g. photos.part10.zip for index 9.
            String.format(Locale.US, "%s.part%02d.%s", archiveName, index + 1, archiveFormat)
        } else {
            "$archiveName.$archiveFormat"
        }
        return File(saveDir, outputName)
    }

    private fun escapeCommandArg(arg: String): String {
        // Only double quotes are escaped, each becoming a backslash followed by a quote.
        return arg.replace("\"", "\\\"")
    }

    private fun sanitizeFileName(name: String): String {
        // Trims the name and replaces each of \ / : * ? " < > | with an underscore, e.g. a/b:c
        // becomes a_b_c.
        return name.trim().replace(Regex("[\\\\/:*?\"<>|]"), "_")
    }

    private fun resolveUniqueArchiveName(
        saveDir: File,
        archiveName: String,
        archiveFormat: String,
        multiple: Boolean
    ): String {
        var candidate = archiveName
        var suffix = 1
        // Tries name, then name(1), name(2) and so on until nothing conflicts. Each suffix is
        // added to the base name, not to the previous candidate.
        while (hasArchiveNameConflict(saveDir, candidate, archiveFormat, multiple)) {
            candidate = "$archiveName($suffix)"
            suffix++
        }
        return candidate
    }

    /**
     * Public so that callers can check support with the same case-insensitive rule.
     */
    fun isPasswordSupportedFormat(format: String): Boolean {
        return format.lowercase(Locale.US) in passwordSupportedFormats
    }

    private fun hasArchiveNameConflict(
        saveDir: File,
        archiveName: String,
        archiveFormat: String,
        multiple: Boolean
    ): Boolean {
        if (!multiple) {
            return File(saveDir, "$archiveName.$archiveFormat").exists()
        }

        // In multi-part mode, any existing name.partNN.ext blocks the name, whatever NN is.
        return saveDir.listFiles().orEmpty().any { file ->
            val fileName = file.name
            fileName.startsWith("$archiveName.part") && fileName.endsWith(".$archiveFormat")
        }
    }
}
