/*
 * Checks the chat screen for a conversation that starts when another user reports the owner's tag
 * found. finnFindsAnnsTag builds a StandInSession and sets up the server side through HTTP calls.
 * loadConversation logs in and pulls the threads and messages into the local database. openChat
 * opens the screen on that conversation by serial. The tests read rows through the list adapter,
 * send text through the input field and confirm on the server through the finder's account.
 */
package com.daltetia.android.activities;

import static com.daltetia.android.JobTests.await;
import static com.daltetia.android.JobTests.click;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetia.android.R;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.dao.model.Thread;
import com.daltetia.sdk.ws.DaltetiaApiClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatJobTest {

    /**
     * The tag's serial, which is also the conversation id, used both for the thread lookup and for
     * the CONVERSATION_ID extra.
     */
    private static final long SERIAL = 163248648097L;
    private StandInSession session;

    @After
    public void tearDown() {
        // Each test creates its session itself, so it is still null if a test fails before that
        // point.
        if (session != null) {
            session.stop();
        }
    }

    /**
     * The two sides of the chat use different row layouts, one with chat_message_text1 and one
     * with chat_message_text2; the first is tried and the second used when it is absent.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView other = (TextView) row.findViewById(R.id.chat_message_text1);
        return (other != null ? other : (TextView) row.findViewById(R.id.chat_message_text2)).getText().toString();
    }

    /** Finn (with this last name) declares Ann's tag (with this alias) found and writes to her; returns his token. */
    private String finnFindsAnnsTag(String lastName, String alias) throws Exception {
        // The session is made here, not in a set-up method, so that each test chooses the finder's
        // last name and the tag alias.
        session = new StandInSession();
        session.server.addUser("finn@example.com", "secret3", "Finn", lastName);
        session.addTag("ann@example.com", "secret1", SERIAL, alias);
        String finn = session.token("finn@example.com", "secret3");
        // The found report opens the conversation with its first message, and the finder's own
        // message becomes the second, which is why loadConversation(2) follows.
        session.call("POST", "/wistikis/" + SERIAL + "/found", "{}", finn);
        session.call("POST", "/users/finn@example.com/threads/" + SERIAL + "/messages", "{\"body\":\"I have your keys\"}", finn);
        return finn;
    }

    /** Ann logs in and her phone loads the conversation, until it holds this many messages. */
    private void loadConversation(int messages) throws Exception {
        // Both loads are requested; the wait then polls the local database until the thread exists
        // with exactly the given number of messages, for at most 15 s.
        session.login();
        DaltetiaApiClient.getInstance().loadThreads();
        DaltetiaApiClient.getInstance().loadMessages();
        await("conversation", () -> DaoManager.getInstance().getThread(SERIAL) != null
                && DaoManager.getInstance().getThread(SERIAL).getMessagesList().size() == messages);
    }

    private static ChatActivity openChat() {
        // The screen learns which conversation to show only from the CONVERSATION_ID extra, a
        // long.
        return Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("CONVERSATION_ID", SERIAL)).setup().get();
    }

    /** J14: the finder's conversation shows its messages; a message sent reaches the server and the list, a blank one goes nowhere. */
    @Test
    public void conversationShowsMessagesAndSendsOne() throws Exception {
        String finn = finnFindsAnnsTag("Ray", "Keys");
        loadConversation(2);

        ChatActivity chat = openChat();
        ListView list = (ListView) chat.findViewById(R.id.chat_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the message produced by the found report, and row 1 is the finder's message.
        assertEquals("I have your keys", rowText(list, 1));

        ((EditText) chat.findViewById(R.id.message_input)).setText("   ");
        // A message of three spaces is clicked first; had it been sent, the list would hold four
        // rows instead of the three expected below.
        click(chat.findViewById(R.id.send_message));
        ((EditText) chat.findViewById(R.id.message_input)).setText("On my way");
        click(chat.findViewById(R.id.send_message));

        await("message on the server", () -> session.call("GET", "/users/finn@example.com/messages", null, finn).contains("On my way"));
        ListAdapter adapter = list.getAdapter();
        // The count must be exactly 3, the two loaded messages plus the one sent, with the sent
        // text in row 2.
        await("sent message in the list", () -> adapter.getCount() == 3 && rowText(list, 2).equals("On my way"));
        // A blank message is never sent; a sent one replaces its pending copy (negative id).
        await("the pending copy replaced", () -> {
            Thread thread = DaoManager.getInstance().getThread(SERIAL);
            // resetMessagesList drops the thread's cached list, so getMessagesList reads the
            // database again on every poll.
            thread.resetMessagesList();
            // Every id must be positive; a pending copy has a negative id, so this passes only
            // once the server's copy has replaced it.
            return thread.getMessagesList().size() == 3 && thread.getMessagesList().stream().allMatch(message -> message.getId() > 0);
        });
    }

    /**
     * J14: messages without a date, a sender without a last name and a tag alias with a percent
     * sign show in the list; a text with a backslash that starts no escape is sent as typed.
     */
    @Test
    public void plainRowsShowAndBackslashTextIsSent() throws Exception {
        // An empty last name and an alias containing % test the row formatting; the owner's reply
        // then makes three messages to load.
        String finn = finnFindsAnnsTag("", "100% Keys");
        session.call("POST", "/users/ann@example.com/threads/" + SERIAL + "/messages", "{\"body\":\"Thanks\"}",
                session.token("ann@example.com", "secret1"));
        loadConversation(3);
        for (Message message : DaoManager.getInstance().getThread(SERIAL).getMessagesList()) {
            // Dates are cleared and saved back, so the rows below are built from messages that
            // have no date.
            message.setDate(null);
            DaoManager.getInstance().insertMessage(message);
        }

        ChatActivity chat = openChat();
        ListView list = (ListView) chat.findViewById(R.id.chat_list_view);
        // The first row is built from both first names and the alias, and the % is shown as typed.
        assertEquals("Hello Ann, Finn has found your tag 100% Keys.", rowText(list, 0));
        View finnRow = list.getAdapter().getView(1, null, list);
        assertEquals("Finn", ((TextView) finnRow.findViewById(R.id.chat_company_reply_author)).getText().toString());
        assertEquals("Thanks", rowText(list, 2));

        ((EditText) chat.findViewById(R.id.message_input)).setText("In C:\\users\\ann");
        click(chat.findViewById(R.id.send_message));
        await("message on the server", () -> session.call("GET", "/users/finn@example.com/messages", null, finn).contains("In C:\\\\users\\\\ann"));
    }
}
