/*
 * Sets schema version 13 and the table set for nine generated DAOs, and wires them into greenDAO.
 * createAllTables and dropAllTables call each DAO's static DDL in a fixed order. OpenHelper
 * creates the tables on a fresh database, and DevOpenHelper drops and recreates them on any
 * version change. The constructor registers each DAO class, and newSession passes those configs to
 * a DaoSession.
 */
package com.daltetia.sdk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
  /**
   * Passed to SQLiteOpenHelper, so raising it makes existing installs run onUpgrade, which under
   * DevOpenHelper erases all data.
   */
  public static final int SCHEMA_VERSION = 13;

  /**
   * Creates underlying database table using DAOs.
   */
  public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
    UserDao.createTable(db, ifNotExists);
    DaltetiaDao.createTable(db, ifNotExists);
    DaltetiaHasFriendDao.createTable(db, ifNotExists);
    DeviceDao.createTable(db, ifNotExists);
    ConnectedDaltetiaDao.createTable(db, ifNotExists);
    MessageDao.createTable(db, ifNotExists);
    ThreadDao.createTable(db, ifNotExists);
    MessageStatusDao.createTable(db, ifNotExists);
    ModelDao.createTable(db, ifNotExists);
  }

  /**
   * Drops underlying database table using DAOs.
   */
  public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
    UserDao.dropTable(db, ifExists);
    DaltetiaDao.dropTable(db, ifExists);
    DaltetiaHasFriendDao.dropTable(db, ifExists);
    DeviceDao.dropTable(db, ifExists);
    ConnectedDaltetiaDao.dropTable(db, ifExists);
    MessageDao.dropTable(db, ifExists);
    ThreadDao.dropTable(db, ifExists);
    MessageStatusDao.dropTable(db, ifExists);
    ModelDao.dropTable(db, ifExists);
  }

  public static abstract class OpenHelper extends SQLiteOpenHelper {

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
      // ifNotExists is false because onCreate runs only for a new database, where no table exists
      // yet.
      createAllTables(db, false);
    }
  }

  /**
   * WARNING: Drops all tables on upgrade.
   */
  public static class DevOpenHelper extends OpenHelper {

    public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      Log.i("greenDAO",
          "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
      // ifExists true lets the drop pass over tables an older schema never had, and onCreate then
      // rebuilds all of them empty.
      dropAllTables(db, true);
      onCreate(db);
    }
  }

  public DaoMaster(SQLiteDatabase db) {
    // Each registered class gets a DaoConfig in daoConfigMap, which newSession passes on, so a DAO
    // left out here has no config in the session.
    super(db, SCHEMA_VERSION);
    registerDaoClass(UserDao.class);
    registerDaoClass(DaltetiaDao.class);
    registerDaoClass(DaltetiaHasFriendDao.class);
    registerDaoClass(DeviceDao.class);
    registerDaoClass(ConnectedDaltetiaDao.class);
    registerDaoClass(MessageDao.class);
    registerDaoClass(ThreadDao.class);
    registerDaoClass(MessageStatusDao.class);
    registerDaoClass(ModelDao.class);
  }

  public DaoSession newSession() {
    // Session scope caches entities by key for as long as this session lives.
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  public DaoSession newSession(IdentityScopeType type) {
    return new DaoSession(db, type, daoConfigMap);
  }
}
