/*
 * Maps ConnectedDaltetia entities to a six-column SQLite table through greenDAO's AbstractDao. The
 * static createTable and dropTable calls manage the schema. bindValues copies an entity's fields
 * into a prepared statement for writes, and readKey plus the two readEntity overloads read the
 * same columns back from a cursor row that starts at a given offset. SERIAL_NUMBER is the primary
 * key, so getKey and updateKeyAfterInsert both work on that one field. The Date field is kept as
 * epoch milliseconds in an INTEGER column.
 */
package com.daltetia.sdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.daltetia.sdk.dao.model.ConnectedDaltetia;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for the CONNECTED_DALTETIA table. Property indices, column order in createTable, bind
 * positions and cursor offsets must all describe the same six columns in the same order.
 */
public class ConnectedDaltetiaDao extends AbstractDao<ConnectedDaltetia, Long> {

  /**
   * createTable and dropTable repeat this name as a literal, so a rename must change all three
   * places.
   */
  public static final String TABLENAME = "CONNECTED_DALTETIA";

  /**
   * Properties of entity ConnectedDaltetia.<br/> Can be used for QueryBuilder and for referencing
   * column names.
   */
  public static class Properties {

    /**
     * The fourth argument true marks this as the primary-key property, and its index 0 is the
     * cursor column that readKey reads.
     */
    public final static Property Serial_number = new Property(0,
        Long.class, "serial_number", true, "SERIAL_NUMBER");
    public final static Property Ring_state = new Property(1,
        String.class, "ring_state", false, "RING_STATE");
    public final static Property Connection_state = new Property(2,
        String.class, "connection_state", false, "CONNECTION_STATE");
    /**
     * Declared as Date but held in an INTEGER column; bindValues and both readEntity forms convert
     * it through milliseconds since the epoch.
     */
    public final static Property Connection_state_date = new Property(3,
        Date.class, "connection_state_date", false,
        "CONNECTION_STATE_DATE");
    public final static Property Device_name = new Property(4,
        String.class, "device_name", false, "DEVICE_NAME");
    public final static Property Connected_user_email = new Property(5,
        String.class, "connected_user_email", false,
        "CONNECTED_USER_EMAIL");
  }

  public ConnectedDaltetiaDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Creates the underlying database table.
   */
  public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
    // With ifNotExists true, the statement does nothing on an existing table instead of failing.
    String constraint = ifNotExists ? "IF NOT EXISTS " : "";
    // In SQLite an INTEGER PRIMARY KEY column is the rowid, so an entity inserted with a null
    // serial number gets a generated value, which updateKeyAfterInsert copies back.
    db.execSQL("CREATE TABLE " + constraint + "\"CONNECTED_DALTETIA\" (" +
        "\"SERIAL_NUMBER\" INTEGER PRIMARY KEY ," + // 0: serial_number
        "\"RING_STATE\" TEXT," + // 1: ring_state
        "\"CONNECTION_STATE\" TEXT," + // 2: connection_state
        "\"CONNECTION_STATE_DATE\" INTEGER," + // 3: connection_state_date
        "\"DEVICE_NAME\" TEXT," + // 4: device_name
        "\"CONNECTED_USER_EMAIL\" TEXT);"); // 5: connected_user_email
  }

  /**
   * Drops the underlying database table.
   */
  public static void dropTable(SQLiteDatabase db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONNECTED_DALTETIA\"";
    db.execSQL(sql);
  }

  protected void bindValues(SQLiteStatement stmt, ConnectedDaltetia entity) {
    // The statement is reused across entities, and clearing first leaves every null field unbound
    // so it is written as NULL rather than keeping the previous entity's value.
    stmt.clearBindings();

    Long serial_number = entity.getSerial_number();
    if (serial_number != null) {
      // Statement positions are 1-based, so the column at Properties index n binds at n + 1, while
      // the cursor reads below count from offset starting at 0.
      stmt.bindLong(1, serial_number);
    }

    String ring_state = entity.getRing_state();
    if (ring_state != null) {
      stmt.bindString(2, ring_state);
    }

    String connection_state = entity.getConnection_state();
    if (connection_state != null) {
      stmt.bindString(3, connection_state);
    }

    Date connection_state_date = entity.getConnection_state_date();
    if (connection_state_date != null) {
      // The Date is written as getTime() milliseconds: one second past the epoch is stored as
      // 1000.
      stmt.bindLong(4, connection_state_date.getTime());
    }

    String device_name = entity.getDevice_name();
    if (device_name != null) {
      stmt.bindString(5, device_name);
    }

    String connected_user_email = entity.getConnected_user_email();
    if (connected_user_email != null) {
      stmt.bindString(6, connected_user_email);
    }
  }

  public Long readKey(Cursor cursor, int offset) {
    // isNull is checked first so that a NULL key column maps to a null Long.
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }

  public ConnectedDaltetia readEntity(Cursor cursor, int offset) {
    // The constructor's six parameters must follow the column order, and offset lets this row
    // start partway along the cursor's columns.
    ConnectedDaltetia entity = new ConnectedDaltetia(
        cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // serial_number
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ring_state
        cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // connection_state
        cursor.isNull(offset + 3) ? null
            : new java.util.Date(cursor.getLong(offset + 3)), // connection_state_date
        cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // device_name
        cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // connected_user_email
    );
    return entity;
  }

  /**
   * Uses the same mapping as the constructor form but overwrites every field of an existing
   * object, so NULL columns clear fields instead of leaving old values.
   */
  public void readEntity(Cursor cursor, ConnectedDaltetia entity, int offset) {
    entity.setSerial_number(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setRing_state(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    entity.setConnection_state(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    entity.setConnection_state_date(
        cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
    entity.setDevice_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    entity.setConnected_user_email(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
  }

  protected Long updateKeyAfterInsert(ConnectedDaltetia entity, long rowId) {
    // The insert's rowid equals SERIAL_NUMBER because that column is the rowid alias, so the
    // entity and its row agree afterwards.
    entity.setSerial_number(rowId);
    return rowId;
  }

  public Long getKey(ConnectedDaltetia entity) {
    // A null entity, or one with no serial number yet, gives a null key.
    return entity != null ? entity.getSerial_number() : null;
  }

  // Entities of this DAO can be updated.
  @Override
  protected boolean isEntityUpdateable() {
    return true;
  }
}
