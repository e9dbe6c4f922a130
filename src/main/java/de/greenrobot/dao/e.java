package de.greenrobot.dao;

import android.database.Cursor;

import java.util.List;

public final class e<T> {
    private final a_2<T, ?> a;

    public e(a_2<T, ?> dao) {
        this.a = dao;
    }

    /**
     * Hands the cursor to the wrapped object's c method and returns its list unchanged.
     */
    public List<T> a(Cursor cursor) {
        return a.c(cursor);
    }

}
