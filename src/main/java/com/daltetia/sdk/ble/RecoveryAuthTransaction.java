/*
 * Runs a recovery authentication transaction for a pkAuth token given at construction. It reads
 * the recovery token and sends it, along with the device MAC, the manufacturer address and pkAuth,
 * to the recovery web service. It then writes the returned cipher back to the same characteristic.
 * The write's reply ends the transaction with succeed(). A failed read, request, response or write
 * calls fail() instead.
 */
package com.daltetia.sdk.ble;

import android.os.StrictMode;

import com.crashlytics.android.Crashlytics;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleTransaction;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.RecoveryCipher;

import java.io.IOException;

import retrofit2.Response;

public class RecoveryAuthTransaction extends BleTransaction.Auth {
    static final String TAG = RecoveryAuthTransaction.class.getSimpleName();

    private final String pkAuth;

    RecoveryAuthTransaction(String pkAuth) {
        this.pkAuth = pkAuth;
    }

    @Override
    protected void start(BleDevice device) {
        device.read(CharacteristicId.RECOVERY_TOKEN.getUUID(), new RecoveryReadWriteListener());
    }

    class RecoveryReadWriteListener implements BleDevice.ReadWriteListener {
        @Override
        public void onEvent(ReadWriteEvent event) {
            handleEvent(event);
        }

        public void handleEvent(ReadWriteEvent event) {
            if (event.isRead()) {
                handleRead(event);
            } else {
                handleWrite(event);
            }
        }

        private void handleRead(ReadWriteEvent event) {
            if (event.wasSuccess()) {
                final byte[] data = event.data();
                final String dataStr = BleUtils.toHexString(data);
                final Long devMac = BleUtils.getMacAsLong(getDevice());
                final String manufacturerString = BleUtils.getManufacturerMac(getDevice());
                // The token read from the device is sent as hex in the pkHash argument.
                final String pkHash = BleUtils.toHexString(data);

                try {
                    // permitAll lets the blocking network call below run on this thread without
                    // StrictMode objecting. The relaxed policy stays set on the thread after this
                    // method returns.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
                            permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    // execute() is synchronous, so this BLE callback waits for the HTTP reply. An
                    // IOException from it is logged to Crashlytics and fails the transaction.
                    Response<RecoveryCipher> response = DaltetiaApiClient.getInstance().recoverDaltetia(
                            devMac,
                            manufacturerString,
                            pkAuth,
                            pkHash).execute();
                    if (response.isSuccess()) {
                        String respStr = response.body().getCipher();

                        // The service answers with a hex string. It is turned into bytes and
                        // written to the recovery characteristic, and the write reply comes back
                        // to handleWrite.
                        byte[] respBytes = BleUtils.hexToBytes(respStr);

                        Logger.t(TAG).i("Got Reco Cipher for device: %s, Cipher: %s", getDevice().getMacAddress(), respStr);

                        getDevice().write(CharacteristicId.RECOVERY_TOKEN.getUUID(), respBytes, new RecoveryReadWriteListener());
                    } else {
                        fail();
                    }

                } catch (IOException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    fail();
                }

            } else {
                Logger.t(getClass().getSimpleName()).e("Error reading  information: %s", event);
                fail();
            }
        }

        private void handleWrite(ReadWriteEvent event) {
            if (event.wasSuccess()) {
                // Writing the recovery cipher succeeded, so the authentication transaction was a success
                succeed();
            } else {
                Logger.t(getClass().getSimpleName()).e("Error writing ReadWriteRecoveryToken information: %s", event);
                fail();
            }
        }
    }
}
