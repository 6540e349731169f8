/*
 * Copies files that other apps hand over through share (SEND, SEND_MULTIPLE) or open-with (VIEW)
 * intents into per-source folders under the app's external "imports" directory, and lists what is
 * already stored there. Both import entry points follow the same path: they extract the URIs,
 * guess the sending package, map it to a FileCategory, resolve a MIME type, then pass each URI to
 * copyToImportsDir. copyToImportsDir picks the subfolder, builds a unique sanitized name, streams
 * the bytes and returns a FileItem. listImported rebuilds FileItems from the folder layout alone,
 * so the subfolder written at import time is what carries the category back. The object keeps no
 * mutable state of its own; the only shared state is the files on disk.
 */
package com.jk.fastzip.app.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.jk.fastzip.app.bean.FileCategory
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.bean.SourceHint
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

object ImportManager {

    // 来源包名
    private val wechatPackages = setOf(
        "com.tencent.mm",
        "com.tencent.wechat"
    )
    private val qqPackages = setOf(
        "com.tencent.mobileqq",
        "com.tencent.mobileqqi",
        "com.tencent.qqlite"
    )
    private val baiduPackages = setOf(
        "com.baidu.netdisk",
        "com.baidu.searchbox",
        "com.baidu.cloudenterprise"
    )

    /** 从系统分享（SEND / SEND_MULTIPLE）导入文件 */
    fun importFromShareIntent(context: Context, intent: Intent): List<FileItem> {
        // Only SEND and SEND_MULTIPLE yield URIs; any other action gives an empty list, and
        // nothing is imported.
        val uris = extractUris(intent)
        if (uris.isEmpty()) return emptyList()

        // Share intents carry no data URI, so only the referrer or the explicit package can
        // identify the source, and the one resulting category applies to every shared item.
        val srcPkg = guessSourcePackage(context, intent)
        val category = decideCategory(srcPkg, dataUri = null)

        val result = ArrayList<FileItem>()
        for (uri in uris) {
            val mime = resolveMimeType(context, intent, uri)
            val item = copyToImportsDir(
                context = context,
                uri = uri,
                intentMimeType = mime,
                category = category
            )
            // Items that fail to copy are dropped without notice, so the result can be shorter
            // than the list of shared URIs.
            if (item != null) result.add(item)
        }
        return result
    }

    /** 从系统“打开方式”（VIEW）导入文件 */
    fun importFromViewIntent(context: Context, intent: Intent): List<FileItem> {
        // A VIEW intent without data imports nothing; here the data URI also feeds the authority
        // heuristics in both guessSourcePackage and decideCategory.
        val uri = intent.data ?: return emptyList()
        val srcPkg = guessSourcePackage(context, intent, dataUri = uri)
        val category = decideCategory(srcPkg, uri)

        val mime = resolveMimeType(context, intent, uri)
        val item = copyToImportsDir(
            context = context,
            uri = uri,
            intentMimeType = mime,
            category = category
        )
        return listOfNotNull(item)
    }

    /** 扫描 imports 目录，构造成 FileItem 列表 */
    fun listImported(context: Context): List<FileItem> {
        // getExternalFilesDir can return null when shared storage is unavailable, and then nothing
        // is listed.
        val root = importsRoot(context) ?: return emptyList()
        if (!root.exists()) return emptyList()

        val result = ArrayList<FileItem>()

        root.walkTopDown()
            .filter { it.isFile }
            .forEach { f ->
                val relPath = f.relativeTo(root).path.replace('\\', '/') // wechat/xxx.jpg
                // The category comes only from the first path segment that copyToImportsDir wrote;
                // for example wechat/a.jpg maps to WECHAT, while files under other/ or directly in
                // the root fall back to IMAGE.
                val category = when {
                    relPath.startsWith("wechat/") -> FileCategory.WECHAT
                    relPath.startsWith("qq/") -> FileCategory.QQ
                    relPath.startsWith("baidu/") -> FileCategory.BAIDU
                    else -> FileCategory.IMAGE
                }

                // The MIME type stays null because listing reads no file content; createdAtMs
                // depends on copyToImportsDir having set lastModified to the import time.
                result.add(
                    FileItem(
                        name = f.name,
                        uri = Uri.fromFile(f),
                        fullPath = f.absolutePath,
                        relativePath = "imports/$relPath",
                        sizeBytes = f.length(),
                        createdAtMs = f.lastModified(),
                        mimeType = null,
                        extension = f.extension.takeIf { it.isNotBlank() },
                        categoryHint = category,
                        sourceHint = SourceHint.IMPORTED
                    )
                )
            }

        return result
    }

    // -------------------- internals --------------------

