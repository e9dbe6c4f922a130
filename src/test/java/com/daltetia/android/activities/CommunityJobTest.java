/*
 * Checks returning someone else's tag from the community page. A search dialog runs until a
 * SimulatedTag is brought into range; a conversation with the tag's owner is then opened in the
 * chat and listed on the page. The second test checks the timing of the search: each search keeps
 * its own 35 s, and the time running out for a search whose screen is gone shows no new dialog.
 * Each test builds its own StandInSession, and tearDown stops it.
 */
package com.daltetia.android.activities;

import static com.daltetia.android.JobTests.await;
import static com.daltetia.android.JobTests.click;
import static com.daltetia.sdk.StandInSession.dialogText;
import static com.daltetia.sdk.StandInSession.next;
import static com.daltetia.sdk.StandInSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.daltetia.android.R;
import com.daltetia.android.fragments.CommunityFragment;
import com.daltetia.sdk.StandInSession;
import com.daltetia.stub.tag.SimulatedTag;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommunityJobTest {

    private StandInSession session;

    @After
    public void tearDown() {
        // Assumes the test assigned session; a test that failed before doing so ends here with
        // NullPointerException.
        session.stop();
    }

    /** J13: Ann returns Bob's tag found nearby: a conversation with Bob opens in the chat and is listed in the community page. */
    @Test
    public void foundTagOpensChatWithOwnerAndIsListed() throws Exception {
        session = new StandInSession();
        // The owner is given the same password constant as the logged-in account, so only the
        // email tells the two apart.
        session.server.addUser(StandInSession.BOB, StandInSession.ANN_PASSWORD, "Bob", "Hill");
        // The alias contains %, which the listed row must show unchanged.
        SimulatedTag bike = session.ownedTag(StandInSession.BOB, "100% Bike");
        session.startApp();
        session.login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main.community_icon);
        // The page is found by the tag that a FragmentPagerAdapter gives its fragments:
        // android:switcher, the pager id and position 2.
        CommunityFragment community = (CommunityFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        assertEquals(View.VISIBLE, community.noConversationLayout.getVisibility());

        click(community.getView().findViewById(R.id.btnReturnDaltetia));
        ReturnBackADaltetiaActivity returnScreen = next(main, ReturnBackADaltetiaActivity.class);
        // The main screen is paused and stopped as when the return screen covers it, and it is
        // restarted and resumed once the chat is closed.
        controller.pause().stop();
        click(returnScreen.findViewById(R.id.buttonContinue));
        // The search dialog is showing before the tag is in range; bringing the tag in range
        // afterwards is what lets the search end and the chat open.
        assertEquals("Looking for the tag nearby…", dialogText());
        SimulatedTag.putInRange(bike);

        ChatActivity chat = next(returnScreen, ChatActivity.class);
        assertTrue(returnScreen.isFinishing());
        // The threads are read from the owner's side over HTTP with the owner's token, so the
        // check does not rely on the phone's copy.
        JsonArray bobsThreads = new JsonParser().parse(session.call("GET", "/users/" + StandInSession.BOB + "/threads", null,
                session.token(StandInSession.BOB, StandInSession.ANN_PASSWORD))).getAsJsonArray();
        assertEquals(1, bobsThreads.size());
        JsonObject thread = bobsThreads.get(0).getAsJsonObject();
        assertEquals(StandInSession.serial(bike), thread.get("id").getAsLong());
        assertEquals(StandInSession.ANN, thread.get("creator_email").getAsString());
        // The chat opens on the thread the server created; the default of 0 would fail this if the
        // extra were missing.
        assertEquals(thread.get("id").getAsLong(), chat.getIntent().getLongExtra("CONVERSATION_ID", 0));

        chat.finish();
        controller.restart().resume();
        // Rows exist only once the list is laid out with the loaded data, so the child count is
        // polled instead of read once.
        await("conversation listed", () -> community.community_list.getChildCount() == 1);
        assertEquals(View.VISIBLE, community.conversationsListLayout.getVisibility());
        assertEquals("Discussions (1)", community.discussionNb.getText().toString());
        View row = community.community_list.getChildAt(0);
        assertEquals("100% Bike", ((TextView) row.findViewById(R.id.conversation_title)).getText().toString());
        assertEquals("Hello Bob, I, Ann, have found your tag 100% Bike.", ((TextView) row.findViewById(R.id.last_message)).getText().toString());
        assertEquals("Found by me", ((TextView) row.findViewById(R.id.foundedBy)).getText().toString());
    }

    /**
     * J13: a search cancelled and started again runs its own 35 s, not ended by the first search's
     * time; a search whose screen is gone shows nothing when its time is up.
     */
    @Test
    public void searchStartedAgainRunsItsOwnTime() throws Exception {
        session = new StandInSession();
        session.startApp();
        session.login();
        // The return screen is built on its own, without the main screen, so that its controller
        // can destroy it later.
        ActivityController<ReturnBackADaltetiaActivity> controller = Robolectric.buildActivity(ReturnBackADaltetiaActivity.class).setup();
        ReturnBackADaltetiaActivity returnScreen = controller.get();
        long start = System.currentTimeMillis();
        click(returnScreen.findViewById(R.id.buttonContinue));
        // The first search is cancelled at once; 10 s later a second one starts, so it should end
        // about 45 s after start.
        press(DialogAction.NEGATIVE);
        Thread.sleep(10000);
        click(returnScreen.findViewById(R.id.buttonContinue));

        // Sleeps until 37 s after start: past the first search's 35 s but before the second's end,
        // so the search dialog must still be showing.
        Thread.sleep(start + 37000 - System.currentTimeMillis());
        StandInSession.idle();
        assertEquals("Looking for the tag nearby…", dialogText());

        Dialog searching = ShadowDialog.getLatestDialog();
        // The screen is destroyed while the second search runs, and the sleep reaches 47 s, past
        // that search's end at about 45 s.
        controller.pause().stop().destroy();
        Thread.sleep(start + 47000 - System.currentTimeMillis());
        StandInSession.idle();
        // assertSame shows that no new dialog appeared when the search ended without its screen.
        assertSame(searching, ShadowDialog.getLatestDialog());
    }
}
