// Stand-in for SweetBlue's BleNodeConfig (com.idevicesinc.sweetblue is not served): the settings
// shared by devices and the manager. reconnectFilter decides how a device that lost its connection
// tries again; taskTimeoutRequestFilter gives the time a connect transaction may take.
package com.idevicesinc.sweetblue;

import com.idevicesinc.sweetblue.utils.Event;
import com.idevicesinc.sweetblue.utils.Interval;

public class BleNodeConfig {

    public ReconnectFilter reconnectFilter = new DefaultReconnectFilter();
    public TaskTimeoutRequestFilter taskTimeoutRequestFilter = new DefaultTaskTimeoutRequestFilter();

    public interface ReconnectFilter {

        class ReconnectEvent implements Event {
            private final BleDevice device;
            private final int failureCount;
            private final Interval totalTimeReconnecting;

            ReconnectEvent(BleDevice device, int failureCount, Interval totalTimeReconnecting) {
                this.device = device;
                this.failureCount = failureCount;
                this.totalTimeReconnecting = totalTimeReconnecting;
            }

            public BleDevice device() {
                return device;
            }

            public Interval totalTimeReconnecting() {
                return totalTimeReconnecting;
            }

            @Override public String toString() {
                return "ReconnectEvent(" + device.getMacAddress() + ", failures " + failureCount + ", " + totalTimeReconnecting + ")";
            }
        }

        class Please {
            final Interval delay;

            private Please(Interval delay) {
                this.delay = delay;
            }

            public static Please retryIn(Interval delay) {
                return new Please(delay);
            }

            public static Please stopRetrying() {
                return new Please(null);
            }
        }

        Please onEvent(ReconnectEvent e);
    }

    /**
     * Tries again every shortTermDelay during the first shortTermTimeout, then every longTermDelay,
     * and gives up once the device has been reconnecting for longTermTimeout.
     */
    public static class DefaultReconnectFilter implements ReconnectFilter {
        private final Interval shortTermDelay, longTermDelay, shortTermTimeout, longTermTimeout;

        public DefaultReconnectFilter() {
            this(Interval.ONE_SEC, Interval.FIVE_SECS, Interval.FIVE_SECS, Interval.mins(5));
        }

        public DefaultReconnectFilter(Interval shortTermDelay, Interval longTermDelay, Interval shortTermTimeout, Interval longTermTimeout) {
            this.shortTermDelay = shortTermDelay;
            this.longTermDelay = longTermDelay;
            this.shortTermTimeout = shortTermTimeout;
            this.longTermTimeout = longTermTimeout;
        }

        @Override public Please onEvent(ReconnectEvent e) {
            if (e.totalTimeReconnecting().gte(longTermTimeout)) {
                return Please.stopRetrying();
            }
            return Please.retryIn(e.totalTimeReconnecting().lte(shortTermTimeout) ? shortTermDelay : longTermDelay);
        }
    }

    public interface TaskTimeoutRequestFilter {

        class TaskTimeoutRequestEvent implements Event {
            private final BleDevice device;

            TaskTimeoutRequestEvent(BleDevice device) {
                this.device = device;
            }

            public BleDevice device() {
                return device;
            }
        }

        class Please {
            final Interval timeout;

            private Please(Interval timeout) {
                this.timeout = timeout;
            }

            public static Please setTimeoutFor(Interval timeout) {
                return new Please(timeout);
            }
        }

        Please onEvent(TaskTimeoutRequestEvent e);
    }

    public static class DefaultTaskTimeoutRequestFilter implements TaskTimeoutRequestFilter {
        /**
         * Every request gets 30 seconds in this stub. The event carries only the device here,
         * while SweetBlue's own event also names the task that is timing out.
         */
        @Override public Please onEvent(TaskTimeoutRequestEvent e) {
            return Please.setTimeoutFor(Interval.secs(30.0));
        }
    }
}
