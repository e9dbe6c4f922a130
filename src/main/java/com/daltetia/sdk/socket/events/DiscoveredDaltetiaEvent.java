package com.daltetia.sdk.socket.events;

import com.idevicesinc.sweetblue.BleDevice;
import com.daltetia.sdk.ws.model.DaltetiaIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Event holding one DaltetiaIdentity per discovered device and the target it is addressed to.
 */
public class DiscoveredDaltetiaEvent {

    public ArrayList<DaltetiaIdentity> discovered_wistikis = new ArrayList<>();
    public String to;

    /**
     * Wraps each device in a DaltetiaIdentity, keeping list order; an empty list gives an empty
     * event.
     */
    public DiscoveredDaltetiaEvent(String to, List<BleDevice> discovered){
        this.to = to;
        for(BleDevice device : discovered){
            discovered_wistikis.add(new DaltetiaIdentity(device));
        }
    }
}
