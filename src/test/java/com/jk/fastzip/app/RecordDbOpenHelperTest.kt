/*
 * Checks that opening a version-1 database through RecordDbOpenHelper adds PASSWORD to record_info
 * while keeping the row already in it. It also checks that running the upgrade a second time
 * changes neither the columns nor the rows. The old table is built by hand with plain
 * SQLiteDatabase before the helper ever opens the file.
 */
package com.jk.fastzip.app

import android.database.sqlite.SQLiteDatabase
import com.jk.fastzip.app.db.RecordDbOpenHelper
import com.jk.fastzip.app.db.dao.DaoMaster
import org.greenrobot.greendao.database.Database
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RecordDbOpenHelperTest {
    @Test
    fun upgradesVersionOneAndAgainChangesNothing() {
        val app = RuntimeEnvironment.getApplication()
        val path = app.getDatabasePath("v1.db").apply { parentFile!!.mkdirs() }
        // record_info as version 1 had it: without PASSWORD.
        SQLiteDatabase.openOrCreateDatabase(path, null).use { db ->
            db.execSQL(
                "CREATE TABLE \"record_info\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"FILE_NAME\" TEXT," +
                    "\"FILE_PATH\" TEXT UNIQUE ,\"PARENT_PATH\" TEXT,\"RECORD_TYPE\" TEXT,\"MEDIA_TYPE\" TEXT," +
                    "\"EXTENSION\" TEXT,\"SIZE_BYTES\" INTEGER NOT NULL ,\"CREATED_AT\" INTEGER NOT NULL ," +
                    "\"UPDATED_AT\" INTEGER NOT NULL ,\"IS_DIRECTORY\" INTEGER NOT NULL );"
            )
            db.execSQL(
                "INSERT INTO record_info (FILE_NAME, FILE_PATH, RECORD_TYPE, SIZE_BYTES, CREATED_AT, UPDATED_AT, " +
                    "IS_DIRECTORY) VALUES (?, ?, ?, ?, ?, ?, ?)",
                arrayOf("a.zip", "/x/a.zip", "compress", 3, 1, 1, 0)
            )
            // This sets the file's user_version, which the helper reads to decide that an upgrade
            // from 1 is due.
            db.version = 1
        }

        val helper = RecordDbOpenHelper(app, "v1.db")
        // Opening writableDb runs the upgrade; the new column is expected last, and the old row
        // reads back with a null password.
        val db = helper.writableDb
        val upgraded = columns(db)
        assertEquals("PASSWORD", upgraded.last())
        val kept = DaoMaster(db).newSession().recordEntityDao.loadAll().single()
        assertEquals("/x/a.zip", kept.filePath)
        assertNull(kept.password)

        // Run again on the already upgraded file, the upgrade has to tolerate the existing
        // PASSWORD column and keep the single row.
        helper.onUpgrade(db, 1, DaoMaster.SCHEMA_VERSION)
        assertEquals(upgraded, columns(db))
        assertEquals(1, DaoMaster(db).newSession().recordEntityDao.count())
    }

    private fun columns(db: Database): List<String> =
        db.rawQuery("PRAGMA table_info(record_info)", null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndexOrThrow("name")) else null }
                .toList()
        }
}
