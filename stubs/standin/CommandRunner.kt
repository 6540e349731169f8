// Helper of the stand-ins for the libraries libp7zip (P7ZipApi) and mobile-ffmpeg (FFmpeg): runs the
// host's program with a list of arguments, or with a command line given as one string (7z).
package standin

import android.util.Log

object CommandRunner {

    /**
     * Splits [command] into words at whitespace. Double quotes group a word (inside them \" is a
     * quote, any other backslash stays as it is); single quotes group a word literally. Quotes may
     * sit inside a word, as in -p"a b".
     */
    fun split(command: String): List<String> {
        val words = mutableListOf<String>()
        val word = StringBuilder()
        var inWord = false
        var quote: Char? = null
        var i = 0
        while (i < command.length) {
            val c = command[i]
            when {
                quote == '\'' -> if (c == '\'') quote = null else word.append(c)
                quote == '"' -> when {
                    c == '"' -> quote = null
                    c == '\\' && i + 1 < command.length && command[i + 1] == '"' -> word.append(command[++i])
                    else -> word.append(c)
                }
                c == '"' || c == '\'' -> { quote = c; inWord = true }
                c.isWhitespace() -> if (inWord) { words += word.toString(); word.setLength(0); inWord = false }
                else -> { word.append(c); inWord = true }
            }
            i++
        }
        if (inWord) words += word.toString()
        return words
    }

    /** Runs [program] with [args], no input, its output logged, and returns its exit code. */
    fun run(program: String, args: List<String>): Int {
        val process = ProcessBuilder(listOf(program) + args).redirectErrorStream(true).start()
        // Empty input: a prompt (such as 7z asking for a password) fails instead of waiting.
        process.outputStream.close()
        val output = process.inputStream.bufferedReader().readText()
        val exitCode = process.waitFor()
        Log.d(program, "exit $exitCode: $args\n$output")
        return exitCode
    }
}
