/*
 * Maps User entities to rows of the USER table through greenDAO, with the email as the text
 * primary key. Properties gives each column an ordinal: createTable lays the columns out in that
 * order, bindValues binds them at ordinal plus one, and readKey and both readEntity methods read
 * them at cursor offset plus ordinal, so all four must change together. Dates go to INTEGER
 * columns as epoch milliseconds, and null fields become SQL NULL. Entities that the DAO attaches
 * get the DaoSession so they can resolve relations, and findByEmail reuses one prepared query per
 * thread.
 */
package com.daltetia.sdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.daltetia.sdk.dao.model.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table USER, keyed by email.
 */
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which is also the cursor offset read in
         * readEntity. The fourth argument marks the primary key and is true only on Email.
         */
        public final static Property First_name = new Property(0, String.class, "first_name", false, "FIRST_NAME");
        public final static Property Last_name = new Property(1, String.class, "last_name", false, "LAST_NAME");
        public final static Property Gender = new Property(2, String.class, "gender", false, "GENDER");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property Avatar_url = new Property(4, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Creation_date = new Property(5, java.util.Date.class, "creation_date", false, "CREATION_DATE");
        public final static Property Update_date = new Property(6, java.util.Date.class, "update_date", false, "UPDATE_DATE");
        public final static Property User_avatar_color = new Property(7, Integer.class, "user_avatar_color", false, "USER_AVATAR_COLOR");
        public final static Property Phone_number = new Property(8, String.class, "phone_number", false, "PHONE_NUMBER");
        /**
         * The only key column, at ordinal 9: readKey, getKey and updateKeyAfterInsert all work
         * from it.
         */
        public final static Property Email = new Property(9, String.class, "email", true, "EMAIL");
    }

    /**
     * Handed to every entity passed to attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Built on the first findByEmail call and then shared; each thread works on its own copy,
     * taken through forCurrentThread.
     */
    private Query<User> emailQuery;

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a repeat call leaves the existing table and its rows alone; with
        // false, SQLite fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"FIRST_NAME\" TEXT," + // 0: first_name
                "\"LAST_NAME\" TEXT," + // 1: last_name
                "\"GENDER\" TEXT," + // 2: gender
                "\"STATUS\" TEXT," + // 3: status
                "\"AVATAR_URL\" TEXT," + // 4: avatar_url
                "\"CREATION_DATE\" INTEGER," + // 5: creation_date
                "\"UPDATE_DATE\" INTEGER," + // 6: update_date
                "\"USER_AVATAR_COLOR\" INTEGER," + // 7: user_avatar_color
                "\"PHONE_NUMBER\" TEXT," + // 8: phone_number
                "\"EMAIL\" TEXT PRIMARY KEY NOT NULL );"); // 9: email
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused, and a null field below skips its bind. Without this clear, that
        // slot would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        String first_name = entity.getFirst_name();
        if (first_name != null) {
            // Bind indexes are 1-based, so each one is the Properties ordinal plus one.
            stmt.bindString(1, first_name);
        }

        String last_name = entity.getLast_name();
        if (last_name != null) {
            stmt.bindString(2, last_name);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(3, gender);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }

        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(5, avatar_url);
        }

        java.util.Date creation_date = entity.getCreation_date();
        if (creation_date != null) {
            // Stored as milliseconds since the epoch. readEntity turns the long back into a Date,
            // so a Date of 1000 ms comes back as 1000 ms.
            stmt.bindLong(6, creation_date.getTime());
        }

        java.util.Date update_date = entity.getUpdate_date();
        if (update_date != null) {
            stmt.bindLong(7, update_date.getTime());
        }

        Integer user_avatar_color = entity.getUser_avatar_color();
        if (user_avatar_color != null) {
            // The Integer is widened to a long for binding and is read back with getInt.
            stmt.bindLong(8, user_avatar_color);
        }

        String phone_number = entity.getPhone_number();
        if (phone_number != null) {
            stmt.bindString(9, phone_number);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, and gives the User the session it
        // needs to resolve relations.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Offset 9 is EMAIL, the key; a NULL there gives a null key.
        return cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order, so offset + n matches Properties ordinal
        // n. A NULL column becomes a null field, not a default such as 0.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // first_name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // last_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gender
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar_url
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // creation_date
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // update_date
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // user_avatar_color
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone_number
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // email
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing entity in place, nulls included, using the same
        // offsets as the constructing readEntity.
        entity.setFirst_name(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLast_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGender(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreation_date(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setUpdate_date(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setUser_avatar_color(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setPhone_number(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // The key is the email the entity already holds, not the SQLite row id, so rowId is
        // ignored.
        return entity.getEmail();
    }

    @Override
    public String getKey(User entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getEmail();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Lets greenDAO update existing rows of this table, matched by email.
        return true;
    }

    /** Lists the users whose EMAIL column equals the given value (Thread.getParticipants passes its id). */
    public List<User> findByEmail(Long id) {
        // The lock guards only the lazy build, so two first callers cannot both create emailQuery;
        // later calls use the built query without locking.
        synchronized (this) {
            if (emailQuery == null) {
                QueryBuilder<User> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which is filled in on each call
                // below.
                queryBuilder.where(Properties.Email.eq(null));
                emailQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting parameter 0 does not
        // race with other threads sharing emailQuery.
        Query<User> query = emailQuery.forCurrentThread();
        query.setParameter(0, id);
        return query.list();
    }
}
