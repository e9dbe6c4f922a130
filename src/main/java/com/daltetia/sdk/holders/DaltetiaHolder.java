package com.daltetia.sdk.holders;

import com.daltetia.sdk.dao.model.Daltetia;

/**
 * Wraps one Daltetia reference, which is fixed after construction.
 */
public class DaltetiaHolder {
    private final Daltetia daltetia;

    public DaltetiaHolder(Daltetia daltetia) {
        this.daltetia = daltetia;
    }

    public Daltetia getDaltetia() {
        return daltetia;
    }
}
