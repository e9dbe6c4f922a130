package com.daltetia.sdk.events;

import com.daltetia.sdk.dao.model.Daltetia;

/**
 * Wraps one Daltetia; the field is not final, but nothing here reassigns it.
 */
public class DaltetiaHolder {

    private Daltetia daltetia;

    public DaltetiaHolder(Daltetia daltetia){
        this.daltetia = daltetia;
    }

    public Daltetia getDaltetia(){
        return daltetia;
    }

}
