/*
 * Keeps a greenDAO table of file records in step with the compress and unzip output folders, and
 * answers the list queries built on those folders. init opens the database once, and every public
 * method calls ensureInit first, which throws until init has run. syncDirectory walks a root
 * folder, deletes rows whose paths no longer exist and rewrites a row for each file, keeping any
 * stored password. The group and detail queries read the file system directly; only
 * queryTopLevelGroups uses the table, to look up passwords, and RecordMapper turns each file into
 * a filtered list item.
 */
package com.jk.fastzip.app.db

import android.content.Context
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.bean.FileType
import com.jk.fastzip.app.bean.RecordGroupItem
import com.jk.fastzip.app.db.dao.DaoMaster
import com.jk.fastzip.app.db.dao.RecordEntityDao
import com.jk.fastzip.app.db.entity.RecordEntity
import com.jk.fastzip.app.utils.FilePathManager
import org.greenrobot.greendao.database.Database
import java.io.File
import java.util.Calendar
import java.util.Locale

object RecordRepository {
    enum class RecordType(val value: String) {
        COMPRESS("compress"),
        UNZIP("unzip")
    }

    enum class MediaFilter(val value: String) {
        ALL("all"),
        ZIP("zip"),
        IMAGE("image"),
        VIDEO("video"),
        AUDIO("audio"),
        OTHER("other")
    }

    /**
     * Folders directly under the compress root with these names are replaced by their children in
     * resolveTopLevelEntries, so pack contents show as top-level entries.
     */
    private val COMPRESS_MEDIA_DIR_NAMES = setOf("imagePack", "videoPack", "voicePack")

    private lateinit var database: Database

    private lateinit var daoMaster: DaoMaster

    private var initialized = false

    /**
     * Each access opens a new session, so separate calls in one method do not share a session.
     */
    private val dao: RecordEntityDao
        get() = daoMaster.newSession().recordEntityDao

    fun init(context: Context) {
        // Later calls return at once, so the database opened by the first call is kept.
        if (initialized) return
        database = RecordDbOpenHelper(context, "record-info.db").writableDb
        daoMaster = DaoMaster(database)
        initialized = true
    }

    fun syncAll() {
        ensureInit()
        syncDirectory(RecordType.COMPRESS)
        syncDirectory(RecordType.UNZIP)
    }

    fun syncDirectory(recordType: RecordType) {
        ensureInit()
        val root = File(resolveRootPath(recordType))
        // A missing root means no files of this type remain, so every row of that type is removed
        // instead of walking.
        if (!root.exists()) {
            deleteByRecordType(recordType)
            return
        }

        val currentFiles = root.walkTopDown()
            .filter { it.isFile }
            .toList()
        val currentPaths = currentFiles.map { it.absolutePath }.toSet()
        val existingEntities = dao.queryBuilder()
            .where(RecordEntityDao.Properties.RecordType.eq(recordType.value))
            .list()
        // Rows with a null path are keyed by the empty string. This map is used only to carry
        // passwords into the rewritten rows.
        val existingMap = existingEntities.associateBy { it.filePath ?: "" }
        val staleEntities = existingEntities.filter { it.filePath !in currentPaths }

        if (staleEntities.isNotEmpty()) {
            dao.deleteInTx(staleEntities)
        }

        // Every current file is rewritten, not only new ones. A file whose absolute path already
        // had a row keeps that row's password, and a new file gets an empty one.
        val freshEntities = currentFiles.map { file ->
            RecordMapper.fileToEntity(
                file = file,
                recordType = recordType,
                password = existingMap[file.absolutePath]?.password.orEmpty()
            )
        }
        if (freshEntities.isNotEmpty()) {
            dao.insertOrReplaceInTx(freshEntities)
        }
    }

    fun saveRecord(file: File, recordType: RecordType, password: String = "") {
        ensureInit()
        // Missing paths and directories are ignored without error.
        if (!file.exists() || !file.isFile) return
        dao.insertOrReplace(RecordMapper.fileToEntity(file, recordType, password))
    }

    fun saveRecords(files: Collection<File>, recordType: RecordType, password: String = "") {
        ensureInit()
        val entities = files
            .filter { it.exists() && it.isFile }
            .map { file -> RecordMapper.fileToEntity(file, recordType, password) }
        if (entities.isNotEmpty()) {
            dao.insertOrReplaceInTx(entities)
        }
    }

