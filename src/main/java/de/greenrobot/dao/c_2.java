package de.greenrobot.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private final SQLiteDatabase a;
    private final Map<Class<?>, AbstractDao<?, ?>> b;

    public c_2(SQLiteDatabase db) {
        this.a = db;
        b = new HashMap<Class<?>, AbstractDao<?, ?>>();
    }

    /**
     * A second registration for the same entity class replaces the first.
     */
    protected <T> void a(Class<T> entityClass, AbstractDao<T, ?> dao) {
        b.put(entityClass, dao);
    }

    /**
     * Lookup is by exact Class, so a subclass of a registered entity is not found. A miss throws
     * DaoException instead of returning null.
     */
    public AbstractDao<?, ?> a(Class<? extends Object> entityClass) {
        AbstractDao<?, ?> dao = b.get(entityClass);
        if (dao == null) {
            throw new DaoException("No DAO registered for " + entityClass);
        }
        return dao;
    }

}
