/*
 * Compresses the selected files according to the dialog's settings, either by passing them to
 * P7ZipArchiveProcessor or by running one FFmpeg command per image. compress wraps both paths in
 * runCatching, so any exception thrown below becomes a failed Result. For images, a unique child
 * folder is created under the save directory. Each source is then resolved to an existing file,
 * given a numbered output name, and encoded with scale filters and codec options built from the
 * dialog result. The first FFmpeg run that fails stops the loop, and outputs already written stay
 * in the folder.
 */
package com.jk.fastzip.app.utils

import com.arthenica.mobileffmpeg.FFmpeg
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.dialog.FileZipDialog
import java.io.File
import java.util.Locale

object ImgZipProcessor {
    /**
     * This result shape is shared by both modes; in archive mode ffmpegCommands holds the absolute
     * output paths instead of commands.
     */
    data class ExecutionResult(
        val outputDir: File,
        val outputExtension: String,
        val ffmpegCommands: List<String>,
        val outputFiles: List<File>
    )

    /**
     * An empty selection fails before any directory is created. Only ARCHIVE mode goes to the
     * archive path; every other mode is treated as image compression.
     */
    fun compress(selectedFiles: Collection<FileItem>, dialogResult: FileZipDialog.Result): Result<ExecutionResult> {
        return runCatching {
            if (selectedFiles.isEmpty()) {
                throw IllegalArgumentException("No file selected.")
            }

            if (dialogResult.mode == FileZipDialog.CompressMode.ARCHIVE) {
                compressArchive(selectedFiles, dialogResult)
            } else {
                compressImageFiles(selectedFiles, dialogResult)
            }
        }
    }

    private fun compressImageFiles(
        selectedFiles: Collection<FileItem>,
        dialogResult: FileZipDialog.Result
    ): ExecutionResult {
        val archiveName = sanitizeFileName(dialogResult.fileName)
        if (archiveName.isBlank()) {
            throw IllegalArgumentException("Archive name is empty.")
        }

        // A blank savePath falls back to FilePathManager's image path. The second exists check
        // catches a failed mkdirs, whose return value is ignored.
        val saveDir = File(dialogResult.savePath.ifBlank { FilePathManager.getImgPath() }).also {
            if (!it.exists()) {
                it.mkdirs()
            }
            if (!it.exists()) {
                throw IllegalArgumentException("Save directory is unavailable.")
            }
        }

        // A unique name means an earlier run's folder is never reused. The exists check that
        // follows covers a mkdirs that fails.
        val outputDir = resolveUniqueChildDir(saveDir, archiveName).also { it.mkdirs() }
        if (!outputDir.exists()) {
            throw IllegalArgumentException("Output directory is unavailable.")
        }

        val commands = mutableListOf<String>()
        val outputFiles = mutableListOf<File>()
        // This value is overwritten for every file, so the result reports the extension chosen for
        // the last file processed.
        var outputExtension = "jpg"

        selectedFiles.forEachIndexed { index, fileItem ->
            val sourceFile = resolveSourceFile(fileItem)
            outputExtension = dialogResult.outputExtension(sourceFile.extension)

            val targetOutputFile = File(outputDir, buildTargetName(index, sourceFile, outputExtension))
            val arguments = buildFfmpegCommand(sourceFile, targetOutputFile, dialogResult)
            val command = arguments.joinToString(" ")
            commands += command

            // mobile-ffmpeg returns 0 on success. Any other code aborts the rest of the batch, and
            // the message carries the joined command.
            val ffmpegResult = FFmpeg.execute(arguments)
            if (ffmpegResult != 0) {
                throw IllegalStateException("FFmpeg execute failed: $command")
            }

            outputFiles += targetOutputFile
        }

        return ExecutionResult(
            outputDir = outputDir,
            outputExtension = outputExtension,
            ffmpegCommands = commands,
            outputFiles = outputFiles
        )
    }

    private fun compressArchive(
        selectedFiles: Collection<FileItem>,
        dialogResult: FileZipDialog.Result
    ): ExecutionResult {
        val archiveResult = P7ZipArchiveProcessor.compressArchive(selectedFiles, dialogResult)
        return ExecutionResult(
            outputDir = archiveResult.outputDir,
            outputExtension = archiveResult.outputExtension,
            ffmpegCommands = archiveResult.outputFiles.map { it.absolutePath },
            outputFiles = archiveResult.outputFiles
        )
    }

