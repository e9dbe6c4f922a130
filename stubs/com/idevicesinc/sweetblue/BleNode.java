// Stand-in for SweetBlue's BleNode (com.idevicesinc.sweetblue is not served): what a device and
// the phone's server have in common, here the answer to a failed connection.
package com.idevicesinc.sweetblue;

public abstract class BleNode {

    public interface ConnectionFailListener {

        /**
         * What to do after a failed connection: try again (possibly waiting for the device to come
         * back, "auto connect") or give up.
         */
        class Please {
            final boolean retry;
            final boolean autoConnect;

            private Please(boolean retry, boolean autoConnect) {
                this.retry = retry;
                this.autoConnect = autoConnect;
            }

            public static Please retry() {
                return new Please(true, false);
            }

            public static Please retryIf(boolean condition) {
                return new Please(condition, false);
            }

            public static Please retryWithAutoConnectTrue() {
                return new Please(true, true);
            }

            public static Please doNotRetry() {
                return new Please(false, false);
            }

            @Override public String toString() {
                return retry ? (autoConnect ? "RETRY_WITH_AUTOCONNECT_TRUE" : "RETRY") : "DO_NOT_RETRY";
            }
        }
    }
}
