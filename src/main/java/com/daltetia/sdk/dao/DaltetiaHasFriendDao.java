/*
 * Maps DaltetiaHasFriend entities to one SQLite table through greenDAO's AbstractDao. createTable
 * defines the eleven columns, bindValues writes an entity into an insert or update statement, and
 * the readEntity pair builds or refills an entity from a cursor row. All four must follow one
 * column order, the same order as the Properties ordinals. The primary key is the text ID, not
 * SQLite's row id.
 */
package com.daltetia.sdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.daltetia.sdk.dao.model.DaltetiaHasFriend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DALTETIA_HAS_FRIEND, keyed by "email_serial".
 */
public class DaltetiaHasFriendDao extends AbstractDao<DaltetiaHasFriend, String> {

    public static final String TABLENAME = "DALTETIA_HAS_FRIEND";

    /**
     * Properties of entity DaltetiaHasFriend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with true marks ID as the primary key. Each ordinal is the column's position,
         * used as the cursor offset and, plus one, as the statement bind index.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Alias = new Property(1, String.class, "alias", false, "ALIAS");
        public final static Property Picture_url = new Property(2, String.class, "picture_url", false, "PICTURE_URL");
        public final static Property Share_start_date = new Property(3, java.util.Date.class, "share_start_date", false, "SHARE_START_DATE");
        public final static Property Linkloss = new Property(4, Boolean.class, "linkloss", false, "LINKLOSS");
        public final static Property InvertedLinkLoss = new Property(5, Boolean.class, "invertedLinkLoss", false, "INVERTED_LINK_LOSS");
        public final static Property Lost = new Property(6, Boolean.class, "lost", false, "LOST");
        public final static Property Icon = new Property(7, String.class, "icon", false, "ICON");
        public final static Property Color = new Property(8, String.class, "color", false, "COLOR");
        public final static Property Email = new Property(9, String.class, "email", false, "EMAIL");
        public final static Property Serial_number = new Property(10, Long.class, "serial_number", false, "SERIAL_NUMBER");
    }

    /**
     * Kept so attachEntity can hand it to each entity.
     */
    private DaoSession daoSession;

    public DaltetiaHasFriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on a database that already has the
        // table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Dates and booleans have no SQLite type of their own, so they are stored as INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"DALTETIA_HAS_FRIEND\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ALIAS\" TEXT," + // 1: alias
                "\"PICTURE_URL\" TEXT," + // 2: picture_url
                "\"SHARE_START_DATE\" INTEGER," + // 3: share_start_date
                "\"LINKLOSS\" INTEGER," + // 4: linkloss
                "\"INVERTED_LINK_LOSS\" INTEGER," + // 5: invertedLinkLoss
                "\"LOST\" INTEGER," + // 6: lost
                "\"ICON\" TEXT," + // 7: icon
                "\"COLOR\" TEXT," + // 8: color
                "\"EMAIL\" TEXT," + // 9: email
                "\"SERIAL_NUMBER\" INTEGER);"); // 10: serial_number
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DALTETIA_HAS_FRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DaltetiaHasFriend entity) {
        // Clearing first matters: a null field is simply not bound, so without this the previous
        // entity's value would stay in that slot, whereas a cleared slot binds NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each one is the Properties ordinal plus one.
            stmt.bindString(1, id);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(2, alias);
        }

        String picture_url = entity.getPicture_url();
        if (picture_url != null) {
            stmt.bindString(3, picture_url);
        }

        java.util.Date share_start_date = entity.getShare_start_date();
        if (share_start_date != null) {
            // A date is stored as milliseconds since the epoch and read back with new Date(long).
            stmt.bindLong(4, share_start_date.getTime());
        }

        Boolean linkloss = entity.getLinkloss();
        if (linkloss != null) {
            // true becomes 1 and false 0, and readEntity turns any non-zero value back into true.
            stmt.bindLong(5, linkloss ? 1L: 0L);
        }

        Boolean invertedLinkLoss = entity.getInvertedLinkLoss();
        if (invertedLinkLoss != null) {
            stmt.bindLong(6, invertedLinkLoss ? 1L: 0L);
        }

        Boolean lost = entity.getLost();
        if (lost != null) {
            stmt.bindLong(7, lost ? 1L: 0L);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(8, icon);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(9, color);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }

        Long serial_number = entity.getSerial_number();
        if (serial_number != null) {
            stmt.bindLong(11, serial_number);
        }
    }

    @Override
    protected void attachEntity(DaltetiaHasFriend entity) {
        super.attachEntity(entity);
        // Each entity that AbstractDao attaches is given the session that created this DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor; it is non-zero when
        // other columns come first, as in joined queries.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DaltetiaHasFriend readEntity(Cursor cursor, int offset) {
        // A NULL column stays null, so the Boolean and Date fields have three states: unset, true
        // or false.
        DaltetiaHasFriend entity = new DaltetiaHasFriend( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // alias
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picture_url
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // share_start_date
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // linkloss
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // invertedLinkLoss
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // lost
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // icon
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // color
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // email
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // serial_number
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DaltetiaHasFriend entity, int offset) {
        // Refills an existing entity in place, so every reference to it sees the row's current
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAlias(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicture_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShare_start_date(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setLinkloss(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setInvertedLinkLoss(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setLost(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setColor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSerial_number(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    @Override
    protected String updateKeyAfterInsert(DaltetiaHasFriend entity, long rowId) {
        // The key is the entity's own ID rather than rowId, so ID must be set before insert, and
        // the column's NOT NULL refuses a null one.
        return entity.getId();
    }

    @Override
    public String getKey(DaltetiaHasFriend entity) {
        if (entity != null) {
            // A null entity yields a null key instead of throwing.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets greenDAO update and refresh entities of this table.
        return true;
    }
}
