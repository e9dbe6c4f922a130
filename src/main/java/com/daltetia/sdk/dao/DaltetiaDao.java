/*
 * Maps Daltetia tag entities to rows of the DALTETIA SQLite table for the greenDAO framework, and
 * runs two cached lookups: by owner email, and by friend email through DaltetiaHasFriend. Three
 * pieces must use the same column order: the Properties ordinals, the CREATE TABLE column list,
 * and the read and bind code. Cursor column offset + n and statement bind index n + 1 both refer
 * to property ordinal n. Writes go through bindValues. Reads go through readEntity or
 * readIntoEntity, then attachEntity, which hands the entity the shared DaoSession. The two finder
 * queries are built lazily under a lock on this DAO and then reused per thread.
 */
package com.daltetia.sdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/**
 * DAO for table DALTETIA.
 */
public class DaltetiaDao extends AbstractDao<Daltetia, Long> {

    /**
     * Table name as written in the generated SQL; createTable and dropTable spell "DALTETIA"
     * inline rather than reading this constant.
     */
    public static final String TABLENAME = "DALTETIA";

    /**
     * Properties of entity Daltetia.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table, so Msn is read at cursor offset + 0
         * and bound at statement index 1. Only Serial_number, at ordinal 23, passes true for the
         * primary-key flag.
         */
        public final static Property Msn = new Property(0, Long.class, "msn", false, "MSN");
        public final static Property Mac_address = new Property(1, String.class, "mac_address", false, "MAC_ADDRESS");
        public final static Property Authentication_key = new Property(2, String.class, "authentication_key", false, "AUTHENTICATION_KEY");
        public final static Property Manufacturing_date = new Property(3, java.util.Date.class, "manufacturing_date", false, "MANUFACTURING_DATE");
        public final static Property Activation_date = new Property(4, java.util.Date.class, "activation_date", false, "ACTIVATION_DATE");
        public final static Property Last_software_version = new Property(5, String.class, "last_software_version", false, "LAST_SOFTWARE_VERSION");
        public final static Property Last_update_date = new Property(6, java.util.Date.class, "last_update_date", false, "LAST_UPDATE_DATE");
        public final static Property Latitude = new Property(7, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(8, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Accuracy = new Property(9, Integer.class, "accuracy", false, "ACCURACY");
        public final static Property Last_connection_date = new Property(10, java.util.Date.class, "last_connection_date", false, "LAST_CONNECTION_DATE");
        public final static Property Last_position_date = new Property(11, java.util.Date.class, "last_position_date", false, "LAST_POSITION_DATE");
        public final static Property Formatted_address = new Property(12, String.class, "formatted_address", false, "FORMATTED_ADDRESS");
        public final static Property Msn_cipher = new Property(13, String.class, "msn_cipher", false, "MSN_CIPHER");
        public final static Property Picture_url = new Property(14, String.class, "picture_url", false, "PICTURE_URL");
        public final static Property Ownership_date = new Property(15, java.util.Date.class, "ownership_date", false, "OWNERSHIP_DATE");
        public final static Property Alias = new Property(16, String.class, "alias", false, "ALIAS");
        public final static Property Linkloss = new Property(17, Boolean.class, "linkloss", false, "LINKLOSS");
        public final static Property InvertedLinkLoss = new Property(18, Boolean.class, "invertedLinkLoss", false, "INVERTED_LINK_LOSS");
        public final static Property Lost = new Property(19, Boolean.class, "lost", false, "LOST");
        public final static Property Sync = new Property(20, Boolean.class, "sync", false, "SYNC");
        public final static Property Icon = new Property(21, String.class, "icon", false, "ICON");
        public final static Property Color = new Property(22, String.class, "color", false, "COLOR");
        /**
         * Ordinal 23 is the key column, so readSerialNumber and readEntity read it at offset + 23,
         * and bindValues binds it at index 24.
         */
        public final static Property Serial_number = new Property(23, Long.class, "serial_number", true, "SERIAL_NUMBER");
        public final static Property Owner_email = new Property(24, String.class, "owner_email", false, "OWNER_EMAIL");
    }

    /**
     * Kept so attachEntity can pass the session to every entity loaded or inserted through this
     * DAO.
     */
    private DaoSession daoSession;

    /**
     * Both queries stay null until their finder is first called. They are then built inside
     * synchronized(this) and reused on every later call.
     */
    private Query<Daltetia> ownerEmailQuery;
    private Query<Daltetia> friendEmailQuery;

    /**
     * The session goes both to the base class and into the daoSession field, because attachEntity
     * needs it later.
     */
    public DaltetiaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    public Long getKey(Daltetia entity) {
        // The key is the serial number, which can be null on an entity that has not yet been
        // inserted.
        return getSerialNumber(entity);
    }

    @Override
    protected Long updateKeyAfterInsert(Daltetia entity, long rowId) {
        return updateSerialNumber(entity, rowId);
    }

    @Override
    public void readEntity(Cursor cursor, Daltetia entity, int offset) {
        // Refreshes an existing entity in place rather than building a new one.
        readIntoEntity(cursor, entity, offset);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset + 23, as readSerialNumber does.
        return readSerialNumber(cursor, offset);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true yields "CREATE TABLE IF NOT EXISTS", so the call does nothing when the
        // table already exists. Passing false makes SQLite fail if the table is present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Dates are stored as INTEGER epoch milliseconds and booleans as INTEGER 0 or 1.
        // SERIAL_NUMBER is an INTEGER PRIMARY KEY, which SQLite treats as the rowid. Inserting it
        // as NULL therefore lets SQLite pick the value, and updateSerialNumber copies that value
        // back. Any reordering of these columns must also be made in Properties, bindValues,
        // readEntity and readIntoEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"DALTETIA\" (" +
                "\"MSN\" INTEGER," + // 0: msn
                "\"MAC_ADDRESS\" TEXT," + // 1: mac_address
                "\"AUTHENTICATION_KEY\" TEXT," + // 2: authentication_key
                "\"MANUFACTURING_DATE\" INTEGER," + // 3: manufacturing_date
                "\"ACTIVATION_DATE\" INTEGER," + // 4: activation_date
                "\"LAST_SOFTWARE_VERSION\" TEXT," + // 5: last_software_version
                "\"LAST_UPDATE_DATE\" INTEGER," + // 6: last_update_date
                "\"LATITUDE\" REAL," + // 7: latitude
                "\"LONGITUDE\" REAL," + // 8: longitude
                "\"ACCURACY\" INTEGER," + // 9: accuracy
                "\"LAST_CONNECTION_DATE\" INTEGER," + // 10: last_connection_date
                "\"LAST_POSITION_DATE\" INTEGER," + // 11: last_position_date
                "\"FORMATTED_ADDRESS\" TEXT," + // 12: formatted_address
                "\"MSN_CIPHER\" TEXT," + // 13: msn_cipher
                "\"PICTURE_URL\" TEXT," + // 14: picture_url
                "\"OWNERSHIP_DATE\" INTEGER," + // 15: ownership_date
                "\"ALIAS\" TEXT," + // 16: alias
                "\"LINKLOSS\" INTEGER," + // 17: linkloss
                "\"INVERTED_LINK_LOSS\" INTEGER," + // 18: invertedLinkLoss
                "\"LOST\" INTEGER," + // 19: lost
                "\"SYNC\" INTEGER," + // 20: sync
                "\"ICON\" TEXT," + // 21: icon
                "\"COLOR\" TEXT," + // 22: color
                "\"SERIAL_NUMBER\" INTEGER PRIMARY KEY ," + // 23: serial_number
                "\"OWNER_EMAIL\" TEXT);"); // 24: owner_email
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DALTETIA\"";
        db.execSQL(sql);
    }

