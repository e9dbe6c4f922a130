/*
 * Feeds DaoManager the web-service responses it handles, built with Gson from JSON text and
 * wrapped in successful Retrofit responses, by calling its refresh handlers directly, then checks
 * what its getters return. setUp rebuilds the singleton on each test's Application and unregisters
 * the old one from the static event bus first. The helpers tag and message write the JSON of one
 * server object each.
 */
package com.daltetia.sdk.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.ws.model.MessageThread;
import com.daltetia.sdk.ws.model.ResponseMessage;
import com.daltetia.sdk.ws.model.UserDaltetia;
import com.daltetia.sdk.ws.request.GetDaltetiaListRequest;
import com.daltetia.sdk.ws.request.GetMessagesRequest;
import com.daltetia.sdk.ws.request.GetThreadsRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {

    /**
     * Serial numbers of the two tags in the server lists.
     */
    private static final long KEYS = 3000000001L;
    private static final long BAG = 3000000002L;

    private final Gson gson = new Gson();
    private DaoManager daoManager;

    @Before
    public void setUp() {
        // The singleton outlives the Application of an earlier test: build it again on this test's
        // database.
        if (DaoManager.getInstance() != null) {
            // Otherwise the old instance would stay subscribed to the static bus next to the new
            // one.
            DaltetiaManager.eventBus.unregister(DaoManager.getInstance());
        }
        DaoManager.instance = null;
        DaoManager.init(RuntimeEnvironment.getApplication());
        daoManager = DaoManager.getInstance();
    }

    @Test
    public void tagListIsStoredWithOwnerAndFriends() {
        // One tag whose owner comes from the tag helper and with one friend.
        refreshTags("[" + tag(KEYS, "Keys", "fred@example.com", "Olive's keys") + "]");

        Daltetia keys = daoManager.getDaltetia(KEYS);
        assertEquals("Keys", keys.getAlias());
        // The owner's email comes from the JSON owner object, not from the friend's.
        assertEquals("olive@example.com", keys.getOwner_email());
        // Tags that come from the server list are stored as synced.
        assertTrue(keys.getSync());
        // Never connected nor located yet.
        assertEquals(0, keys.getLastSeenTime());
        assertEquals("Olive", daoManager.getUser("olive@example.com").getFirst_name());
        List<User> friends = daoManager.getDaltetiaFriends(KEYS);
        assertEquals(1, friends.size());
        assertEquals("fred@example.com", friends.get(0).getEmail());
        // The friend's alias comes from daltetia_has_friend and is kept per friend and tag.
        assertEquals("Olive's keys", daoManager.getFriend("fred@example.com", KEYS).getAlias());
    }

    @Test
    public void secondRefreshReplacesTheListAndKeepsUnsyncedTags() {
        refreshTags("[" + tag(KEYS, "Keys", "fred@example.com", "Olive's keys") + ","
                + tag(BAG, "Bag", "fred@example.com", "Olive's bag") + "]");
        // A tag added on this phone and not yet registered on the server.
        Daltetia pending = new Daltetia(5000000001L);
        pending.setMac_address("00:00:00:00:00:2A");
        pending.setSync(false);
        daoManager.insertDaltetia(pending);

        // The second list holds only KEYS, with a new alias and a new friend: BAG is removed, the
        // pending tag is kept, and the old friend link goes.
        refreshTags("[" + tag(KEYS, "House keys", "gina@example.com", "Keys of Olive") + "]");

        assertEquals("House keys", daoManager.getDaltetia(KEYS).getAlias());
        List<Long> serials = new ArrayList<>();
        // getWistikis yields every stored tag; the serials are collected to check which survived.
        for (Daltetia daltetia : daoManager.getWistikis()) {
            serials.add(daltetia.getSerial_number());
        }
        assertEquals(2, serials.size());
        assertTrue(serials.contains(KEYS) && serials.contains(5000000001L));
        assertNull(daoManager.getFriend("fred@example.com", KEYS));
        assertEquals("gina@example.com", daoManager.getDaltetiaFriends(KEYS).get(0).getEmail());
    }

    @Test
    public void messagesAndThreadsAreFoundByThread() {
        String keysThread = "{\"id\":1,\"title\":\"Keys found\",\"creator_email\":\"finn@example.com\",\"last_message_id\":12}";
        String bagThread = "{\"id\":2,\"title\":\"Bag found\",\"creator_email\":\"finn@example.com\",\"last_message_id\":21}";
        // The anonymous TypeToken subclass carries the generic List type that Gson needs.
        List<MessageThread> threads = gson.fromJson("[" + keysThread + "," + bagThread + "]",
                new TypeToken<List<MessageThread>>() { }.getType());
        // Threads are stored before their messages arrive.
        daoManager.onThreadsListRefreshed(new GetThreadsRequest(Response.success(threads)));
        List<ResponseMessage> messages = gson.fromJson("["
                + message(11, "I found your keys", "finn@example.com", keysThread) + ","
                + message(12, "Thank you!", "olive@example.com", keysThread) + ","
                + message(21, "I found your bag", "finn@example.com", bagThread) + "]",
                new TypeToken<List<ResponseMessage>>() { }.getType());
        daoManager.onMessagesListRefreshed(new GetMessagesRequest(Response.success(messages)));

        assertEquals(2, daoManager.getThreads().size());
        List<String> bodies = new ArrayList<>();
        for (Message message : daoManager.getThread(1L).getMessagesList()) {
            bodies.add(message.getBody());
        }
        assertEquals(2, bodies.size());
        assertTrue(bodies.contains("I found your keys") && bodies.contains("Thank you!"));
        // last_message_id 12 of thread 1 resolves to message 12, so its body is the one returned.
        assertEquals("Thank you!", daoManager.getThread(1L).getLast_message().getBody());
        // The author's first name comes from the user object inside the message.
        assertEquals("Finn", daoManager.getThread(2L).getMessagesList().get(0).getUser().getFirst_name());
    }

    /**
     * Parses the JSON into UserDaltetia objects and passes them as a successful response.
     */
    private void refreshTags(String json) {
        List<UserDaltetia> tags = gson.fromJson(json, new TypeToken<List<UserDaltetia>>() { }.getType());
        daoManager.onDaltetiaListRefreshed(new GetDaltetiaListRequest(Response.success(tags)));
    }

    /** One tag of the server's list: owned by Olive and shared with one friend. */
    private static String tag(long serial, String alias, String friendEmail, String friendAlias) {
        // The authentication key is "k" followed by the serial, e.g. "k3000000001" for KEYS;
        // owner, colors and link_loss are the same for every tag.
        return "{\"serial_number\":" + serial + ",\"authentication_key\":\"k" + serial + "\","
                + "\"owner\":{\"email\":\"olive@example.com\",\"first_name\":\"Olive\",\"last_name\":\"Owner\","
                + "\"daltetia_has_owner\":{\"daltetia_alias\":\"" + alias + "\",\"link_loss\":true,\"color\":\"BLUE\"}},"
                + "\"friends\":[{\"email\":\"" + friendEmail + "\",\"first_name\":\"Friend\",\"last_name\":\"One\","
                + "\"daltetia_has_friend\":{\"daltetia_alias\":\"" + friendAlias + "\",\"color\":\"GREEN\"}}]}";
    }

    private static String message(long id, String body, String email, String thread) {
        // The first name follows the email prefix, so an author carries the same first name in
        // every message.
        String firstName = email.startsWith("finn") ? "Finn" : "Olive";
        // The whole thread object is embedded, so each message names its thread by id.
        return "{\"id\":" + id + ",\"body\":\"" + body + "\",\"type\":\"MESSAGE\","
                + "\"user\":{\"email\":\"" + email + "\",\"first_name\":\"" + firstName + "\",\"last_name\":\"X\"},"
                + "\"thread\":" + thread + "}";
    }
}
