package com.daltetia.sdk.events;

import com.daltetia.sdk.dao.model.Daltetia;

/**
 * Carries one Daltetia, fixed at construction and read through getDaltetia.
 */
public class DaltetiaEvent {

    private final Daltetia daltetia;

    public DaltetiaEvent(Daltetia daltetia){
        this.daltetia = daltetia;
    }

    public Daltetia getDaltetia(){
        return daltetia;
    }

}
