package com.jk.fastzip.app.db

import android.content.Context
import android.database.Cursor
import com.jk.fastzip.app.db.dao.DaoMaster
import com.jk.fastzip.app.db.dao.RecordEntityDao
import org.greenrobot.greendao.database.Database

/**
 * Database open helper that upgrades older local schemas by adding the password column.
 */
class RecordDbOpenHelper(
    context: Context,
    name: String
) : DaoMaster.OpenHelper(context, name) {
    /**
     * Only the step from versions below 2 is handled; any other old version leaves the schema as
     * it is.
     */
    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            addTextColumnIfMissing(db, RecordEntityDao.TABLENAME, "PASSWORD")
        }
    }

    private fun addTextColumnIfMissing(db: Database, tableName: String, columnName: String) {
        // The existence check keeps the upgrade repeatable, because SQLite rejects ADD COLUMN for
        // a name that already exists.
        if (hasColumn(db, tableName, columnName)) {
            return
        }
        db.execSQL("ALTER TABLE \"$tableName\" ADD COLUMN \"$columnName\" TEXT")
    }

    private fun hasColumn(db: Database, tableName: String, columnName: String): Boolean {
        // table_info returns one row per column, and the column's name is in its "name" field; the
        // cursor is closed when the block ends, even on an early return.
        db.rawQuery("PRAGMA table_info(\"$tableName\")", emptyArray()).use { cursor: Cursor ->
            val nameIndex = cursor.getColumnIndex("name")
            while (cursor.moveToNext()) {
                // If the "name" field is not found (index -1), no row matches and the method
                // reports the column as missing.
                if (nameIndex >= 0 && columnName.equals(cursor.getString(nameIndex), ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }
}
