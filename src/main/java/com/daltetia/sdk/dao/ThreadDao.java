/*
 * Maps Thread entities (the model class imported above, not java.lang.Thread) to the THREAD table.
 * The id is the second column (ordinal 1), so readKey reads offset + 1 and bindValues binds the id
 * at parameter 2. A null id on insert lets SQLite assign a rowid, which updateKeyAfterInsert
 * copies back, and attachEntity gives each attached Thread the session.
 */
package com.daltetia.sdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.daltetia.sdk.dao.model.Thread;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table THREAD.
 */
public class ThreadDao extends AbstractDao<Thread, Long> {

    public static final String TABLENAME = "THREAD";

    /**
     * Properties of entity Thread.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Title = new Property(0, String.class, "title", false, "TITLE");
        public final static Property Id = new Property(1, Long.class, "id", true, "ID");
        public final static Property Creator_email = new Property(2, String.class, "creator_email", false, "CREATOR_EMAIL");
        /**
         * Stored as a plain, nullable integer column with no constraint declared on it in
         * createTable.
         */
        public final static Property Last_message_id = new Property(3, Long.class, "last_message_id", false, "LAST_MESSAGE_ID");
    }

    /**
     * Kept for attachEntity, which passes it to each Thread.
     */
    private DaoSession daoSession;

    public ThreadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must stay title, id, creator email, last message id, to match the
        // ordinals used by every read and bind below.
        db.execSQL("CREATE TABLE " + constraint + "\"THREAD\" (" +
                "\"TITLE\" TEXT," + // 0: title
                "\"ID\" INTEGER PRIMARY KEY ," + // 1: id
                "\"CREATOR_EMAIL\" TEXT," + // 2: creator_email
                "\"LAST_MESSAGE_ID\" INTEGER);"); // 3: last_message_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THREAD\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Thread entity) {
        // Clearing ensures that a null field leaves its parameter as NULL rather than a value
        // bound for an earlier entity.
        stmt.clearBindings();

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String creator_email = entity.getCreator_email();
        if (creator_email != null) {
            stmt.bindString(3, creator_email);
        }

        Long last_message_id = entity.getLast_message_id();
        if (last_message_id != null) {
            stmt.bindLong(4, last_message_id);
        }
    }

    @Override
    protected void attachEntity(Thread entity) {
        super.attachEntity(entity);
        // Runs after the base attach step, so each Thread loaded or inserted here carries a
        // reference to this session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // For a row whose columns start at offset 2 in a joined cursor, the key comes from cursor
        // column 3.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    public Thread readEntity(Cursor cursor, int offset) {
        Thread entity = new Thread( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // title
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // creator_email
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // last_message_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Thread entity, int offset) {
        entity.setTitle(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreator_email(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLast_message_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(Thread entity, long rowId) {
        // The rowid SQLite assigned becomes the entity's id, keeping the object's key equal to its
        // row's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Thread entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
