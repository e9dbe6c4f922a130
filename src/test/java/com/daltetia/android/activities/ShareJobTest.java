/*
 * Tests the share screen's share, give and unshare flows against the StandInSession server. setUp
 * registers Bob, who owns nothing, and adds Ann's tag before logging in. Each test then opens
 * ShareActivity through openShare, enters an email with submit and answers the dialogs with press.
 * It checks the dialog text against string resources and the server's friend and owner records,
 * and waits with await for answers that arrive in the background.
 */
package com.daltetia.android.activities;

import static com.daltetia.android.JobTests.await;
import static com.daltetia.android.JobTests.click;
import static com.daltetia.sdk.StandInSession.dialogText;
import static com.daltetia.sdk.StandInSession.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.daltetia.android.R;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.ws.DaltetiaApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShareJobTest {

    /**
     * The tag Ann owns. friendLeavesTheShare uses SERIAL + 1 for a second tag that Bob owns.
     */
    private static final long SERIAL = 163248648096L;
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = new StandInSession();
        session.server.addUser("bob@example.com", "secret2", "Bob", "Hill");
        session.addTag("ann@example.com", "secret1", SERIAL, "Keys");
        session.login();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static ShareActivity openShare() {
        return openShare(SERIAL);
    }

    /**
     * Each call builds a new activity, so its fields show the state loaded when it was opened.
     */
    private static ShareActivity openShare(long serial) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("DALTETIA_SN", serial);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Resolves a string resource so dialog text can be compared with the app's own wording.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Types an email, presses share or give, confirms with the given button. */
    private static void submit(ShareActivity screen, String email, int button, DialogAction confirm) {
        screen.emailField.setText(email);
        click(screen.findViewById(button));
        if (confirm != null) {
            press(confirm);
        }
    }

    /** J12: share by email, open the friend's profile, unshare there, then give the tag. */
    @Test
    public void shareOpenFriendProfileUnshareAndGive() throws Exception {
        ShareActivity share = openShare();
        // After a successful share, the server's friend list is exactly Bob, and the first friend
        // slot shows his first name; the final press closes the success message.
        submit(share, "bob@example.com", R.id.share, DialogAction.POSITIVE);

        await("share answer", () -> text(R.string.dialog_message_share_success).equals(dialogText()));
        assertEquals(Collections.singletonList("bob@example.com"), session.server.getFriends(SERIAL));
        assertEquals("Bob", share.user1_name.getText().toString());
        press(DialogAction.POSITIVE);

        // Tapping the first friend's avatar letter starts the profile; building the profile from
        // that exact intent gives it the extras the share screen set.
        click(share.user1_avatar_letter);
        Intent profileIntent = shadowOf(share).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, profileIntent).setup().get();
        assertEquals("Bob Hill", ((TextView) profile.findViewById(R.id.middle_text)).getText().toString());
        // Unsharing from the profile asks for confirmation, and only the server's friend list
        // shows that it worked.
        click(profile.findViewById(R.id.unshare));
        press(DialogAction.POSITIVE);
        await("unshared on the server", () -> session.server.getFriends(SERIAL).isEmpty());

        // A new share screen is opened for the gift, so it loads the tag as it stands after the
        // unshare.
        ShareActivity give = openShare();
        submit(give, "bob@example.com", R.id.transfer, DialogAction.POSITIVE);
        await("given", () -> text(R.string.dialog_message_give_success).equals(dialogText()));
        // The owner is read with Bob's credentials and must now be Bob. The same screen then shows
        // shareMenuForFriend, as friendLeavesTheShare also expects for a tag shared with the user.
        assertEquals("bob@example.com", session.serverTag("bob@example.com", "secret2", SERIAL).getAsJsonObject("owner").get("email").getAsString());
        assertEquals(View.VISIBLE, give.shareMenuForFriend.getVisibility());
    }

    /** J12 rules: each refusal of a share or a gift shows its own message, a bad email sends nothing. */
    @Test
    public void refusedSharesAndGiftsShowTheirMessages() throws Exception {
        ShareActivity share = openShare();
        // "bob@" fails the local format check, so the error shows without any confirmation and no
        // request is sent.
        submit(share, "bob@", R.id.share, null);
        assertEquals(text(R.string.error_message_email_wrongFormat), dialogText());
        press(DialogAction.POSITIVE);

        // The share is made on the server directly, so the app's own attempt afterwards meets
        // ALREADY_SHARED.
        session.share("ann@example.com", "secret1", SERIAL, "bob@example.com");
        submit(share, "bob@example.com", R.id.share, DialogAction.POSITIVE);
        await("already shared", () -> text(R.string.ALREADY_SHARED).equals(dialogText()));
        press(DialogAction.POSITIVE);

        // Sharing with the logged-in owner's own email gives the already-owner message.
        submit(share, "ann@example.com", R.id.share, DialogAction.POSITIVE);
        await("already owner", () -> text(R.string.dialog_message_share_alreadyOwner).equals(dialogText()));
        press(DialogAction.POSITIVE);

        // An email with no account on the server gives the share-invite message.
        submit(share, "nobody@example.com", R.id.share, DialogAction.POSITIVE);
        await("invite", () -> text(R.string.dialog_message_share_invite).equals(dialogText()));
        press(DialogAction.POSITIVE);

        // Pressing NEGATIVE on the give confirmation still ends at the give-invite message. The
        // checks below show that Bob's share stays and ownership stays with Ann.
        submit(share, "nobody@example.com", R.id.transfer, DialogAction.NEGATIVE);
        await("give invite", () -> text(R.string.dialog_message_give_invite).equals(dialogText()));
        assertTrue(session.server.getFriends(SERIAL).contains("bob@example.com"));
        assertEquals("ann@example.com", session.serverTag("ann@example.com", "secret1", SERIAL).getAsJsonObject("owner").get("email").getAsString());
    }

    /** J12: a friend sees who shares the tag with them and can leave the share. */
    @Test
    public void friendLeavesTheShare() throws Exception {
        // Bob owns a second tag and shares it with Ann. Reloading the list brings the tag and its
        // friend settings into the local database, and the screen can only be opened once both are
        // there.
        session.addTag("bob@example.com", "secret2", SERIAL + 1, "Bag");
        session.share("bob@example.com", "secret2", SERIAL + 1, StandInSession.ANN);
        DaltetiaApiClient.getInstance().loadDaltetiaList();
        await("shared tag", () -> DaoManager.getInstance().getDaltetia(SERIAL + 1) != null
                && DaoManager.getInstance().getFriendSettings(SERIAL + 1) != null);

        // For a tag shared with the user, the screen shows the friend menu and names the owner,
        // Bob, in the first slot.
        ShareActivity share = openShare(SERIAL + 1);
        assertEquals(View.VISIBLE, share.shareMenuForFriend.getVisibility());
        assertEquals("Bob", share.user1_name.getText().toString());
        click(share.findViewById(R.id.unshare));
        press(DialogAction.POSITIVE);

        // Leaving the share returns to MainActivity, and the server then lists no friends for that
        // tag.
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        await("left the share", () -> session.server.getFriends(SERIAL + 1).isEmpty());
    }
}
