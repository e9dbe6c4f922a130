/*
 * Maps MessageStatus objects, each an id and a user email, to the MESSAGE_STATUS table. The id is
 * an INTEGER PRIMARY KEY alias of the rowid, so inserting with a null id lets SQLite choose it,
 * and updateKeyAfterInsert writes it back into the object. findByUserEmail returns every row whose
 * USER_EMAIL equals the argument, using a query that is built once and then copied for each
 * thread.
 */
package com.daltetia.sdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.daltetia.sdk.dao.model.MessageStatus;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table MESSAGE_STATUS.
 */
public class MessageStatusDao extends AbstractDao<MessageStatus, Long> {

    public static final String TABLENAME = "MESSAGE_STATUS";

    /**
     * Properties of entity MessageStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property User_email = new Property(1, String.class, "user_email", false, "USER_EMAIL");
    }

    /**
     * Built lazily under this DAO's monitor on the first findByUserEmail call, then reused.
     */
    private Query<MessageStatus> userEmailQuery;

    public MessageStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_STATUS\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_EMAIL\" TEXT);"); // 1: user_email
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_STATUS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageStatus entity) {
        // Clears values left from a previous entity on a reused statement, so a null email binds
        // as NULL.
        stmt.clearBindings();

        // Bound at parameter 1 because ID has ordinal 0; the email, at ordinal 1, goes to
        // parameter 2.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String user_email = entity.getUser_email();
        if (user_email != null) {
            stmt.bindString(2, user_email);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageStatus readEntity(Cursor cursor, int offset) {
        MessageStatus entity = new MessageStatus( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // user_email
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageStatus entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_email(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(MessageStatus entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so after the insert the object and the
        // row share the same key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageStatus entity) {
        // A null entity gives a null key instead of throwing.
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

    /** Lists the message statuses of the user with the given email. */
    public List<MessageStatus> findByUserEmail(String user_email) {
        synchronized (this) {
            if (userEmailQuery == null) {
                QueryBuilder<MessageStatus> queryBuilder = queryBuilder();
                // eq(null) only creates parameter slot 0; each call fills it with the requested
                // email.
                queryBuilder.where(Properties.User_email.eq(null));
                userEmailQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy, so concurrent callers asking for different emails do
        // not overwrite each other's parameter.
        Query<MessageStatus> query = userEmailQuery.forCurrentThread();
        query.setParameter(0, user_email);
        return query.list();
    }
}
