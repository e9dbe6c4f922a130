/*
 * Authenticates a connected device by challenge and response on one characteristic. It reads a
 * token from the authentication characteristic, encrypts it with AES under the key stored on the
 * Daltetia record, and writes the result back to the same characteristic. One listener class
 * serves both the read and the write, telling them apart by the event's read flag. The write's
 * success is what succeeds the transaction.
 */
package com.daltetia.sdk.ble;

import com.idevicesinc.sweetblue.BleConnectionPriority;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleTransaction;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.dao.model.Daltetia;

public class AuthTransaction extends BleTransaction.Auth {
    static final String TAG = AuthTransaction.class.getSimpleName();

    private final Daltetia daltetia;
    private String authKey;

    AuthTransaction(Daltetia daltetia) {
        this.daltetia = daltetia;
        // The key is captured once here as a hex string; a null key makes the read handler fail
        // the transaction instead of encrypting.
        authKey = daltetia.getAuthentication_key();
    }

    @Override
    protected void start(BleDevice device) {
        device.setConnectionPriority(BleConnectionPriority.MEDIUM);
        device.read(CharacteristicId.AUTHENTICATION_TOKEN.getUUID(), new AuthTokenListener());
    }

    @Override
    protected void onEnd(BleDevice device, EndReason endReason) {

    }

    class AuthTokenListener implements BleDevice.ReadWriteListener {

        @Override
        public void onEvent(ReadWriteEvent event) {
            handleReadWrite(event);
        }

        public void handleReadWrite(ReadWriteEvent event) {
            if (event.isRead()){
                handleRead(event);
            } else {
                handleWrite(event);
            }
        }

        private void handleRead(ReadWriteEvent event) {
            if (event.wasSuccess() && authKey != null){

                byte[] PKreceived = event.data();
                byte[] KA = BleUtils.hexToBytes(authKey);
                byte[] PKauth;

                // A failed read, a missing key, or an encryption error (such as a token that is
                // not a whole number of 16-byte AES blocks) ends the transaction with fail().
                try {
                    PKauth = BleUtils.aesEncrypt(KA, PKreceived);
                    Logger.t(TAG).i("Got AuthCipher for device: %s, PKauth: %s", getDevice().getMacAddress(), BleUtils.toHexString(PKauth));
                    getDevice().write(CharacteristicId.AUTHENTICATION_TOKEN.getUUID(), PKauth, new AuthTokenListener());
                } catch (Exception e) {
                    com.crashlytics.android.Crashlytics.logException(e);
                    e.printStackTrace();
                    fail();
                }
            } else {
                Logger.t(getClass().getSimpleName()).e("Error reading ReadWriteAuthenticationToke information: %s", event);
                fail();
            }
        }

        private void handleWrite(ReadWriteEvent event){
            if (event.wasSuccess()){
                succeed();
            } else {
                Logger.t(getClass().getSimpleName()).e("Error writing ReadWriteAuthenticationToke information: %s", event);
                fail();
            }
        }


    }

}
