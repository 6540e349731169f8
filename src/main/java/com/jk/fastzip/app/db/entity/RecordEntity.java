/*
 * Holds one record_info row as a greenDAO entity, with plain fields, getters and setters.
 * RecordEntityDao.readEntity calls the full constructor in column order, while the empty
 * constructor builds a record to fill before insert. The annotations describe the table that
 * createTable builds.
 */
package com.jk.fastzip.app.db.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * One file of the app's compress or unzip folders, stored in "record_info". A file path appears
 * once: inserting a record for a stored path replaces the old row.
 */
@Entity(nameInDb = "record_info")
public class RecordEntity {

    /**
     * Null on an unsaved record made with the empty constructor. The DAO sets it from the new row
     * ID after insert.
     */
    @Id(autoincrement = true)
    private Long id;

    private String fileName;

    /**
     * Maps to FILE_PATH TEXT UNIQUE, so no two rows can share a non-null path.
     */
    @Unique
    private String filePath;

    private String parentPath;

    private String recordType;

    private String mediaType;

    private String extension;

    /**
     * Primitive, so it is never null and is stored in a NOT NULL column. A size never set reads 0.
     */
    private long sizeBytes;

    private long createdAt;

    private long updatedAt;

    /**
     * The DAO saves this as 1 or 0 and reads back any non-zero value as true.
     */
    private boolean isDirectory;

    /**
     * May be null. The DAO binds it only when set, so otherwise the PASSWORD column stays NULL.
     */
    private String password;

    /**
     * Parameter order matches the column order, and readEntity passes its values by position.
     * Reordering parameters of the same type would silently swap their values.
     */
    public RecordEntity(Long id, String fileName, String filePath, String parentPath,
            String recordType, String mediaType, String extension, long sizeBytes, long createdAt,
            long updatedAt, boolean isDirectory, String password) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.parentPath = parentPath;
        this.recordType = recordType;
        this.mediaType = mediaType;
        this.extension = extension;
        this.sizeBytes = sizeBytes;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.isDirectory = isDirectory;
        this.password = password;
    }

    /**
     * Leaves id and the strings null, and every primitive at 0 or false.
     */
    public RecordEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getParentPath() {
        return this.parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getRecordType() {
        return this.recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getMediaType() {
        return this.mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getSizeBytes() {
        return this.sizeBytes;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Named getIsDirectory rather than isDirectory; the DAO calls it by this name.
     */
    public boolean getIsDirectory() {
        return this.isDirectory;
    }

    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
