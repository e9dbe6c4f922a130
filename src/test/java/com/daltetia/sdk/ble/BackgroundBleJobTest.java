/*
 * Exercises the app's background BLE path end to end. setUp adds Bob as a second user with Ann's
 * password and runs the app's own start, so the scanning that connects tags is the app's, not the
 * test's. The test puts Ann's and Bob's tags in range and waits for only Ann's to connect. It then
 * posts a location fix on the app's bus and checks that both tags get that place on the server and
 * that Ann's local record gets it too.
 */
package com.daltetia.sdk.ble;

import static com.daltetia.sdk.StandInSession.ANN;
import static com.daltetia.sdk.StandInSession.ANN_PASSWORD;
import static com.daltetia.sdk.StandInSession.BOB;
import static com.daltetia.android.JobTests.await;
import static com.daltetia.sdk.StandInSession.serial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Location;

import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.holders.LocationAddresses;
import com.daltetia.stub.tag.SimulatedTag;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BackgroundBleJobTest {

    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = new StandInSession();
        // Bob shares Ann's password so that his tag can be read with session.serverTag(BOB,
        // ANN_PASSWORD, ...).
        session.server.addUser(BOB, ANN_PASSWORD, "Bob", "Hill");
        // The app is started before any tag exists or anyone logs in; the test adds those itself.
        session.startApp();
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    /** A location fix with its address, as LocationService posts it after geocoding. */
    static void locationFix(String street) {
        Location fix = new Location("gps");
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setAccuracy(12);
        Address address = new Address(Locale.FRANCE);
        // Only the first address line is set, and it is the text later expected as
        // formatted_address on the server and in DaoManager.
        address.setAddressLine(0, street);
        DaltetiaManager.eventBus.post(new LocationAddresses(fix, Collections.singletonList(address)));
    }

    /** J22: the periodic scan connects and authenticates Ann's tag; a fix saves its place and that of Bob's tag nearby. */
    @Test
    public void knownTagConnectsAndNearbyTagsArePlaced() throws Exception {
        SimulatedTag keys = session.ownedTag(ANN, "Keys");
        SimulatedTag bike = session.ownedTag(BOB, "Bike");
        session.login();

        SimulatedTag.putInRange(keys, bike);
        // Unlike StandInSession.connect, no scan is started here, so the connection has to come
        // from what startApp set going.
        BleDevice device = DaltetiaBleManager.getInstance().getDevice(serial(keys));
        await("Ann's tag connected", () -> device.is(BleDeviceState.INITIALIZED));
        assertTrue(keys.isConnected());
        // Bob's tag is in range too, but it must stay unconnected, since the tag connected here is
        // the logged-in user's.
        assertFalse(bike.isConnected());
        // Lets 3000 ms of app time pass after the connection before the fix is posted.
        StandInSession.pass(3000);

        locationFix("1 Rue de Rivoli");
        // Bob's tag is read with Bob's own token; it must gain a last_position although only Ann's
        // phone had it in range.
        await("Bob's tag placed", () -> session.serverTag(BOB, ANN_PASSWORD, serial(bike)).has("last_position"));
        assertEquals("1 Rue de Rivoli", session.serverTag(BOB, ANN_PASSWORD, serial(bike)).getAsJsonObject("last_position").get("formatted_address").getAsString());
        assertTrue(session.serverTag(ANN, ANN_PASSWORD, serial(keys)).has("last_position"));
        // Ann's local record is awaited separately from the server's, with the same address
        // expected.
        await("Ann's tag placed here", () -> "1 Rue de Rivoli".equals(DaoManager.getInstance().getDaltetia(serial(keys)).getFormatted_address()));
    }
}
