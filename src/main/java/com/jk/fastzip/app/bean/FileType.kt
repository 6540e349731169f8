/*
 * Enumerates the kinds of file entries, each carrying a display label.
 */
package com.jk.fastzip.app.bean

enum class FileType(val displayName: String) {
    FOLDER("文件夹"),
    IMAGE("图片"),
    VIDEO("视频"),
    AUDIO("音频"),
    ZIP("ZIP"),
    OTHER("其他")
}
