package de.greenrobot.dao;

import android.database.Cursor;

import java.util.List;

public final class e<T> {
    private final AbstractDao<T, ?> a;

    public e(AbstractDao<T, ?> dao) {
        this.a = dao;
    }

    /**
     * Hands the cursor to the wrapped DAO's loadAllAndCloseCursor and returns its list unchanged.
     */
    public List<T> a(Cursor cursor) {
        return a.loadAllAndCloseCursor(cursor);
    }

}