    /**
     * Bind indices are 1-based, each being the property ordinal plus one. A null field is simply
     * not bound.
     */
    protected void bindValues(SQLiteStatement stmt, Daltetia entity) {
        // The statement is reused across entities, so clearing resets every parameter to NULL
        // first. Without this, a field that is null on this entity would keep the previous
        // entity's value, because the null checks below skip binding it.
        stmt.clearBindings();
 
        Long msn = entity.getMsn();
        if (msn != null) {
            stmt.bindLong(1, msn);
        }
 
        String mac_address = entity.getMac_address();
        if (mac_address != null) {
            stmt.bindString(2, mac_address);
        }
 
        String authentication_key = entity.getAuthentication_key();
        if (authentication_key != null) {
            stmt.bindString(3, authentication_key);
        }
 
        Date manufacturing_date = entity.getManufacturing_date();
        if (manufacturing_date != null) {
            // Dates are bound as getTime() milliseconds; readEntity turns them back with new
            // Date(long), so no time zone is involved.
            stmt.bindLong(4, manufacturing_date.getTime());
        }
 
        Date activation_date = entity.getActivation_date();
        if (activation_date != null) {
            stmt.bindLong(5, activation_date.getTime());
        }
 
        String last_software_version = entity.getLast_software_version();
        if (last_software_version != null) {
            stmt.bindString(6, last_software_version);
        }
 
        Date last_update_date = entity.getLast_update_date();
        if (last_update_date != null) {
            stmt.bindLong(7, last_update_date.getTime());
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(8, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(9, longitude);
        }
 
        Integer accuracy = entity.getAccuracy();
        if (accuracy != null) {
            // The Integer widens to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(10, accuracy);
        }
 
        Date last_connection_date = entity.getLast_connection_date();
        if (last_connection_date != null) {
            stmt.bindLong(11, last_connection_date.getTime());
        }
 
        Date last_position_date = entity.getLast_position_date();
        if (last_position_date != null) {
            stmt.bindLong(12, last_position_date.getTime());
        }
 
        String formatted_address = entity.getFormatted_address();
        if (formatted_address != null) {
            stmt.bindString(13, formatted_address);
        }
 
        String msn_cipher = entity.getMsn_cipher();
        if (msn_cipher != null) {
            stmt.bindString(14, msn_cipher);
        }
 
        String picture_url = entity.getPicture_url();
        if (picture_url != null) {
            stmt.bindString(15, picture_url);
        }
 
        Date ownership_date = entity.getOwnership_date();
        if (ownership_date != null) {
            stmt.bindLong(16, ownership_date.getTime());
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(17, alias);
        }
 
        Boolean linkloss = entity.getLinkloss();
        if (linkloss != null) {
            // True binds 1 and false binds 0, while null leaves the column NULL, so the three
            // states stay distinct in storage.
            stmt.bindLong(18, linkloss ? 1L: 0L);
        }
 
        Boolean invertedLinkLoss = entity.getInvertedLinkLoss();
        if (invertedLinkLoss != null) {
            stmt.bindLong(19, invertedLinkLoss ? 1L: 0L);
        }
 
        Boolean lost = entity.getLost();
        if (lost != null) {
            stmt.bindLong(20, lost ? 1L: 0L);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            stmt.bindLong(21, sync ? 1L: 0L);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(22, icon);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(23, color);
        }
 
        Long serial_number = entity.getSerial_number();
        if (serial_number != null) {
            // A null serial number leaves the key column NULL, which on insert makes SQLite
            // generate a row id for it.
            stmt.bindLong(24, serial_number);
        }
 
        String owner_email = entity.getOwner_email();
        if (owner_email != null) {
            // The last parameter, 25, matches ordinal 24, the final column in createTable.
            stmt.bindString(25, owner_email);
        }
    }

    protected void attachEntity(Daltetia entity) {
        // The base attach runs first, and then the entity receives the DaoSession stored by the
        // constructor.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    public Long readSerialNumber(Cursor cursor, int offset) {
        // An offset of 0 reads column 23. When this table's columns start at, say, column 10 of a
        // wider cursor, it reads column 33.
        return cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23);
    }    