    private fun resolveSourceFile(fileItem: FileItem): File {
        // A null or blank fullPath raises IllegalStateException, while a path that no longer
        // exists raises IllegalArgumentException.
        val fullPath = fileItem.fullPath?.takeIf { it.isNotBlank() }
        if (fullPath != null) {
            val file = File(fullPath)
            if (file.exists()) {
                return file
            }
            throw IllegalArgumentException("Source file not found: ${file.absolutePath}")
        }

        throw IllegalStateException("Source path is missing: ${fileItem.name}")
    }

    private fun buildTargetName(index: Int, sourceFile: File, extension: String): String {
        val safeName = sanitizeFileName(sourceFile.nameWithoutExtension)
        // The index is one-based and zero-padded to two digits. For example, index 0 of "a b.png"
        // with jpg output becomes "01_a b.jpg", and index 99 becomes "100_...".
        return String.format(Locale.US, "%02d_%s.%s", index + 1, safeName, extension)
    }

    private fun buildFfmpegCommand(
        sourceFile: File,
        targetOutputFile: File,
        dialogResult: FileZipDialog.Result
    ): Array<String> {
        val filterChain = buildFilters(dialogResult)
        val codecOptions = buildCodecOptions(dialogResult, targetOutputFile.extension)
        val filterSegment = if (filterChain.isBlank()) "" else "-vf $filterChain "

        // Each path is one argument as it stands, so quotes and spaces in it are kept. The options
        // are split at their spaces, and the gap an empty filter segment leaves gives no argument.
        return (listOf("-y", "-i", sourceFile.absolutePath) +
            "$filterSegment$codecOptions".split(" ").filter { it.isNotEmpty() } +
            targetOutputFile.absolutePath).toTypedArray()
    }

    private fun buildFilters(dialogResult: FileZipDialog.Result): String {
        val filters = mutableListOf<String>()

        when (dialogResult.zipType) {
            // REDUCE scales both sides to 75%, so 4000x3000 becomes 3000x2250. PIXEL uses 1200 for
            // a missing bound; with keepAspectRatio, 4000x3000 fits 1200x1200 as 1200x900. Other
            // zip types add no filter, so no -vf appears.
            FileZipDialog.ZIP_TYPE_REDUCE -> filters += "scale=iw*0.75:ih*0.75"
            FileZipDialog.ZIP_TYPE_PIXEL -> {
                val width = dialogResult.width ?: 1200
                val height = dialogResult.height ?: 1200
                val filter = if (dialogResult.keepAspectRatio) {
                    "scale=$width:$height:force_original_aspect_ratio=decrease"
                } else {
                    "scale=$width:$height"
                }
                filters += filter
            }
        }

        return filters.joinToString(",")
    }

    private fun buildCodecOptions(dialogResult: FileZipDialog.Result, outputExtension: String): String {
        // An original-format WebP is written by libwebp too, so it takes WebP's quality scale.
        return when {
            // PNG output ignores zipType and uses the highest compression level. libwebp's -q:v
            // scale rises with quality, while the JPEG-style -q:v below falls as quality rises.
            // That is why DISTINCT maps to 82 and 2, and REDUCE maps to 58 and 8.
            dialogResult.outputType == FileZipDialog.OUTPUT_TYPE_PNG -> "-compression_level 9 "
            outputExtension == "webp" -> {
                when (dialogResult.zipType) {
                    FileZipDialog.ZIP_TYPE_DISTINCT -> "-c:v libwebp -q:v 82 "
                    FileZipDialog.ZIP_TYPE_REDUCE -> "-c:v libwebp -q:v 58 "
                    FileZipDialog.ZIP_TYPE_PIXEL -> "-c:v libwebp -q:v 68 "
                    else -> "-c:v libwebp -q:v 72 "
                }
            }
            else -> {
                val quality = when (dialogResult.zipType) {
                    FileZipDialog.ZIP_TYPE_DISTINCT -> 2
                    FileZipDialog.ZIP_TYPE_REDUCE -> 8
                    FileZipDialog.ZIP_TYPE_PIXEL -> 6
                    else -> 4
                }
                "-q:v $quality "
            }
        }
    }

    private fun sanitizeFileName(name: String): String {
        // After trimming, characters that Windows forbids in file names become underscores, so
        // "a:b" becomes "a_b". A name made only of such characters turns into underscores, so the
        // blank check rejects only empty or whitespace names.
        return name.trim().replace(Regex("""[\\/:*?"<>|]"""), "_")
    }

    private fun resolveUniqueChildDir(parentDir: File, baseName: String): File {
        var candidate = File(parentDir, baseName)
        var suffix = 1
        while (candidate.exists()) {
            // The suffix uses full-width parentheses. If "Photos" is taken, the next tries are
            // "Photos（1）" and then "Photos（2）", until a free name is found.
            candidate = File(parentDir, "$baseName（$suffix）")
            suffix++
        }
        return candidate
    }
}
