/*
 * Maps RecordEntity objects to rows of record_info for greenDAO. It creates and drops the table,
 * binds the twelve fields to statement parameters 1 to 12 for inserts and updates, reads rows back
 * by column offset, and writes the new row ID into the entity after an insert. Properties,
 * createTable, both bindValues methods and both readEntity methods share one column order, so a
 * column that is added or moved must change in all of them together.
 */
package com.jk.fastzip.app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.jk.fastzip.app.db.entity.RecordEntity;

/**
 * DAO for table "record_info", in the form greenDAO generates for RecordEntity.
 */
public class RecordEntityDao extends AbstractDao<RecordEntity, Long> {

    /**
     * Must match the name used in createTable, in dropTable and in the entity's nameInDb.
     */
    public static final String TABLENAME = "record_info";

    /**
     * Properties of entity RecordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in a row and in readEntity's offsets. Only Id is
         * the primary key, and it is stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property ParentPath = new Property(3, String.class, "parentPath", false, "PARENT_PATH");
        public final static Property RecordType = new Property(4, String.class, "recordType", false, "RECORD_TYPE");
        public final static Property MediaType = new Property(5, String.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property Extension = new Property(6, String.class, "extension", false, "EXTENSION");
        /**
         * The long and boolean properties are primitives, so their columns are NOT NULL and they
         * are bound without null checks.
         */
        public final static Property SizeBytes = new Property(7, long.class, "sizeBytes", false, "SIZE_BYTES");
        public final static Property CreatedAt = new Property(8, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(9, long.class, "updatedAt", false, "UPDATED_AT");
        /**
         * Stored as INTEGER 1 or 0, since SQLite has no boolean type.
         */
        public final static Property IsDirectory = new Property(10, boolean.class, "isDirectory", false, "IS_DIRECTORY");
        public final static Property Password = new Property(11, String.class, "password", false, "PASSWORD");
    }


    public RecordEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists lets createTable run without error on a database that may already hold the
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the IDs of deleted rows. UNIQUE on FILE_PATH
        // rejects a second row with the same path, except through an insert-or-replace, which
        // deletes the old row first. SQLite still allows several rows whose path is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"record_info\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"FILE_PATH\" TEXT UNIQUE ," + // 2: filePath
                "\"PARENT_PATH\" TEXT," + // 3: parentPath
                "\"RECORD_TYPE\" TEXT," + // 4: recordType
                "\"MEDIA_TYPE\" TEXT," + // 5: mediaType
                "\"EXTENSION\" TEXT," + // 6: extension
                "\"SIZE_BYTES\" INTEGER NOT NULL ," + // 7: sizeBytes
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 8: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL ," + // 9: updatedAt
                "\"IS_DIRECTORY\" INTEGER NOT NULL ," + // 10: isDirectory
                "\"PASSWORD\" TEXT);"); // 11: password
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"record_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordEntity entity) {
        // The statement is reused, and a null field skips its bind. Without this clear, that
        // parameter would keep the previous entity's value instead of reading as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next row ID.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        String parentPath = entity.getParentPath();
        if (parentPath != null) {
            stmt.bindString(4, parentPath);
        }

        String recordType = entity.getRecordType();
        if (recordType != null) {
            stmt.bindString(5, recordType);
        }

        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(6, mediaType);
        }

        String extension = entity.getExtension();
        if (extension != null) {
            stmt.bindString(7, extension);
        }
        stmt.bindLong(8, entity.getSizeBytes());
        stmt.bindLong(9, entity.getCreatedAt());
        stmt.bindLong(10, entity.getUpdatedAt());
        // true becomes 1 and false becomes 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(11, entity.getIsDirectory() ? 1L: 0L);

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(12, password);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordEntity entity) {
        // Makes the same bindings as the DatabaseStatement version above, for a plain
        // SQLiteStatement. The two must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }

        String parentPath = entity.getParentPath();
        if (parentPath != null) {
            stmt.bindString(4, parentPath);
        }

        String recordType = entity.getRecordType();
        if (recordType != null) {
            stmt.bindString(5, recordType);
        }

        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(6, mediaType);
        }

        String extension = entity.getExtension();
        if (extension != null) {
            stmt.bindString(7, extension);
        }
        stmt.bindLong(8, entity.getSizeBytes());
        stmt.bindLong(9, entity.getCreatedAt());
        stmt.bindLong(10, entity.getUpdatedAt());
        stmt.bindLong(11, entity.getIsDirectory() ? 1L: 0L);

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(12, password);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so column i sits at
        // offset + i.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RecordEntity readEntity(Cursor cursor, int offset) {
        // The id is checked with isNull so that a NULL key reads as null rather than 0. The
        // primitive columns are NOT NULL and are read directly.
        RecordEntity entity = new RecordEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // parentPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // recordType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mediaType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // extension
            cursor.getLong(offset + 7), // sizeBytes
            cursor.getLong(offset + 8), // createdAt
            cursor.getLong(offset + 9), // updatedAt
            cursor.getShort(offset + 10) != 0, // isDirectory
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // password
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecordEntity entity, int offset) {
        // Fills an existing entity in place, with the same column mapping as the constructor
        // version above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRecordType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMediaType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtension(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSizeBytes(cursor.getLong(offset + 7));
        entity.setCreatedAt(cursor.getLong(offset + 8));
        entity.setUpdatedAt(cursor.getLong(offset + 9));
        // Any non-zero value reads as true, so a row holding 2 still marks a directory.
        entity.setIsDirectory(cursor.getShort(offset + 10) != 0);
        entity.setPassword(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(RecordEntity entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, rowId is the value SQLite stored in _id. The entity
        // keeps it so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RecordEntity entity) {
        // A null entity has no key and yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecordEntity entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update statements for this entity.
        return true;
    }

}
