/*
 * Walks the full path of adding a tag through the screens. A StandInSession provides the started
 * app, the logged-in account and the server, and a SimulatedTag provides the tag. Each screen is
 * reached with next from the screen before it. The server side and the local database are checked
 * by polling with await, and the session is stopped after the test.
 */
package com.daltetia.android.activities;

import static com.daltetia.android.JobTests.await;
import static com.daltetia.android.JobTests.click;
import static com.daltetia.sdk.StandInSession.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.daltetia.android.R;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.stub.tag.SimulatedTag;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AddTagJobTest {

    /**
     * A new session for each test, created, started and logged in by setUp in that order.
     */
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = new StandInSession();
        session.startApp();
        session.login();
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    /** J8: choose the kind, scan a new tag, bond it, name and colour it, give it a picto: it is Ann's, on the server too. */
    @Test
    public void newTagIsScannedBondedNamedAndRegistered() throws Exception {
        ListDaltetiaChoiceActivity choice = Robolectric.setupActivity(ListDaltetiaChoiceActivity.class);
        ListView kinds = choice.listChoiceDaltetia;
        // performItemClick needs a row view, so the adapter builds row 0 for it; the first kind is
        // chosen.
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        AddDaltetiaActivity add = next(choice, AddDaltetiaActivity.class);
        click(add.continueBtn);
        ScanActivity scan = next(add, ScanActivity.class);

        SimulatedTag tag = SimulatedTag.create(1);
        // The tag is put in range only once the scan screen is open, and the bonding screen is
        // expected to follow.
        SimulatedTag.putInRange(tag);
        BondingActivity bonding = next(scan, BondingActivity.class);
        long serial = StandInSession.serial(tag);
        await("registered on the server", () -> session.server.hasTag(serial));
        assertTrue(tag.isOwned());
        // The key read from the tag is turned into hex with colons and must equal the key stored
        // in the local record once that record appears.
        String key = BleUtils.addColons(BleUtils.toHexString(tag.getKey()));
        await("the tag's key stored", () -> DaoManager.getInstance().getDaltetia(serial) != null
                && key.equals(DaoManager.getInstance().getDaltetia(serial).getAuthentication_key()));

        EditNewDaltetiaInfosActivity infos = next(bonding, EditNewDaltetiaInfosActivity.class);
        // Next starts disabled, before a name or a colour is set.
        assertFalse(infos.next.isEnabled());
        infos.daltetiaName.setText("Keys");
        click(infos.daltetia_pink);
        // The phone's screen goes off and on: the colour chosen stays.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(infos);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(infos);
        click(infos.next);
        EditNewDaltetiaPictureActivity picture = next(infos, EditNewDaltetiaPictureActivity.class);
        click(picture.findViewById(R.id.chooseIcon));
        Intent chooser = shadowOf(picture).getNextStartedActivity();
        // The picto chooser is never built; a result carrying PICTO_NAME BAG is handed straight to
        // the picture screen.
        shadowOf(picture).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("PICTO_NAME", "BAG"));
        click(picture.findViewById(R.id.next));

        assertTrue(picture.isFinishing());
        // get returns a JsonElement, whose string form keeps the quotes, hence the quoted "Keys".
        // A missing entry turns into the text null and simply fails the check until the alias
        // arrives.
        await("named on the server", () -> "\"Keys\"".equals(String.valueOf(settings(serial).get("daltetia_alias"))));
        JsonObject settings = settings(serial);
        assertEquals("PINK", settings.get("color").getAsString());
        assertEquals("BAG", settings.get("icon").getAsString());
    }

    private JsonObject settings(long serial) throws Exception {
        return session.ownerSettings(serial);
    }
}