    fun queryRecentRecords(days: Int = 5): List<RecordEntity> {
        ensureInit()
        // The cutoff is midnight, days minus one days back. For example, days = 5 on the 10th
        // gives the 6th at 00:00, so today plus four earlier calendar days. days = 1 gives today's
        // midnight.
        val calendar = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -(days - 1))
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Rows whose media type is not one of these four values are left out, however recent they
        // are.
        return dao.queryBuilder()
            .where(
                RecordEntityDao.Properties.UpdatedAt.ge(calendar.timeInMillis),
                RecordEntityDao.Properties.MediaType.`in`(
                    MediaFilter.IMAGE.value,
                    MediaFilter.VIDEO.value,
                    MediaFilter.AUDIO.value,
                    MediaFilter.ZIP.value
                )
            )
            .orderDesc(RecordEntityDao.Properties.UpdatedAt)
            .list()
    }

    fun queryTopLevelGroups(recordType: RecordType, mediaFilter: MediaFilter): List<RecordGroupItem> {
        ensureInit()
        val root = File(resolveRootPath(recordType))
        if (!root.exists()) return emptyList()

        // Maps each stored absolute path to its password, with null passwords read as empty. If
        // two rows share a path, the later one wins.
        val passwordMap = dao.queryBuilder()
            .where(RecordEntityDao.Properties.RecordType.eq(recordType.value))
            .list()
            .associate { (it.filePath ?: "") to (it.password ?: "") }

        return resolveTopLevelEntries(root, recordType)
            .mapNotNull { file ->
                RecordMapper.fileToGroupItem(
                    file = file,
                    root = root,
                    mediaFilter = mediaFilter,
                    passwordByPath = passwordMap
                )
            }
            .filter { item ->
                when (mediaFilter) {
                    // ZIP keeps every non-directory item whatever its type. The other media
                    // filters require an exact currentType match, and ALL keeps everything
                    // RecordMapper did not drop.
                    MediaFilter.ALL -> true
                    MediaFilter.ZIP -> !item.isDirectory
                    MediaFilter.IMAGE -> item.currentType == FileType.IMAGE
                    MediaFilter.VIDEO -> item.currentType == FileType.VIDEO
                    MediaFilter.AUDIO -> item.currentType == FileType.AUDIO
                    MediaFilter.OTHER -> item.currentType == FileType.OTHER
                }
            }
            .sortedByDescending { it.updatedAtMs }
    }

    fun queryRecordDetailItems(
        recordType: RecordType,
        mediaFilter: MediaFilter,
        targetPath: String
    ): List<FileItem> {
        ensureInit()
        val target = File(targetPath)
        if (!target.exists()) return emptyList()

        // A directory target lists only its direct children, with no recursion. A file target
        // gives at most one item, or none if RecordMapper rejects it.
        val result = if (target.isDirectory) {
            queryDirectChildren(target, mediaFilter)
        } else {
            listOfNotNull(RecordMapper.fileToItemOrNull(target, mediaFilter))
        }

        // Items with no creation time count as 0 and sort last. Ties put directories first, then
        // order by name ignoring case.
        return result.sortedWith(
            compareByDescending<FileItem> { it.createdAtMs ?: 0L }
                .thenByDescending { it.isDirectory }
                .thenBy { it.name.lowercase(Locale.getDefault()) }
        )
    }

    private fun deleteByRecordType(recordType: RecordType) {
        val entities = dao.queryBuilder()
            .where(RecordEntityDao.Properties.RecordType.eq(recordType.value))
            .list()
        if (entities.isNotEmpty()) {
            dao.deleteInTx(entities)
        }
    }

    private fun resolveRootPath(recordType: RecordType): String {
        return when (recordType) {
            RecordType.COMPRESS -> FilePathManager.getZipPath()
            RecordType.UNZIP -> FilePathManager.getUnZipPath()
        }
    }

    /**
     * For the unzip root, direct children are returned in listFiles order without sorting or
     * flattening.
     */
    private fun resolveTopLevelEntries(root: File, recordType: RecordType): List<File> {
        if (recordType != RecordType.COMPRESS) {
            return root.listFiles()?.toList().orEmpty()
        }

        // Media pack folders are flattened so their contents appear as top-level entries
        val expanded = ArrayList<File>()
        root.listFiles()
            ?.sortedBy { it.name.lowercase(Locale.getDefault()) }
            ?.forEach { child ->
                if (child.isDirectory && child.name in COMPRESS_MEDIA_DIR_NAMES) {
                    child.listFiles()
                        ?.sortedBy { it.name.lowercase(Locale.getDefault()) }
                        ?.let(expanded::addAll)
                } else {
                    expanded.add(child)
                }
            }
        // Drops repeats of the same absolute path and keeps the first one.
        return expanded.distinctBy { it.absolutePath }
    }

    private fun ensureInit() {
        // Throws IllegalStateException when any public method runs before init.
        check(initialized) { "RecordRepository is not initialized." }
    }

    private fun queryDirectChildren(directory: File, mediaFilter: MediaFilter): List<FileItem> {
        // listFiles returns null when the path cannot be listed, which gives an empty result here.
        val children = directory.listFiles() ?: return emptyList()
        return children.mapNotNull { child ->
            if (child.isDirectory) {
                RecordMapper.directoryToItemOrNull(child, mediaFilter, directory.absolutePath)
            } else {
                // File items get the parent directory's absolute path as relativePath, the same
                // path that directoryToItemOrNull receives for subfolders.
                RecordMapper.fileToItemOrNull(child, mediaFilter)?.copy(
                    relativePath = directory.absolutePath
                )
            }
        }
    }
}
