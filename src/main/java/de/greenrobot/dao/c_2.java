package de.greenrobot.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private final SQLiteDatabase a;
    private final Map<Class<?>, a_2<?, ?>> b;

    public c_2(SQLiteDatabase db) {
        this.a = db;
        b = new HashMap<Class<?>, a_2<?, ?>>();
    }

    /**
     * A second registration for the same entity class replaces the first.
     */
    protected <T> void a(Class<T> entityClass, a_2<T, ?> dao) {
        b.put(entityClass, dao);
    }

    /**
     * Lookup is by exact Class, so a subclass of a registered entity is not found. A miss throws
     * DaoException instead of returning null.
     */
    public a_2<?, ?> a(Class<? extends Object> entityClass) {
        a_2<?, ?> dao = b.get(entityClass);
        if (dao == null) {
            throw new DaoException("No DAO registered for " + entityClass);
        }
        return dao;
    }

}