    /**
     * Builds a new entity by passing the 25 columns to the constructor in ordinal order. The
     * offset lets the caller read this table's columns from a cursor in which they do not start at
     * column 0.
     */
    public Daltetia readEntity(Cursor cursor, int offset) {
        // Each column keeps SQL NULL as Java null. A boolean column is true for any nonzero stored
        // value, so 1 and 2 both read as true while 0 reads as false.
        Daltetia entity = new Daltetia(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // msn
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac_address
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // authentication_key
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // manufacturing_date
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // activation_date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // last_software_version
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // last_update_date
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // latitude
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // longitude
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // accuracy
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // last_connection_date
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // last_position_date
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // formatted_address
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // msn_cipher
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // picture_url
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // ownership_date
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // alias
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // linkloss
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // invertedLinkLoss
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // lost
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // sync
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // icon
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // color
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // serial_number
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // owner_email
        );
        // The entity has not been attached here; the session is passed in by attachEntity, not by
        // this method.
        return entity;
    }
     
    /**
     * Overwrites every field of the given entity from the cursor, setting a field to null wherever
     * its column is NULL, so no earlier value survives a refresh.
     */
    public void readIntoEntity(Cursor cursor, Daltetia entity, int offset) {
        // Offsets and conversions match readEntity column for column; the two methods need to
        // change together.
        entity.setMsn(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac_address(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthentication_key(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setManufacturing_date(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setActivation_date(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setLast_software_version(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLast_update_date(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setLatitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setLongitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setAccuracy(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLast_connection_date(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setLast_position_date(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setFormatted_address(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMsn_cipher(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPicture_url(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setOwnership_date(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setAlias(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setLinkloss(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setInvertedLinkLoss(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setLost(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setSync(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setIcon(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setColor(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // The key is overwritten as well, so a cursor row for a different serial number turns the
        // entity into that row.
        entity.setSerial_number(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setOwner_email(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
     }
    
    /**
     * The rowId is both stored on the entity and returned to the caller.
     */
    protected Long updateSerialNumber(Daltetia entity, long rowId) {
        entity.setSerial_number(rowId);
        return rowId;
    }
    
    public Long getSerialNumber(Daltetia entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getSerial_number();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Lists the tags whose owner email equals the given one; the query is built once and reused. */
    public List<Daltetia> findByOwnerEmail(String owner_email) {
        // Locking on this DAO means only one thread builds the shared query. Threads that arrive
        // later see it already set and skip the build.
        synchronized (this) {
            if (ownerEmailQuery == null) {
                QueryBuilder<Daltetia> queryBuilder = queryBuilder();
                // The condition's value is supplied on each call through setParameter at index 0,
                // so the built query is independent of any one owner email.
                queryBuilder.where(Properties.Owner_email.eq(null));
                ownerEmailQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance tied to the calling thread. Setting its
        // parameter therefore does not change the query another thread is running.
        Query<Daltetia> query = ownerEmailQuery.forCurrentThread();
        // Index 0 is the value of the single where condition built above.
        query.setParameter(0, owner_email);
        return query.list();
    }

    /** Lists the tags shared with the given friend email, joined through DaltetiaHasFriend. */
    public List<Daltetia> findByFriendEmail(String friendEmail) {
        // The same lock also guards ownerEmailQuery, so building either query waits on the other.
        synchronized (this) {
            // The query is built only once. The friendEmail of the first call goes into the join
            // condition at build time, and later calls reuse that built query.
            if (friendEmailQuery == null) {
                QueryBuilder<Daltetia> queryBuilder = queryBuilder();
                // Joins DaltetiaHasFriend rows to tags through the serial number, then filters
                // on the friend's email.
                queryBuilder.join(DaltetiaHasFriend.class, DaltetiaHasFriendDao.Properties.Serial_number)
                        .where(DaltetiaHasFriendDao.Properties.Email.eq(friendEmail));

                // The built query is kept for every later call to findByFriendEmail, whatever
                // email it receives.
                friendEmailQuery = queryBuilder.build();
            }
        }
        // As in findByOwnerEmail, this is a per-thread copy of the shared query.
        Query<Daltetia> query = friendEmailQuery.forCurrentThread();
        // Each call sets parameter 0 of the per-thread query from its own friendEmail argument
        // before listing the results.
        query.setParameter(0, friendEmail);
        return query.list();
    }
}
