// Stand-in for SweetBlue's Event (com.idevicesinc.sweetblue is not served): the common type of the
// events the library hands to listeners.
package com.idevicesinc.sweetblue.utils;

public interface Event {
}
