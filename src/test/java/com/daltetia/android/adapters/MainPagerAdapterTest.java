/*
 * Tests the main screen's three pages and the tutorial's six steps as their pager adapters build
 * them. Fragments on the main pager are found under the tag FragmentPagerAdapter gives them, built
 * from the pager id and position. The main test also checks that a tag row opens its details only
 * when the name is tapped. The tutorial test moves to each page, then checks that step's fragment
 * class and picture view.
 */
package com.daltetia.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltetia.android.JobTests;
import com.daltetia.android.R;
import com.daltetia.android.activities.DetailsActivity;
import com.daltetia.android.activities.MainActivity;
import com.daltetia.android.activities.TutorialActivity;
import com.daltetia.android.fragments.CommunityFragment;
import com.daltetia.android.fragments.DaltetiaListFragment;
import com.daltetia.android.fragments.MyAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class MainPagerAdapterTest {

    /**
     * FragmentPagerAdapter adds each fragment under "android:switcher:" + pager id + ":" +
     * position; with no fragment at that position, null comes back.
     */
    private static Fragment page(MainActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** J6 and J7: the three pages of the main screen, and a tap on a tag row opens its details. */
    @Test
    public void mainPagesShowAndTappingATagOpensItsDetails() {
        JobTests.storeAnnAndHerKeys();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets the pager add its fragments before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // The main screen opens on the middle page. From there the default offscreen limit keeps
        // both neighbouring pages alive, so all three have views.
        assertEquals(1, activity.pager.getCurrentItem());
        assertTrue(page(activity, 0) instanceof MyAccountFragment);
        assertTrue(page(activity, 1) instanceof DaltetiaListFragment);
        assertTrue(page(activity, 2) instanceof CommunityFragment);
        for (int i = 0; i < 3; i++) {
            assertNotNull(page(activity, i).getView());
        }

        RecyclerView list = (RecyclerView) page(activity, 1).getView().findViewById(R.id.listDaltetia);
        // One row stands for the one stored tag.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        ShadowActivity shadow = shadowOf(activity);
        // Starts made while the screen was built are cleared, so only the clicks below are
        // counted.
        shadow.clearNextStartedActivities();

        // The ring button rings; it doesn't open the details
        row.findViewById(R.id.imageRingState).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());

        // Tapping the name opens DetailsActivity with serial 42 and isLacoste false; the default
        // of true in the read makes sure the extra is really set.
        row.findViewById(R.id.daltetiaName).performClick();
        Intent details = shadow.getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(42L, details.getLongExtra("DALTETIA_SN", 0));
        assertEquals(false, details.getBooleanExtra("isLacoste", true));
    }

    /** J2: the six tutorial steps are pages with their picture. */
    @Test
    public void tutorialStepsAreCreated() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class,
                new Intent().putExtra("source", "test")).setup().get();
        // Index 5 is the last step. instantiateItem hands back the fragment the pager already
        // holds for that position, so its view can be checked.
        for (int i = 0; i < 6; i++) {
            activity.pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment step = (Fragment) activity.pager.getAdapter().instantiateItem(activity.pager, i);
            assertEquals("TutorialStep" + i + "Fragment", step.getClass().getSimpleName());
            assertNotNull(step.getView().findViewById(R.id.parallaxContent));
        }
    }
}
