package com.daltetia.sdk.state;

import com.daltetia.sdk.dao.model.ConnectedDaltetia;

/**
 * Holds a ConnectedDaltetia read through a getter; no constructor assigns it here.
 */
public class ConnectedDaltetiaHolder {

    private ConnectedDaltetia connectedDaltetia;

    public ConnectedDaltetia getConnectedDaltetia()
    {
        return connectedDaltetia;
    }

}
