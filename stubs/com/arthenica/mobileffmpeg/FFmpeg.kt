// A stand-in for the library mobile-ffmpeg (com.arthenica.mobileffmpeg): runs the host's ffmpeg.
package com.arthenica.mobileffmpeg

import standin.CommandRunner

object FFmpeg {

    /** Runs ffmpeg with [arguments] as they are and returns its exit code (0 = success). */
    @JvmStatic
    fun execute(arguments: Array<String>): Int {
        return CommandRunner.run("ffmpeg", arguments.toList())
    }
}
