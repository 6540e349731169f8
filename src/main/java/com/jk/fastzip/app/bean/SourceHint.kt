/*
 * Tags where a file came from; FileItem defaults to UNKNOWN.
 */
package com.jk.fastzip.app.bean

enum class SourceHint {
    UNKNOWN,
    MEDIASTORE,
    IMPORTED
}
