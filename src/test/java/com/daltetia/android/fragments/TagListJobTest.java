/*
 * Drives Ann's tag list on the main screen under Robolectric against a StandInSession. Each test
 * first builds the server state it needs (tags, shares, places, firmware models), logs in, then
 * opens MainActivity and reads the RecyclerView. Rows are found by their name text rather than by
 * position. Every wait polls with JobTests.await on the spinner and row counts. tearDown stops the
 * session, so each test must assign session before anything else can fail.
 */
package com.daltetia.android.fragments;

import static com.daltetia.android.JobTests.await;
import static com.daltetia.android.JobTests.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltetia.android.R;
import com.daltetia.android.activities.MainActivity;
import com.daltetia.sdk.StandInSession;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.stub.tag.SimulatedTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TagListJobTest {

    /**
     * Serial of the "Bag" tag, used both to create it on the server and in the URL that later
     * stops sharing it.
     */
    private static final long BAG = 263248648100L;
    private StandInSession session;
    private DaltetiaListFragment page;
    private RecyclerView list;
    private SwipeRefreshLayout swipe;

    @After
    public void tearDown() {
        session.stop();
    }

    /** The main screen's tag page, its list and its pull-to-refresh. */
    private void openTagList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // fetches the pager's page at position 1 directly from the fragment manager.
        page = (DaltetiaListFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        list = (RecyclerView) page.getView().findViewById(R.id.listDaltetia);
        swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.swipeToRefresh);
    }

    /**
     * Searches only the rows currently laid out (getChildCount), so a row scrolled off screen is
     * not found. It throws instead of returning null, so a missing row fails the test at the
     * lookup.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.daltetiaName).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * J7: owned and shared tags from the server with their place and sharer, pull to refresh, the
     * firmware badge of a tag in range whose model has newer firmware, ring from the row (for 12 s).
     */
    @Test
    public void listShowsOwnedAndSharedTagsRefreshesAndRingsFromTheRow() throws Exception {
        session = new StandInSession();
        SimulatedTag keys = session.annsTag("Keys");
        // Gives Keys a last place on the server before login, so the loaded row already carries
        // this address in lastLocation.
        session.seenAt(BleUtils.macToLong(keys.getMacAddress()), 48.8606, 2.3376, "1 Rue de Rivoli");
        // The model is keyed by the first digit of the tag's serial; registering firmware "1.0.4"
        // for it is what the badge check later depends on.
        int model = BleUtils.firstDigit(StandInSession.serial(keys));
        session.server.addModel(model, "1.0.4", new byte[16]);
        session.server.addUser("bob@example.com", "secret2", "Bob", "Hill");
        session.addTag("bob@example.com", "secret2", BAG, "Bag");
        // Bob shares his bag with Ann, so her list holds two rows: her own Keys and the shared Bag
        // with Bob as sharer.
        session.share("bob@example.com", "secret2", BAG, StandInSession.ANN);
        session.login();

        openTagList();
        // Requiring both a stopped spinner and two laid-out rows keeps the row lookups below from
        // running before the adapter has bound them.
        await("list loaded", () -> !swipe.isRefreshing() && list.getChildCount() == 2);
        View keysRow = row(list, "Keys");
        assertEquals("1 Rue de Rivoli", text(keysRow, R.id.lastLocation));
        assertEquals(View.GONE, keysRow.findViewById(R.id.daltetia_offline).getVisibility());
        assertEquals(View.GONE, keysRow.findViewById(R.id.infoPartage2).getVisibility());
        View bagRow = row(list, "Bag");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_sharedBy), text(bagRow, R.id.infoPartage1));
        // The sharer's name is expected with a leading space, exactly as infoPartage2 shows it.
        assertEquals(" Bob", text(bagRow, R.id.infoPartage2));

        // Bob stops sharing his bag; a pull to refresh takes its row away.
        session.call("DELETE", "/wistikis/" + BAG + "/friends/" + StandInSession.ANN, null, session.token("bob@example.com", "secret2"));
        page.onRefresh();
        // onRefresh must turn the spinner on at once, before the await lets the refresh complete.
        assertTrue(swipe.isRefreshing());
        // Both the adapter count and the laid-out children must drop to 1, so a stale Bag row
        // still on screen cannot pass.
        await("list refreshed", () -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

        await("models loaded", () -> DaoManager.getInstance().getModel(model) != null);
        // Asserting GONE before connecting shows that the model alone is not enough: the badge
        // appears only once Keys is connected.
        assertEquals(View.GONE, row(list, "Keys").findViewById(R.id.daltetia_firmware_notification).getVisibility());
        StandInSession.connect(keys);
        await("firmware badge", () -> row(list, "Keys").findViewById(R.id.daltetia_firmware_notification).getVisibility() == View.VISIBLE);
        assertFalse(keys.isRinging());
        click(row(list, "Keys").findViewById(R.id.imageRingState));
        await("tag rings", keys::isRinging);
        // Advances the main looper's clock by 12000 ms; the tag must have stopped ringing by then.
        StandInSession.pass(12000);
        assertFalse(keys.isRinging());
    }

    /** J7 error path: a refresh that cannot reach the server stops the spinner and keeps the list shown. */
    @Test
    public void failedRefreshStopsTheSpinnerAndKeepsTheList() throws Exception {
        session = new StandInSession();
        session.addTag(StandInSession.ANN, StandInSession.ANN_PASSWORD, BAG, "Bag");
        session.login();
        openTagList();
        await("list loaded", () -> !swipe.isRefreshing() && list.getChildCount() == 1);

        session.server.stop();
        page.onRefresh();
        await("spinner stopped", () -> !swipe.isRefreshing());
        assertEquals("Bag", text(list.getChildAt(0), R.id.daltetiaName));
    }
}
