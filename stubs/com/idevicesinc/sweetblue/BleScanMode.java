// Stand-in for SweetBlue's BleScanMode (com.idevicesinc.sweetblue is not served). The simulated
// radio scans the same way in every mode.
package com.idevicesinc.sweetblue;

public enum BleScanMode {
    AUTO, PRE_LOLLIPOP
}