    private fun extractUris(intent: Intent): List<Uri> {
        val action = intent.action ?: return emptyList()
        return when (action) {
            Intent.ACTION_SEND -> {
                // From API 33 the typed getParcelableExtra overload is used; older releases read a
                // Parcelable and keep it only if it is a Uri.
                val u = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
                }
                listOfNotNull(u)
            }

            Intent.ACTION_SEND_MULTIPLE -> {
                val list = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                }
                // Null entries in the extra list are removed, and a missing list becomes an empty
                // one.
                list?.filterNotNull().orEmpty()
            }

            else -> emptyList()
        }
    }

    private fun guessSourcePackage(context: Context, intent: Intent, dataUri: Uri? = null): String? {
        // 1) referrer（最拿手，但不一定有）
        val activity = context as? Activity
        // The activity referrer is tried first; EXTRA_REFERRER is read from the intent only when
        // the context is not an Activity or the activity referrer is null.
        val referrer: Uri? = activity?.referrer ?: run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(Intent.EXTRA_REFERRER, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(Intent.EXTRA_REFERRER) as? Uri
            }
        }
        if (referrer != null) {
            val host = referrer.host
            if (!host.isNullOrBlank()) return host
        }

        // 2) intent.package（部分场景可用）
        val intentPackage = intent.`package`
        // An explicit target package set on the intent is returned before the data URI is looked
        // at.
        if (intentPackage != null) return intentPackage

        // 3) data uri host（FileProvider 可能带进来，但不保证）
        val host = dataUri?.authority?.lowercase(Locale.ROOT)
        // The checks run in order, QQ before WeChat before Baidu; pan must be a whole
        // dot-separated label, so pan.example.com matches while japan.example does not.
        if (!host.isNullOrBlank()) {
            // 极简启发式：authority 里有包名字样就用
            if (host.contains("tencent.mobileqq")) return "com.tencent.mobileqq"
            if (host.contains("tencent.mm") || host.contains("micromsg")) return "com.tencent.mm"
            if (host.contains("baidu") || host.contains("netdisk") || host.split('.').contains("pan")) return "com.baidu.netdisk"
        }

        return null
    }

    private fun copyToImportsDir(
        context: Context,
        uri: Uri,
        intentMimeType: String?,
        category: FileCategory
    ): FileItem? {
        // Nothing is copied when the imports root is unavailable or when the URI is a file path
        // inside the app's own data directories.
        val root = importsRoot(context) ?: return null
        if (isInAppDataDir(context, uri)) return null

        val subDir = when (category) {
            FileCategory.WECHAT -> "wechat"
            FileCategory.QQ -> "qq"
            FileCategory.BAIDU -> "baidu"
            else -> "other"
        }

        // The result of mkdirs is ignored; if the folder cannot be created, the later
        // FileOutputStream throws and the catch returns null.
        val destDir = File(root, subDir).apply { mkdirs() }

        val resolver = context.contentResolver
        val displayName = queryDisplayName(resolver, uri)

        // A non-blank MIME type passed in wins over the resolver's answer; lowercasing makes both
        // the image/ prefix test and the MimeTypeMap lookup case-insensitive.
        val mime = (intentMimeType?.takeIf { it.isNotBlank() } ?: resolver.getType(uri))
            ?.lowercase(Locale.ROOT)

        // For images the display name is discarded: the target starts as img_<millis> with no
        // extension, and the rename after copying adds one.
        val isImage = (mime?.startsWith("image/") == true) || mime == "image/*"

        // 扩展名优先（displayName > mime）
        val guessedExt = resolveExtension(displayName, mime)

        // 目标文件名
        val baseName = if (isImage) {
            "img_" + System.currentTimeMillis()
        } else {
            // A blank display name becomes import_<millis>; a name with no dot, such as report
            // with MIME application/pdf, gets the guessed extension and becomes report.pdf.
            val dn = displayName?.trim().orEmpty().ifBlank { "import_${System.currentTimeMillis()}" }
            // 没有扩展名时补上推测的扩展名
            if ((!dn.contains('.') || dn.substringAfterLast('.', "").isBlank()) && !guessedExt.isNullOrBlank()) {
                "$dn.$guessedExt"
            } else {
                dn
            }
        }

        // Sanitizing runs before the uniqueness check so that the check sees the final name;
        // uniqueFile turns a.pdf into a(1).pdf when a.pdf already exists.
        var target = uniqueFile(destDir, sanitizeFileNameKeepExt(baseName))
        // One timestamp serves both lastModified and createdAtMs, so a later listImported reports
        // the same time.
        val importedAt = System.currentTimeMillis()

        var detectedExt: String? = null

        // The output file is only created once the input stream opens, so a null stream returns
        // null without leaving an empty file. A refused or broken stream returns null too, and
        // its partial copy is deleted, so the other shared files still import.
        try {
            resolver.openInputStream(uri)?.use { input ->
                FileOutputStream(target).use { output ->
                    // 读首块用于识别图片真实格式
                    val buf = ByteArray(16)
                    // A single read may return fewer than 16 bytes, or -1 on empty input; only the
                    // bytes actually read are sniffed and written.
                    val n = input.read(buf)
                    if (n > 0) {
                        if (isImage) detectedExt = detectImageExtFromHeader(buf, n)
                        output.write(buf, 0, n)
                    }

                    input.copyTo(output)
                }
            } ?: return null
        } catch (e: Exception) {
            target.delete()
            return null
        }

        // 图片：优先用文件头识别出的扩展名改名
        val finalExt = if (isImage) {
            (detectedExt ?: guessedExt)
        } else {
            guessedExt
        }

        // For images the name has no extension yet, so it gets the detected or guessed one:
        // img_123 whose bytes start with the PNG signature becomes img_123.png. If renameTo fails,
        // the file keeps its old name while the FileItem still reports finalExt.
        if (isImage && !finalExt.isNullOrBlank()) {
            val curExt = target.extension.lowercase(Locale.ROOT).takeIf { it.isNotBlank() }
            val wanted = finalExt.lowercase(Locale.ROOT)
            if (curExt != wanted) {
                // uniqueFile is consulted again because the name with the extension may already be
                // taken.
                val renamed = uniqueFile(destDir, target.nameWithoutExtension + "." + finalExt)
                if (target.renameTo(renamed)) target = renamed
            }
        }

        target.setLastModified(importedAt)

        // The relative path uses the same imports/<subDir>/ layout that listImported reconstructs.
        val relPath = "imports/$subDir/${target.name}"
        return FileItem(
            name = target.name,
            uri = Uri.fromFile(target),
            fullPath = target.absolutePath,
            relativePath = relPath,
            sizeBytes = target.length(),
            createdAtMs = importedAt,
            mimeType = mime,
            extension = finalExt,
            categoryHint = category,
            sourceHint = SourceHint.IMPORTED
        )
    }

    private fun isInAppDataDir(context: Context, uri: Uri): Boolean {
        // Only file URIs are checked, and content URIs always pass; a file URI with no path, or
        // one whose canonical path cannot be resolved, is treated as inside and rejected.
        if (!ContentResolver.SCHEME_FILE.equals(uri.scheme, ignoreCase = true)) return false
        val path = uri.path ?: return true
        return try {
            // Canonical paths resolve .. segments and symbolic links, so a path such as files/../x
            // is compared in its real form.
            val target = File(path).canonicalPath
            val dirs = mutableListOf(File(context.applicationInfo.dataDir))
            // From API 24 the device-protected storage data directory is checked as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dirs.add(context.createDeviceProtectedStorageContext().dataDir)
            }
            dirs.any { dir ->
                val base = dir.canonicalPath
                // The separator suffix stops a sibling directory such as /data/data/pkgX from
                // matching the base /data/data/pkg.
                target == base || target.startsWith(base + File.separator)
            }
        } catch (_: Exception) {
            true
        }
    }

    private fun importsRoot(context: Context): File? {
        // app 私有目录：/Android/data/<pkg>/files/imports
        return context.getExternalFilesDir("imports")
    }

    private fun queryDisplayName(resolver: ContentResolver, uri: Uri): String? {
        var c: Cursor? = null
        return try {
            c = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            // Only the first row's DISPLAY_NAME is read; any failure, including a provider
            // refusing the query, yields null.
            if (c != null && c.moveToFirst()) c.getString(0) else null
        } catch (_: Throwable) {
            null
        } finally {
            c?.close()
        }
    }

    private fun sanitizeFileNameKeepExt(name: String): String {
        // 去掉常见非法字符，保留扩展名
        val cleaned = name.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        // 避免极长文件名
        val ext = cleaned.substringAfterLast('.', "")
        // For a.b.c the extension is c and the base is a.b; for a name without a dot the base is
        // the whole name and no extension is kept.
        val base = cleaned.substringBeforeLast('.', cleaned)
        val safeBase = base.take(160)
        // The base is cut to 160 characters and the extension to 20, so a 300-character name
        // ending in .pdf keeps its first 160 base characters plus .pdf.
        return if (ext.isBlank() || base == cleaned) safeBase else "$safeBase.${ext.take(20)}"
    }

    private fun resolveExtension(displayName: String?, mime: String?): String? {
        // Text after the display name's last dot wins over the MIME mapping: photo.JPEG gives jpg
        // whatever the MIME type says, while a name without a dot falls through to MimeTypeMap.
        val dn = displayName?.substringAfterLast('.', "")?.trim()?.lowercase(Locale.ROOT)
        if (!dn.isNullOrBlank()) return normalizeExt(dn)

        // MimeTypeMap returns null for unknown or null types, so the result may be null.
        val fromMime = MimeTypeMap.getSingleton()
            .getExtensionFromMimeType(mime?.lowercase(Locale.ROOT))
        return fromMime?.let { normalizeExt(it) }
    }

    private fun normalizeExt(ext: String): String {
        // jpeg is the only extension rewritten, to jpg, which is also what header detection
        // returns for JPEG.
        return when (ext.lowercase(Locale.ROOT)) {
            "jpeg" -> "jpg"
            else -> ext.lowercase(Locale.ROOT)
        }
    }

    private fun detectImageExtFromHeader(header: ByteArray, n: Int): String? {
        // Fewer than 8 bytes returns null even when they match the JPEG signature, so such images
        // use the guessed extension.
        if (n < 8) return null

        // PNG
        if (n >= 8 &&
            header[0] == 0x89.toByte() &&
            header[1] == 0x50.toByte() && // P
            header[2] == 0x4E.toByte() && // N
            header[3] == 0x47.toByte() && // G
            header[4] == 0x0D.toByte() &&
            header[5] == 0x0A.toByte() &&
            header[6] == 0x1A.toByte() &&
            header[7] == 0x0A.toByte()
        ) return "png"

        // JPEG (FF D8 FF)
        if (n >= 3 &&
            header[0] == 0xFF.toByte() &&
            header[1] == 0xD8.toByte() &&
            header[2] == 0xFF.toByte()
        ) return "jpg"

        // Any other format yields null, and the caller falls back to the guessed extension.
        return null
    }

    private fun uniqueFile(dir: File, name: String): File {
        // Splitting at the last dot puts the counter before the extension, so x.tar.gz becomes
        // x.tar(1).gz.
        val base = name.substringBeforeLast('.', name)
        val ext = name.substringAfterLast('.', "")
        var i = 0
        // The loop returns the first candidate name that does not exist yet.
        while (true) {
            val candidate = if (i == 0) {
                File(dir, name)
            } else {
                if (ext.isBlank()) File(dir, "$base($i)") else File(dir, "$base($i).$ext")
            }
            if (!candidate.exists()) return candidate
            i++
        }
    }

    private fun resolveMimeType(context: Context, intent: Intent, uri: Uri): String? {
        // 1) Intent.type 有时更靠谱
        intent.type?.takeIf { it.isNotBlank() }?.let { return it }
        // 2) ContentResolver
        return try {
            // A blank intent type is ignored; resolver errors such as a revoked permission give
            // null instead of failing the import.
            context.contentResolver.getType(uri)?.takeIf { it.isNotBlank() }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * An exact package match is tried first, then the same authority substrings that
     * guessSourcePackage uses. Anything unmatched, including a null package and a null URI,
     * becomes IMAGE, which copyToImportsDir stores under other/.
     */
    private fun decideCategory(srcPkg: String?, dataUri: Uri?): FileCategory {
        val pkg = srcPkg?.lowercase(Locale.ROOT)
        if (pkg != null) {
            if (wechatPackages.contains(pkg)) return FileCategory.WECHAT
            if (qqPackages.contains(pkg)) return FileCategory.QQ
            if (baiduPackages.contains(pkg)) return FileCategory.BAIDU
        }

        // dataUri authority 启发式（兜底）
        val host = dataUri?.authority?.lowercase(Locale.ROOT).orEmpty()
        return when {
            host.contains("tencent.mobileqq") -> FileCategory.QQ
            host.contains("tencent.mm") || host.contains("micromsg") -> FileCategory.WECHAT
            host.contains("baidu") || host.contains("netdisk") || host.split('.').contains("pan") -> FileCategory.BAIDU
            else -> FileCategory.IMAGE
        }
    }

    /**
     * Returns the trimmed display name without its last extension, so notes.txt gives notes; blank
     * input, or a name such as .txt, falls back to import_<millis>.
     */
    private fun baseNameFromDisplayName(displayName: String?): String {
        val dn = displayName?.trim().orEmpty().ifBlank { "import_${System.currentTimeMillis()}" }
        // 如果带扩展名，去掉扩展
        val name = dn.substringBeforeLast('.', dn)
        return name.trim().ifBlank { "import_${System.currentTimeMillis()}" }
    }
}
