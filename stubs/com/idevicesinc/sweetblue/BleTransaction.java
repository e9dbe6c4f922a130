// Stand-in for SweetBlue's BleTransaction (com.idevicesinc.sweetblue is not served): a series of
// reads and writes that the app runs on a device. An Auth transaction runs right after connecting,
// an Init transaction after it, and an Ota transaction on request (BleDevice.performOta). The device
// moves on when the transaction calls succeed() or fail().
package com.idevicesinc.sweetblue;

public abstract class BleTransaction {

    public enum EndReason {
        SUCCEEDED, CANCELLED, FAILED
    }

    public abstract static class Auth extends BleTransaction {
    }

    public abstract static class Init extends BleTransaction {
    }

    public abstract static class Ota extends BleTransaction {
    }

    private BleDevice device;
    private boolean running;

    protected abstract void start(BleDevice device);

    protected void onEnd(BleDevice device, EndReason reason) {
    }

    public BleDevice getDevice() {
        return device;
    }

    public boolean isRunning() {
        return running;
    }

    protected final void succeed() {
        end(EndReason.SUCCEEDED);
    }

    protected final void fail() {
        end(EndReason.FAILED);
    }

    void start_internal(BleDevice device) {
        this.device = device;
        running = true;
        start(device);
    }

    void cancel_internal() {
        end(EndReason.CANCELLED);
    }

    private void end(EndReason reason) {
        if (!running) return;
        running = false;
        onEnd(device, reason);
        device.onTransactionEnded(this, reason);
    }
}
