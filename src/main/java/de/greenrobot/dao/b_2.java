package de.greenrobot.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the database and schema version given at construction, plus one config per registered
 * class.
 */
public abstract class b_2 {
    protected final SQLiteDatabase a;

    protected final int b;

    protected final Map<Class<? extends a_2<?, ?>>, de.greenrobot.dao.b.a_2> c;

    public b_2(SQLiteDatabase db, int schemaVersion) {
        this.a = db;
        this.b = schemaVersion;
        c = new HashMap<Class<? extends a_2<?, ?>>, de.greenrobot.dao.b.a_2>();
    }

    /**
     * Registering the same class again replaces its earlier config.
     */
    protected void a(Class<? extends a_2<?, ?>> clazz) {
        de.greenrobot.dao.b.a_2 config = new de.greenrobot.dao.b.a_2(a, clazz);
        c.put(clazz, config);
    }
}
