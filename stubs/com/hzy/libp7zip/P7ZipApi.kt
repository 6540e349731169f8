// A stand-in for the library libp7zip (com.hzy.libp7zip): runs the host's 7z (Debian p7zip-full).
package com.hzy.libp7zip

import standin.CommandRunner

object P7ZipApi {

    /** Runs a 7z command line (a leading "7z" or "7za" is optional) and returns 7z's exit code. */
    @JvmStatic
    fun executeCommand(command: String): Int {
        val words = CommandRunner.split(command)
        val args = if (words.firstOrNull() == "7z" || words.firstOrNull() == "7za") words.drop(1) else words
        return CommandRunner.run("7z", args)
    }
}
