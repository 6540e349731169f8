/*
 * Builds the app's working folder paths under the external files directory, each ending in a
 * separator so that a file name can be appended directly. The image, video and voice folders sit
 * inside the zip folder, and their getters create the whole chain on demand.
 */
package com.jk.fastzip.app.utils

import com.braredor.common.BaseCommonApplication
import java.io.File

object FilePathManager {
    private var rootPath: String = "${
        BaseCommonApplication.getInstance().getExternalFilesDir("")?.absolutePath
    }${File.separator}"
    private var rootFilePath = "${rootPath}fastzip${File.separator}"
    private var myZipPath = "zipPath${File.separator}"
    private var myUnZipPath = "unZipPath${File.separator}"
    private val imagePaths = "imagePack${File.separator}"
    private val videoPaths = "videoPack${File.separator}"
    private val voicePaths = "voicePack${File.separator}"

    /**
     * Unlike the other getters, this one only builds the path string and does not create the
     * folder.
     */
    fun getZipPath(): String {
        return "$rootFilePath$myZipPath"
    }

    fun getUnZipPath(): String {
        val unPath = "$rootFilePath$myUnZipPath"
        val pathDir = File(unPath)
        if (!pathDir.exists()) {
            pathDir.mkdirs()
        }
        return unPath
    }

    fun getImgPath(): String {
        // mkdirs also creates the zip folder when it is missing.
        val fullPath = "${getZipPath()}$imagePaths"
        val pathDir = File(fullPath)
        if (!pathDir.exists()) {
            pathDir.mkdirs()
        }
        return fullPath
    }

    fun getVideoPath(): String {
        val fullPath = "${getZipPath()}$videoPaths"
        val pathDir = File(fullPath)
        if (!pathDir.exists()) {
            pathDir.mkdirs()
        }
        return fullPath
    }

    fun getVoicePath(): String {
        val fullPath = "${getZipPath()}$voicePaths"
        val pathDir = File(fullPath)
        if (!pathDir.exists()) {
            pathDir.mkdirs()
        }
        return fullPath
    }
}
