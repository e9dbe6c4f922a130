/*
 * Shows the three-page pager and keeps the toolbar in step with it. A page transformer slides the
 * toolbar and crossfades the two daltetia icons during a swipe. onPageSelected then snaps the
 * toolbar to its final offset, scales the selected side icon and records page-view analytics.
 * onCreate also starts the service and the threads, devices and, when stale, model loads, and the
 * threads-loaded event triggers the message load. A NEW_MESSAGE extra, seen on resume or on a new
 * intent, jumps to the community page and opens the chat.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.apptentive.android.sdk.Apptentive;
import com.daltetia.android.R;
import com.daltetia.android.adapters.MainPagerAdapter;
import com.daltetia.android.tools.ImageUtils;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.dao.events.ThreadsListRefreshCompleteEvent;
import com.daltetia.sdk.device.DeviceManager;
import com.daltetia.sdk.service.DaltetiaService;
import com.daltetia.sdk.state.ThreadsRefreshedEvent;
import com.daltetia.sdk.ws.DaltetiaApiClient;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts a three-page pager: 0 account, 1 daltetia list, 2 community. It animates the toolbar icons
 * while swiping and starts the initial data loads.
 */
public class MainActivity extends LocationSettingsActivity {


    @Bind(R.id.pager) public ViewPager pager;
    @Bind(R.id.account_icon) public ImageButton accountIcon;
    @Bind(R.id.daltetia_icon_i) public ImageButton daltetiaIconI;
    @Bind(R.id.daltetia_icon) public ImageButton daltetiaIcon;
    @Bind(R.id.community_icon) public ImageButton community_icon;
    @Bind(R.id.toolbar) public Toolbar toolbar;

