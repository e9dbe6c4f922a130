/*
 * Maps Device objects to rows of the DEVICE table and back, keyed by a text id that the caller
 * supplies. The Properties ordinals fix the column order used in four places: createTable writes
 * it, bindValues binds to ordinal plus one, and readKey and both readEntity forms read offset plus
 * ordinal. Adding or moving a column therefore means changing all four together. Dates are stored
 * as epoch milliseconds, and every column except ID may be null.
 */
package com.daltetia.sdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.daltetia.sdk.dao.model.Device;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DEVICE, keyed by device id.
 */
public class DeviceDao extends AbstractDao<Device, String> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark ID as the primary key; because it is a String, the
         * database never generates it.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Manufacturer = new Property(2, String.class, "manufacturer", false, "MANUFACTURER");
        public final static Property Model = new Property(3, String.class, "model", false, "MODEL");
        public final static Property Os = new Property(4, String.class, "os", false, "OS");
        public final static Property Version = new Property(5, String.class, "version", false, "VERSION");
        /**
         * Held as an Integer so that a missing version maps to SQL NULL rather than 0.
         */
        public final static Property App_version = new Property(6, Integer.class, "app_version", false, "APP_VERSION");
        public final static Property Formatted_address = new Property(7, String.class, "formatted_address", false, "FORMATTED_ADDRESS");
        public final static Property Last_position_date = new Property(8, java.util.Date.class, "last_position_date", false, "LAST_POSITION_DATE");
    }

    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false it fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"MANUFACTURER\" TEXT," + // 2: manufacturer
                "\"MODEL\" TEXT," + // 3: model
                "\"OS\" TEXT," + // 4: os
                "\"VERSION\" TEXT," + // 5: version
                "\"APP_VERSION\" INTEGER," + // 6: app_version
                "\"FORMATTED_ADDRESS\" TEXT," + // 7: formatted_address
                "\"LAST_POSITION_DATE\" INTEGER);"); // 8: last_position_date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // The base class can reuse one compiled statement for many entities; clearing first makes
        // every null field below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // ID is NOT NULL, so a Device whose id is null leaves parameter 1 as NULL and the insert
        // fails on that constraint.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String manufacturer = entity.getManufacturer();
        if (manufacturer != null) {
            stmt.bindString(3, manufacturer);
        }

        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(4, model);
        }

        String os = entity.getOs();
        if (os != null) {
            stmt.bindString(5, os);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(6, version);
        }

        // bindLong widens the Integer, and readEntity narrows it back with getInt.
        Integer app_version = entity.getApp_version();
        if (app_version != null) {
            stmt.bindLong(7, app_version);
        }

        String formatted_address = entity.getFormatted_address();
        if (formatted_address != null) {
            stmt.bindString(8, formatted_address);
        }

        // Stored as milliseconds since the epoch: a Date whose getTime() is 1500 is bound as 1500
        // and read back by new Date(1500).
        java.util.Date last_position_date = entity.getLast_position_date();
        if (last_position_date != null) {
            stmt.bindLong(9, last_position_date.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 counted from offset, which is where this table's columns start in
        // the cursor; offset can be above 0 when the row is joined with other tables.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's parameter order, which matches the column order;
        // each NULL column yields a null field rather than an empty string or zero.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // manufacturer
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // model
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // os
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // version
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // app_version
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // formatted_address
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)) // last_position_date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Fills an existing instance in place, overwriting all nine fields, so nothing from its
        // earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setManufacturer(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOs(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setApp_version(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setFormatted_address(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLast_position_date(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
    }

    @Override
    protected String updateKeyAfterInsert(Device entity, long rowId) {
        // The rowId is ignored because the text ID is not a rowid alias; the key is whatever id
        // the entity already carried before the insert.
        return entity.getId();
    }

    @Override
    public String getKey(Device entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Device instances may be changed in place, as
        // the three-argument readEntity does.
        return true;
    }
}
