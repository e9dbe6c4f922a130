package de.greenrobot.dao;

import de.greenrobot.dao.query.WhereCondition;

public class f extends Property {

    public final int a;

    public final Class<?> b;

    public final String c;

    public final boolean d;

    public final String e;

    /**
     * The fields a to e hold, in order: ordinal, type, name, the primary-key flag and the column
     * name.
     */
    public f(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
        this.a = ordinal;
        this.b = type;
        this.c = name;
        this.d = primaryKey;
        this.e = columnName;
    }

    /** Creates an equality (=) condition for this property. */
    public WhereCondition a(Object value) {
        // The condition text holds a "?" placeholder, and the value is passed separately rather
        // than written into it.
        return new WhereCondition.PropertyCondition(this, "=?", value);
    }

}
