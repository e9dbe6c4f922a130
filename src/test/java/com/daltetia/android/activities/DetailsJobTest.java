/*
 * Robolectric tests of DetailsActivity in which each test first builds a StandInSession holding
 * the account, the tag and the server's records, and tearDown stops it afterwards. The first test
 * gives a connected tag a last place, a share to Bob and a reported version older than its model's
 * firmware. It then checks the map camera, the share line, the update dialog and the ring button
 * turning the tag on and off. The other two start from bobSharesHisTagWithAnn, remove the share on
 * the server or from the phone, and check through ActivityController that the screen finishes on
 * its next resume or on a list refresh.
 */
package com.daltetia.android.activities;

import static com.daltetia.android.JobTests.await;
import static com.daltetia.android.JobTests.click;
import static com.daltetia.sdk.StandInSession.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.daltetia.android.R;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.stub.tag.SimulatedTag;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DetailsJobTest {

    /**
     * Serial of Bob's tag in the share tests; it is both the tag's key on the server and the
     * DALTETIA_SN extra that the screens receive.
     */
    private static final long SHARED = 163248648097L;
    /**
     * Each test, or bobSharesHisTagWithAnn, assigns this before anything else, so tearDown finds a
     * session to stop.
     */
    private StandInSession session;

    @After
    public void tearDown() {
        session.stop();
    }

    /** J9: the details of a connected tag: map of its last place, shares, firmware prompt, ring then mute. */
    @Test
    public void detailsShowPlaceSharesFirmwareAndRingThenMute() throws Exception {
        session = new StandInSession();
        SimulatedTag tag = session.annsTag("Keys");
        // The serial comes from the simulated tag's MAC, so the place, share and firmware records
        // below are all keyed on the same tag that the Bluetooth side connects to.
        long serial = BleUtils.macToLong(tag.getMacAddress());
        session.seenAt(serial, 48.8606, 2.3376, "1 Rue de Rivoli");
        session.server.addUser("bob@example.com", "secret2", "Bob", "Hill");
        session.share(StandInSession.ANN, StandInSession.ANN_PASSWORD, serial, "bob@example.com");
        // The tag reports 1.0.3 while the model added next carries 1.0.4, which is what makes the
        // details screen show the update dialog checked further down.
        session.call("PUT", "/wistikis/" + serial, "{\"last_software_version\":\"1.0.3\"}",
                session.token(StandInSession.ANN, StandInSession.ANN_PASSWORD));
        // The model number is the serial's first digit, and the server's model entry must use that
        // same number for getModel(model) to find it.
        int model = BleUtils.firstDigit(serial);
        session.server.addModel(model, "1.0.4", new byte[] {1, 2, 3});
        session.login();
        DaltetiaApiClient.getInstance().loadModels();
        // loadModels answers later, so the test waits until the model is stored; opening the
        // screen earlier could miss the newer firmware.
        await("models", () -> DaoManager.getInstance().getModel(model) != null);
        // The tag is connected before the screen opens, so the ring button starts out enabled.
        StandInSession.connect(tag);

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("DALTETIA_SN", serial)).setup().get();
        // getMapAsync hands the map over in a later callback, so the reference holds it until the
        // await sees it set.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(map::set);
        await("map", () -> map.get() != null);
        // The camera target must equal the place given to seenAt, within 1e-6 degrees on each
        // axis.
        LatLng target = map.get().getCameraPosition().target;
        assertEquals(48.8606, target.latitude, 1e-6);
        assertEquals(2.3376, target.longitude, 1e-6);
        // The share line is expected to be exactly a space followed by Bob's first name.
        assertEquals(" Bob", details.shareInfos2.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_message_suota), dialogText());

        assertTrue(details.ringStateImg.isEnabled());
        // The first click rings the tag and shows the signal layout; the second click mutes it,
        // and the layout must then be hidden.
        click(details.ringStateImg);
        await("ringing", tag::isRinging);
        await("signal shown", () -> details.rssiLayout.getVisibility() == View.VISIBLE);
        click(details.ringStateImg);
        await("muted", () -> !tag.isRinging());
        assertFalse(details.rssiLayout.getVisibility() == View.VISIBLE);
    }

    /** Bob's tag shared with Ann, Ann logged in. */
    private void bobSharesHisTagWithAnn() throws Exception {
        session = new StandInSession();
        session.server.addUser(StandInSession.BOB, "secret2", "Bob", "Hill");
        session.addTag(StandInSession.BOB, "secret2", SHARED, "Bag");
        session.share(StandInSession.BOB, "secret2", SHARED, StandInSession.ANN);
        session.login();
    }

    /**
     * setup() runs create, start and resume; returning the controller rather than the activity
     * lets the tests pause, stop and resume the screen later.
     */
    private static ActivityController<DetailsActivity> details(long serial) {
        return Robolectric.buildActivity(DetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("DALTETIA_SN", serial)).setup();
    }

    /** J9: back on the details of a shared tag whose share record or tag has left the phone, the screen closes. */
    @Test
    public void detailsCloseOnReturnWhenTheShareOrTheTagIsGone() throws Exception {
        bobSharesHisTagWithAnn();

        // Bob stops sharing while Ann is on another screen; her list, refreshed meanwhile, drops her share record.
        ActivityController<DetailsActivity> details = details(SHARED).pause().stop();
        session.call("DELETE", "/wistikis/" + SHARED + "/friends/" + StandInSession.ANN, null, session.token(StandInSession.BOB, "secret2"));
        DaltetiaApiClient.getInstance().loadDaltetiaList();
        // The share record must be gone from the phone before resuming; otherwise the screen would
        // still find it and stay open.
        await("share record gone", () -> DaoManager.getInstance().getFriendSettings(SHARED) == null);
        details.start().resume();
        assertTrue(details.get().isFinishing());
        // The finished screen is destroyed before the second case reuses the same serial.
        details.pause().stop().destroy();

        // Shared again; Ann leaves the share from another screen, which removes the tag from the phone.
        session.share(StandInSession.BOB, "secret2", SHARED, StandInSession.ANN);
        DaltetiaApiClient.getInstance().loadDaltetiaList();
        await("the share back", () -> DaoManager.getInstance().getFriendSettings(SHARED) != null);
        // The details and settings screens are both stopped when Ann leaves the share, and each
        // must finish when resumed.
        details = details(SHARED).pause().stop();
        ActivityController<CustomiseActivity> customise = Robolectric.buildActivity(CustomiseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomiseActivity.class).putExtra("DALTETIA_SN", SHARED)).setup().pause().stop();
        DaltetiaManager.getInstance().unshareDaltetia(SHARED, StandInSession.ANN);
        details.start().resume();
        assertTrue(details.get().isFinishing());
        details.pause().stop().destroy();
        customise.start().resume();
        assertTrue(customise.get().isFinishing());
    }

    /** J9: Ann leaves the share while its details show; the list refreshed then closes them. */
    @Test
    public void detailsCloseWhenARefreshFindsTheTagGone() throws Exception {
        bobSharesHisTagWithAnn();
        ActivityController<DetailsActivity> details = details(SHARED);

        // This time the screen stays resumed: the test waits for the server's friends array to
        // empty, and only the later list refresh closes the screen.
        DaltetiaManager.getInstance().unshareDaltetia(SHARED, StandInSession.ANN);
        await("share left on the server", () -> session.serverTag(StandInSession.BOB, "secret2", SHARED).getAsJsonArray("friends").size() == 0);
        DaltetiaApiClient.getInstance().loadDaltetiaList();
        await("details closed", () -> details.get().isFinishing());
        details.pause().stop().destroy();
    }
}
