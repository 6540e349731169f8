/*
 * Lists the file categories, each paired with a fixed display label.
 */
package com.jk.fastzip.app.bean

enum class FileCategory(val displayName: String) {
    IMAGE("图片"),
    VIDEO("视频"),
    AUDIO("音频"),
    WECHAT("微信"),
    QQ("QQ"),
    BAIDU("百度网盘")
}