    /**
     * Static and wrapped by Collections.synchronizedMap, so one map is shared by every instance
     * and thread. Each single call is synchronized, but a check followed by a put is not atomic.
     */
    public static Map<String,Boolean> stateFlags = Collections.synchronizedMap(new HashMap<String, Boolean>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = new Intent(this, DaltetiaService.class);
        // Started here as in LoginActivity; a start request for a running service is delivered to
        // that service again rather than creating a second one.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            startForegroundService(intent);
        else startService(intent);
        ButterKnife.bind(this);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager(), this);
        pager.setAdapter(pagerAdapter);
        // Opens on the daltetia list, the middle page.
        pager.setCurrentItem(1);
        //update the tab icons and the page tracking when a page gets selected
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The listener is set after setCurrentItem(1), so that first selection never reaches
            // updateTabIcons; previousPage starts at 1 to match it.
            private int previousPage = 1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int page) {
                // Runs once per selected page, whether the change came from a swipe or from a
                // setCurrentItem call by the icon handlers.
                updateTabIcons(previousPage,page);
                previousPage = page;
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(android.view.View view, float position) {

                // position is each page's offset from the current page in page widths: 0 is
                // centred, -1 is one page to the left and 1 is one page to the right.
                int pageWidth = view.getWidth();

                // Off-screen pages snap the two daltetia icons to their rest state: daltetiaIcon
                // is shown on page 1 and daltetiaIconI on the side pages.
                if (position <= -1) { // (-Infinity,-1]
                    // This page is way off-screen to the left.
                    view.setAlpha(1);
                    if(pager.getCurrentItem() == 1) {
                        daltetiaIcon.setAlpha(1.0f);
                        daltetiaIconI.setAlpha(0.0f);
                    }else {
                        daltetiaIcon.setAlpha(0.0f);
                        daltetiaIconI.setAlpha(1.0f);
                    }
                } else if (position < 1) { // (-1,1)
                    // Skipping 0 keeps position / Math.abs(position) from becoming 0/0, which is
                    // NaN for floats. The translation is (position minus its sign) times
                    // 3*pageWidth/8, which uses integer division. With pageWidth 1080 the factor
                    // is 405, so position 0.25 gives (0.25 - 1) * 405 = -303.75 px and position
                    // -0.25 gives +303.75 px.
                    if(position != 0) { // si position est differente de 0
                        //on change la position de la toolbar en fonction du pourcentage du swipe
                        toolbar.setTranslationX((position - position / Math.abs(position) * 1) * (3 * pageWidth / 8));
                        // The daltetia icon is fully shown at |position| 1, and the alternate icon
                        // at |position| 0.
                        float alphaRatio = Math.abs(position); // this is for alpha animation
                        // For position 0.25, daltetiaIcon gets alpha 0.25 and daltetiaIconI gets
                        // 0.75.
                        daltetiaIcon.setAlpha(alphaRatio);
                        daltetiaIconI.setAlpha(1 - alphaRatio);
                    }

                } else { // [1,+Infinity)
                    // This page is way off-screen to the right.
                    view.setAlpha(1);
                    if(pager.getCurrentItem() == 1) {
                        daltetiaIcon.setAlpha(1.0f);
                        daltetiaIconI.setAlpha(0.0f);
                    }else {
                        daltetiaIcon.setAlpha(0.0f);
                        daltetiaIconI.setAlpha(1.0f);
                    }
                }
            }
        });

        // These loads are sent on every onCreate, and the threads result is handled by
        // onThreadsListRefreshed below.
        DaltetiaApiClient.getInstance().loadThreads();
        DaltetiaApiClient.getInstance().loadDevices();
        // The saved timestamp defaults to 0, so a first run always loads models. After that,
        // models reload once 3600000 * 12 = 43,200,000 ms (12 hours) have passed.
        long localModelDate = DaltetiaManager.getInstance().getPreferences().getLong(DeviceManager.LAST_FIRMWARE_LIST_UPDATE_KEY, 0);
        if((new Date().getTime() - localModelDate) > (3600000 *12)) //load model every 12 hours
            DaltetiaApiClient.getInstance().loadModels();
        DaltetiaManager.getInstance().enqueueModelDownloads();
        startStorageAction("RESTORE_DALTETIA");
    }

    @OnClick(R.id.account_icon)
    public void showAccountFrag() {
        // The guard skips setCurrentItem when the page is already shown.
        if(pager.getCurrentItem() != 0)
            pager.setCurrentItem(0);//the animations are set by the page change listener
    }
    @OnClick(R.id.daltetia_icon)
    public void showDaltetiaListFrag() {
        if(pager.getCurrentItem() != 1)
            pager.setCurrentItem(1);
    }
    @OnClick(R.id.daltetia_icon_i)
    public void showDaltetiaListFragI() {
        if(pager.getCurrentItem() != 1)
            pager.setCurrentItem(1);
    }
    @OnClick(R.id.community_icon)
    public void showCommunityFrag() {
        if(pager.getCurrentItem() != 2)
            pager.setCurrentItem(2);
    }

    /**
     * Snaps the toolbar to its resting X for the selected page, scales the selected side icon to
     * 1.4 and resets the other one. It then logs the new page view and ends the timed event of the
     * page that was left. A position equal to previousPosition ends no event, and positions
     * outside 0 to 2 change nothing.
     */
    private void updateTabIcons(int previousPosition, int position) {
        switch (position) {

            // The offset centres the account icon where the daltetia icon sits. With daltetiaIcon
            // at x 500 and width 100 and accountIcon width 80, the toolbar X becomes 500 + 50 - 40
            // = 510.
            case 0:
                // sets the toolbar in its real position
                toolbar.setX(daltetiaIcon.getX() + daltetiaIcon.getWidth()/2 - accountIcon.getWidth()/2);
                ImageUtils.createScaleAnimator(accountIcon, 1.4f).start();
                ImageUtils.createScaleResetAnimator(community_icon).start();
                daltetiaIcon.setAlpha(0.0f);
                AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.Account);
                if(previousPosition == 1)
                    AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.DaltetiaList);
                else if(previousPosition == 2) {
                    AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.Community);
                }
                break;

            case 1:
                // sets the toolbar in its real position
                toolbar.setX(0);
                ImageUtils.createScaleResetAnimator(accountIcon).start();
                ImageUtils.createScaleResetAnimator(community_icon).start();
                daltetiaIcon.setAlpha(1.0f);
                AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.DaltetiaList);
                if(previousPosition == 0)
                    AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.Account);
                else if(previousPosition == 2) {
                    AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.Community);
                }
                break;

            // Mirrors case 0 with a negative offset, using the community icon's width.
            case 2:
                // sets the toolbar in its real position
                toolbar.setX(-(daltetiaIcon.getX() + daltetiaIcon.getWidth() / 2 - community_icon.getWidth()/2 ));
                ImageUtils.createScaleAnimator(community_icon, 1.4f).start();
                ImageUtils.createScaleResetAnimator(accountIcon).start();
                daltetiaIcon.setAlpha(0.0f);
                AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.Community);
                if(previousPosition == 1)
                    AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.DaltetiaList);
                else if(previousPosition == 0) {
                    AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.Account);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing the activity's own intent here also handles a NEW_MESSAGE extra that arrived
        // with the launch, not only one delivered through onNewIntent.
        onNewIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Apptentive.engage(this,"RATE_ANDROID_APP");
    }

    @Override
    public void onNewIntent(Intent it) {
        Bundle extras = it.getExtras();
        if (extras != null && extras.containsKey("NEW_MESSAGE")) {
            // getLong gives 0 when the value is not a long. The id is passed to ChatActivity under
            // CONVERSATION_ID after the pager switches to the community page.
            Long conversationId = extras.getLong("NEW_MESSAGE");
            pager.setCurrentItem(2);
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("CONVERSATION_ID", conversationId);
            startActivity(intent);
            // handled once, so that onResume does not open the chat again
            it.removeExtra("NEW_MESSAGE");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * BACKGROUND runs the handler off the main thread. Only a successful refresh loads messages
     * and posts a sticky ThreadsRefreshedEvent, which the bus keeps so that subscribers registered
     * later still receive the latest one.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onThreadsListRefreshed(ThreadsListRefreshCompleteEvent event) {
        if(event.isSuccess()) {
            DaltetiaApiClient.getInstance().loadMessages();
            DaltetiaManager.eventBus.postSticky(new ThreadsRefreshedEvent());
        }
    }
}
