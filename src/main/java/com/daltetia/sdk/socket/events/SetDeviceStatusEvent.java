/*
 * Event carrying the ring state to set on a device; the no-argument constructor defaults it to
 * NOT_RINGING.
 */
package com.daltetia.sdk.socket.events;

import com.daltetia.sdk.socket.RingState;

public class SetDeviceStatusEvent {

    public RingState ring_status;

    public SetDeviceStatusEvent(){
        this.ring_status = RingState.NOT_RINGING;
    }

    public SetDeviceStatusEvent(RingState ring_status){
        this.ring_status = ring_status;
    }
}
