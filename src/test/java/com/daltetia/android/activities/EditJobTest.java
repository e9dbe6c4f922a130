/*
 * Tests of editing a tag from EditDaltetiaActivity, ChoosePictoActivity, CustomiseActivity and
 * DetailsActivity, checked by reading the settings the session's server keeps. setUp creates the
 * session with Bob as a user and Ann's tag SERIAL, and registers this test on
 * DaltetiaManager.eventBus so that onTagUpdated can flag when a tag update has been answered. Each
 * test logs in, drives the screens with clicks and dialog presses, then waits for the server's
 * JSON to show the change.
 */
package com.daltetia.android.activities;

import static com.daltetia.android.JobTests.await;
import static com.daltetia.android.JobTests.click;
import static com.daltetia.sdk.StandInSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.daltetia.android.R;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.ws.request.DaltetiaUpdateRequest;
import com.google.gson.JsonObject;
import com.rey.material.widget.Switch;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EditJobTest {

    private static final long SERIAL = 163248648098L;
    private StandInSession session;
    /**
     * Volatile because the event bus sets it while await polls it from the test; a fresh test
     * instance starts it at false, and nothing resets it within a test.
     */
    private volatile boolean tagUpdateSaved;

    /** Runs after DaoManager's save of the server's answer (same thread, lower priority). */
    @Subscribe
    public void onTagUpdated(DaltetiaUpdateRequest request) {
        tagUpdateSaved = true;
    }

    @Before
    public void setUp() throws Exception {
        session = new StandInSession();
        // Registration comes before any screen opens, so no update event is missed.
        DaltetiaManager.eventBus.register(this);
        session.server.addUser("bob@example.com", "secret2", "Bob", "Hill");
        session.addTag(StandInSession.ANN, StandInSession.ANN_PASSWORD, SERIAL, "Keys");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Package-level helper that opens any tag screen for SERIAL, fully set up, and returns the
     * activity.
     */
    static <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("DALTETIA_SN", SERIAL);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Renames the tag, picks pink and the car picto in the picker, saves and confirms. */
    private static void editAndSave() {
        EditDaltetiaActivity edit = open(EditDaltetiaActivity.class);
        ((EditText) edit.findViewById(R.id.daltetia_name_editText)).setText("House keys");
        click(edit.findViewById(R.id.daltetia_pink));
        click(edit.findViewById(R.id.chooseIcon));
        // Robolectric records the picker start instead of running it, so the test builds
        // ChoosePictoActivity from that same intent and later hands its result code and intent
        // back to the edit screen with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ChoosePictoActivity.class.getName(), pick.intent.getComponent().getClassName());
        ChoosePictoActivity picto = Robolectric.buildActivity(ChoosePictoActivity.class, pick.intent).setup().get();
        click(picto.findViewById(R.id.pictoCar));
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picto).getResultCode(), shadowOf(picto).getResultIntent());
        click(edit.findViewById(R.id.save));
        // The positive press answers the confirmation dialog that the save button opens.
        press(DialogAction.POSITIVE);
    }

    /** J10: alias, colour and picto edited on the tag's screens are saved to the server. */
    @Test
    public void editedAliasColourAndPictoAreSavedToTheServer() throws Exception {
        session.login();

        editAndSave();

        // Polls until the alias reaches the owner's settings, then reads colour and picto from one
        // later fetch.
        await("saved", () -> "House keys".equals(session.ownerSettings(SERIAL).get("daltetia_alias").getAsString()));
        JsonObject saved = session.ownerSettings(SERIAL);
        assertEquals("PINK", saved.get("color").getAsString());
        assertEquals("CAR", saved.get("icon").getAsString());
    }

    /** J10: the leash switch of the settings screen and the lost flag of the details screen reach the server. */
    @Test
    public void leashAndLostFlagsAreSavedToTheServer() throws Exception {
        session.login();
        CustomiseActivity customise = open(CustomiseActivity.class);
        ((Switch) customise.findViewById(R.id.electronicLeashSwitch)).toggle();
        await("leash on", () -> session.ownerSettings(SERIAL).get("link_loss").getAsBoolean());
        assertFalse(session.ownerSettings(SERIAL).get("inverted_link_loss").getAsBoolean());
        // Waits until the leash update's answer has been handled before the details screen opens
        // on the same tag.
        await("the answer saved", () -> tagUpdateSaved);

        DetailsActivity details = open(DetailsActivity.class);
        click(details.findViewById(R.id.lostImg));
        press(DialogAction.POSITIVE);
        await("lost", () -> session.ownerSettings(SERIAL).get("is_lost").getAsBoolean());
    }

    /** J10 rule: a friend's edits go to the friend's own settings; the owner's stay. */
    @Test
    public void friendEditsOnlyTheirOwnSettings() throws Exception {
        // Bob's tag uses SERIAL + 1 so it cannot clash with Ann's tag from setUp, and Bob gives it
        // yellow and the bag picto as owner settings before sharing it.
        session.server.addTag("bob@example.com", SERIAL + 1, "00112233445566778899AABBCCDDEEFF", "Bag");
        session.call("PUT", "/users/bob@example.com/wistikis/" + (SERIAL + 1), "{\"color\":\"YELLOW\",\"icon\":\"BAG\"}",
                session.token("bob@example.com", "secret2"));
        session.share("bob@example.com", "secret2", SERIAL + 1, StandInSession.ANN);
        session.login();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDaltetiaActivity.class).putExtra("DALTETIA_SN", SERIAL + 1);
        EditDaltetiaActivity edit = Robolectric.buildActivity(EditDaltetiaActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.daltetia_name_editText)).setText("Bob's bag");
        click(edit.findViewById(R.id.daltetia_purple));
        click(edit.findViewById(R.id.save));
        press(DialogAction.POSITIVE);

        // A friend's settings sit under friends[0].daltetia_has_friend in the server's tag JSON;
        // index 0 is Ann, the only friend.
        await("friend's alias", () -> "Bob's bag".equals(session.serverTag("bob@example.com", "secret2", SERIAL + 1)
                .getAsJsonArray("friends").get(0).getAsJsonObject().getAsJsonObject("daltetia_has_friend").get("daltetia_alias").getAsString()));
        JsonObject tag = session.serverTag("bob@example.com", "secret2", SERIAL + 1);
        assertEquals("PURPLE", tag.getAsJsonArray("friends").get(0).getAsJsonObject().getAsJsonObject("daltetia_has_friend").get("color").getAsString());
        // The owner's block, under owner.daltetia_has_owner, must still hold Bob's own alias and
        // colour.
        JsonObject owner = tag.getAsJsonObject("owner").getAsJsonObject("daltetia_has_owner");
        assertEquals("Bag", owner.get("daltetia_alias").getAsString());
        assertEquals("YELLOW", owner.get("color").getAsString());
    }
}
