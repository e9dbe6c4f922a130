/*
 * Maps Message objects to the MESSAGE table, where the integer ID is the fourth column (ordinal 3)
 * rather than the first. So readKey reads offset + 3, and bindValues binds the id at parameter 4.
 * Leaving the id null on insert lets SQLite assign one, which updateKeyAfterInsert copies back
 * into the entity. Each Message attached here receives the session, and findByThreadId lists the
 * messages whose THREAD_ID equals a given value, using one lazily built query shared across
 * threads.
 */
package com.daltetia.sdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.daltetia.sdk.dao.model.Message;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table MESSAGE.
 */
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Body = new Property(0, String.class, "body", false, "BODY");
        public final static Property Date = new Property(1, java.util.Date.class, "date", false, "DATE");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Id = new Property(3, Long.class, "id", true, "ID");
        public final static Property User_email = new Property(4, String.class, "user_email", false, "USER_EMAIL");
        public final static Property Thread_id = new Property(5, Long.class, "thread_id", false, "THREAD_ID");
    }

    /**
     * Kept so that attachEntity can hand the session to each Message.
     */
    private DaoSession daoSession;

    /**
     * Built on the first findByThreadId call and reused after that; guarded by this DAO's monitor.
     */
    private Query<Message> threadIdQuery;

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is declared INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so a NULL
        // id on insert gets a fresh rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" +
                "\"BODY\" TEXT," + // 0: body
                "\"DATE\" INTEGER," + // 1: date
                "\"TYPE\" TEXT," + // 2: type
                "\"ID\" INTEGER PRIMARY KEY ," + // 3: id
                "\"USER_EMAIL\" TEXT," + // 4: user_email
                "\"THREAD_ID\" INTEGER);"); // 5: thread_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // Clearing first keeps a field that is null now from inheriting a value bound for an
        // earlier entity on the same statement.
        stmt.clearBindings();

        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(1, body);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        // A null id is left unbound, that is NULL, which is how a new Message gets its rowid
        // assigned by SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(4, id);
        }

        String user_email = entity.getUser_email();
        if (user_email != null) {
            stmt.bindString(5, user_email);
        }

        Long thread_id = entity.getThread_id();
        if (thread_id != null) {
            stmt.bindLong(6, thread_id);
        }
    }

    @Override
    protected void attachEntity(Message entity) {
        super.attachEntity(entity);
        // Runs after the base attach step, so every Message this DAO loads or inserts carries a
        // reference to the session for its own methods to use.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at ordinal 3, so for a row starting at offset 0 it is read from cursor
        // column 3.
        return cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
    }

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // body
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // date
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // user_email
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // thread_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        entity.setBody(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUser_email(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThread_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Example: inserting a Message with a null id, where SQLite assigns rowId 42, sets the
        // entity's id to 42 and returns 42 as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message entity) {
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

    /** Lists the messages of the thread with the given id. */
    public List<Message> findByThreadId(Long thread_id) {
        synchronized (this) {
            // The null passed to eq only reserves parameter 0; the real value is set on every call
            // below.
            if (threadIdQuery == null) {
                QueryBuilder<Message> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Thread_id.eq(null));
                threadIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // cannot change the value another thread is using.
        Query<Message> query = threadIdQuery.forCurrentThread();
        query.setParameter(0, thread_id);
        // Returns an empty list when no row matches.
        return query.list();
    }
}
