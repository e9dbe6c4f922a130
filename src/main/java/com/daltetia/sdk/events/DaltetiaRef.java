package com.daltetia.sdk.events;

import com.daltetia.sdk.dao.model.Daltetia;

/**
 * Holds one Daltetia reference, final and set only in the constructor.
 */
public class DaltetiaRef {

    private final Daltetia daltetia;

    public DaltetiaRef(Daltetia daltetia){
        this.daltetia = daltetia;
    }

    public Daltetia getDaltetia(){
        return daltetia;
    }

}
