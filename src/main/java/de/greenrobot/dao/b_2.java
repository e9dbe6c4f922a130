package de.greenrobot.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the database and schema version given at construction, plus one config per registered
 * class.
 */
public abstract class b_2 {
    protected final SQLiteDatabase a;

    protected final int b;

    protected final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> c;

    public b_2(SQLiteDatabase db, int schemaVersion) {
        this.a = db;
        this.b = schemaVersion;
        c = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
    }

    /**
     * Registering the same class again replaces its earlier config.
     */
    protected void a(Class<? extends AbstractDao<?, ?>> clazz) {
        DaoConfig config = new DaoConfig(a, clazz);
        c.put(clazz, config);
    }
}
