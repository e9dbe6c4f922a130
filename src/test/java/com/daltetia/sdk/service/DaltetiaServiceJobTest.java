/*
 * Starts DaltetiaService on a fresh SDK and checks what it does for pushes and for the Bluetooth
 * and location switches: the alarm sound, a tag list load, and notifications under two fixed ids
 * that appear when a switch goes off and go away when it comes back on. Pushes go through
 * DaltetiaGcmListenerService and are awaited with JobTests.await, while switch changes are settled
 * by idling the main looper. The BleManager is kept from setUp so tearDown can turn the radio back
 * on for later tests.
 */
package com.daltetia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.daltetia.android.JobTests;
import com.daltetia.android.R;
import com.daltetia.android.tools.PreferenceManager;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.stub.server.DaltetiaStubServer;
import com.google.android.gms.gcm.GcmListenerService;
import com.idevicesinc.sweetblue.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J20: DaltetiaService, started as the app starts it, turning pushes and radio states into alerts. */
@RunWith(RobolectricTestRunner.class)
public class DaltetiaServiceJobTest {

    /**
     * Ids the service posts its two warnings under; the tests look notifications up by these ids.
     */
    private static final int BLUETOOTH_OFF_ID = 123654;
    private static final int LOCATION_OFF_ID = 321456;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, as players may be added on another thread while await's check streams the
     * list.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private BleManager radio;

    @Before
    public void startService() throws Exception {
        // The service loads the find-my-phone sound, R.raw.ringtone.
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + R.raw.ringtone);
        // Gives ShadowMediaPlayer info for the sound's source: 2000 ms long, with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Records every player created so a test can find the one that plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // freshSdk builds LocationService again too: it listens for the location switch on the
        // Application that first started it.
        JobTests.freshSdk();
        // Read after freshSdk, so this is the radio of the new manager.
        radio = DaltetiaBleManager.getInstance().getBleManager();
        Robolectric.buildService(DaltetiaService.class).create();
    }

    @After
    public void radioBackOn() {
        // Tests that switch the radio off would otherwise leave it off for later tests.
        radio.turnOn();
        idle();
    }

    // J20: a RING_DEVICE push (find my phone) plays the alarm at full alarm volume.
    @Test
    public void ringDevicePushPlaysTheAlarm() throws Exception {
        Bundle push = new Bundle();
        push.putString("id", "RING_DEVICE");
        Robolectric.buildService(DaltetiaGcmListenerService.class,
                GcmListenerService.pushIntent(app, DaltetiaGcmListenerService.class, "sender", push)).create().startCommand(0, 1);

        // Any recorded player playing counts as the alarm.
        JobTests.await("the alarm", () -> players.stream().anyMatch(MediaPlayer::isPlaying));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The alarm stream must be at its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    // J20: an unshare push for a tag that is not on the phone reloads the tag list all the same.
    @Test
    public void unsharePushForATagNotOnThePhoneReloadsTheList() throws Exception {
        DaltetiaStubServer server = JobTests.startServer();
        try {
            server.addTag(JobTests.EMAIL, 42L, "00112233445566778899AABBCCDDEEFF", "Keys");
            JobTests.logIn();
            Bundle push = new Bundle();
            push.putString("id", "UNSH");
            // Serial 7 is not the tag 42 the server holds; the check only waits for tag 42 to be
            // in the DAO.
            push.putString("serial_number", "7");
            Robolectric.buildService(DaltetiaGcmListenerService.class,
                    GcmListenerService.pushIntent(app, DaltetiaGcmListenerService.class, "sender", push)).create().startCommand(0, 1);

            JobTests.await("the list reloaded", () -> DaoManager.getInstance().getDaltetia(42L) != null);
        } finally {
            JobTests.stopServer(server);
        }
    }

    // J20: Bluetooth switched off raises its notification, switched on again clears it.
    @Test
    public void bluetoothOffIsNotifiedUntilItIsBackOn() throws Exception {
        radio.turnOff();
        // idle delivers the state change to the service before the notification is read.
        idle();
        assertEquals(app.getString(R.string.notification_title_bluetoothDeactivated_android),
                shadowOf(notification(BLUETOOTH_OFF_ID)).getContentTitle().toString());

        radio.turnOn();
        idle();
        // notification returns null once the warning has been cancelled.
        assertNull(notification(BLUETOOTH_OFF_ID));
    }

    // J20: location switched off raises its notification, switched on again clears it.
    @Test
    public void locationOffIsNotifiedUntilItIsBackOn() throws Exception {
        setLocation(false);
        assertEquals(app.getString(R.string.notification_title_locationActivation_android),
                shadowOf(notification(LOCATION_OFF_ID)).getContentTitle().toString());

        setLocation(true);
        assertNull(notification(LOCATION_OFF_ID));
    }

    // Rules: no Bluetooth warning for a Bluetooth reset, nor for either switch when its preference is off.
    @Test
    public void noWarningForAResetOrWhenTheUserTurnedWarningsOff() throws Exception {
        // A reset switches the radio but must not raise the warning.
        radio.reset();
        idle();
        assertNull(notification(BLUETOOTH_OFF_ID));

        // Both preferences are off before both switches go off, so neither id may carry a
        // notification.
        PreferenceManager.getExistingInstance().putBoolean("PREFERENCE_BLUETOOTH_NOTIFICATIONS", false);
        PreferenceManager.getExistingInstance().putBoolean("PREFERENCE_LOCATION_NOTIFICATIONS", false);
        radio.turnOff();
        idle();
        setLocation(false);
        assertNull(notification(BLUETOOTH_OFF_ID));
        assertNull(notification(LOCATION_OFF_ID));
    }

    /**
     * Switches the GPS and network providers together so that neither stays on, then idles so the
     * change reaches the service before the check.
     */
    private void setLocation(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when nothing is posted under id, which the assertNull checks rely on.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }
}
