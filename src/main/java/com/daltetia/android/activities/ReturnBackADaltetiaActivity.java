/*
 * Drives the return flow for a found device. Continue checks Bluetooth, starts a BLE scan, shows a
 * progress dialog and schedules a 35-second timeout. The first NearbyDeviceEvent stops the scan
 * and passes the device, with the last known position, to DaltetiaManager. A
 * DeclareDaltetiaFoundRequest event then either opens the chat for the returned thread or logs the
 * server error. Bus events arrive only between onResume and onPause. Cancel, timeout and discovery
 * each clear waitingForDaltetia on the main thread.
 */
package com.daltetia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleManagerState;
import com.orhanobut.logger.Logger;
import com.daltetia.android.R;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.ble.NearbyDeviceEvent;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.location.LocationService;
import com.daltetia.sdk.ws.model.Position;
import com.daltetia.sdk.ws.model.ResponseMessage;
import com.daltetia.sdk.ws.request.DeclareDaltetiaFoundRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen that scans for a nearby lost Daltetia and declares it found. waitingForDaltetia gates both
 * the discovery handler and the timeout, so at most one device is taken per scan.
 */
public class ReturnBackADaltetiaActivity extends RequestPermissionBaseActivity {
    /**
     * These views are filled by ReturnBackADaltetiaActivity$$ViewBinder during ButterKnife.bind in
     * onCreate, are null before that, and are reset to null by its unbind.
     */
    @Bind(R.id.toolbar)
    public Toolbar tb;
    @Bind(R.id.right_icon)
    public ImageView rightIcon;
    @Bind(R.id.middle_icon)
    public ImageView middleIcon;
    @Bind(R.id.middle_text)
    public TextView middleText;
    @Bind(R.id.icon_voila)
    public ImageView icon_voila;

    /**
     * Set by the same binder from R.dimen.translation_y in pixels; it is the horizontal distance
     * icon_voila slides in onCreate.
     */
    @BindDimen(R.dimen.translation_y)
    public float slideOffset;


    private MaterialDialog returnProgressDialog;
    private MaterialDialog bluetoothOffDialog;
    private MaterialDialog infoDialog;


    /**
     * True from a Continue tap until the first of cancel, timeout or discovery. All three read and
     * write it on the main thread, because the timer hands its work over with runOnUiThread.
     */
    private boolean waitingForDaltetia;
    private static String logTag = ReturnBackADaltetiaActivity.class.getName();
    /**
     * Holds the one pending not-found timeout; it is replaced on each Continue tap and cancelled
     * in onDestroy.
     */
    private Timer notFoundTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_back_a_daltetia);

        // Binding must follow setContentView so the ids resolve, and must come before the uses of
        // tb, the icons and slideOffset below.
        ButterKnife.bind(this);
        setSupportActionBar(tb);
        middleIcon.setVisibility(View.VISIBLE);
        middleText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.INVISIBLE);

        // Slides the icon horizontally by slideOffset while y stays the same. fillAfter keeps it at
        // the end offset after the 1000 ms run.
        TranslateAnimation animation = new TranslateAnimation(icon_voila.getX() , icon_voila.getX()+slideOffset, icon_voila.getY(), icon_voila.getY());
        animation.setDuration(1000L);
        animation.setStartTime(1000L);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        icon_voila.startAnimation(animation);

        returnProgressDialog = new MaterialDialog.Builder(this).title(R.string.title_returnDaltetia).content(R.string.dialog_message_returnDaltetia_inProgress_android)
                .negativeText(R.string.button_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Clearing waitingForDaltetia turns the pending timeout and any later scan
                        // events into no-ops.
                        returnProgressDialog.dismiss();
                        DaltetiaBleManager.getInstance().stopDaltetiaScan();
                        waitingForDaltetia = false;
                        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ReturnDaltetiaCancel);
                        dialog.dismiss();
                    }
                }).progress(true, 0).cancelable(false).build();

        // Built with only a title; onContinueClicked sets its content and button just before
        // showing it.
        bluetoothOffDialog = new MaterialDialog.Builder(this)
                .title(R.string.notification_title_bluetoothDeactivated_android).build();

        infoDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_returnDaltetia_info)
                .content(R.string.dialog_message_returnDaltetia_info)
                .positiveText(R.string.button_close)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ReturnDaltetiaInformation);
                        dialog.cancel();
                    }
                })
                .cancelable(false)
                .build();
    }

    @OnClick(R.id.left_icon)
    public void onBackClick(){
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume has already registered this same object, so the check keeps EventBus from
        // being asked to register it a second time, which it rejects with an exception.
        if (!DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.register(this);
        }
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.ReturnDaltetia);
    }


    @Override
    public void onPause() {
        // Unregistering before super.onPause makes the base class's own isRegistered check false,
        // so it skips its unregister. After this, no scan or request events reach this screen.
        if (DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.unregister(this);
        }
        super.onPause();
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.ReturnDaltetia);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending timeout so its task never runs against a destroyed activity.
        if (notFoundTimer != null) {
            notFoundTimer.cancel();
        }
        super.onDestroy();
    }

    @OnClick(R.id.buttonContinue)
    public void onContinueClicked(){
            // With Bluetooth off, no scan starts and waitingForDaltetia is left unchanged. The
            // isShowing check keeps repeated taps from showing the dialog again while it is open.
            if(DaltetiaBleManager.getInstance().getBleManager().is(BleManagerState.OFF)){
                if(!bluetoothOffDialog.isShowing()) {
                    bluetoothOffDialog.setContent(R.string.notification_message_bluetoothDeactivated_android);
                    bluetoothOffDialog.setActionButton(DialogAction.POSITIVE, R.string.button_ok);
                    bluetoothOffDialog.show();
                }
            }else {
                waitingForDaltetia = true;
                returnProgressDialog.show();
                if (!DaltetiaBleManager.getInstance().startDaltetiaScan()) {
                }
                // Cancelling the earlier timer first means a second Continue tap restarts the
                // 35-second countdown instead of leaving an older timeout that would fire early.
                if (notFoundTimer != null) {
                    notFoundTimer.cancel();
                }
                notFoundTimer = new Timer();
                final Activity activity = this;
                // The TimerTask runs on the Timer's own thread, so its work is posted to the UI
                // thread, where the dialogs and waitingForDaltetia are touched.
                notFoundTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If cancel or a discovery has already cleared the flag, the
                                // timeout does nothing. Otherwise it stops the scan and reports
                                // that nothing was found; for example, a tap at t=0 with no
                                // discovery shows this dialog at t=35 s.
                                if (waitingForDaltetia) {
                                    returnProgressDialog.dismiss();
                                    DaltetiaBleManager.getInstance().stopDaltetiaScan();
                                    waitingForDaltetia = false;
                                    MaterialDialog dialog = new MaterialDialog.Builder(activity)
                                            .title(R.string.dialog_title_returnDaltetia_notFound)
                                            .content(R.string.dialog_message_returnDaltetia_notFound)
                                            .cancelable(false)
                                            .positiveText(R.string.button_ok)
                                            .build();
                                    dialog.show();
                                }
                            }
                        });
                    }
                }, 35 * 1000); //stop the scan after 35 sec
            }
    }

    @OnClick(R.id.infos)
    public void onInfosClicked(){
        infoDialog.show();
    }

    private Position getCurrentPosition() {
        Location loc = LocationService.getInstance().getLastLocation();

        // Without a last known location, latitude, longitude and accuracy are all 0. Accuracy is a
        // float widened to double by adding 0.0, so 8.0f gives 8.0.
        return new Position(loc != null ? loc.getLatitude() : 0, loc != null ? loc.getLongitude() : 0, loc != null ? loc.getAccuracy() + 0.0 : 0.0, null,"","","","","","");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLostDaltetiaDiscoveredEvent(NearbyDeviceEvent scanEvent) {
        // Clearing the flag first turns any further NearbyDeviceEvent from this scan into a no-op
        // and disarms the timeout, so only the first device is reported. The progress dialog stays
        // up until onNewConversation dismisses it.
        if(waitingForDaltetia){
            waitingForDaltetia = false;
            BleDevice device = scanEvent.getEvent().device();
            Logger.t(logTag).i("Found lost Daltetia: Mac: %s", device.getMacAddress());
            DaltetiaBleManager.getInstance().stopDaltetiaScan();
            DaltetiaManager.getInstance().updateDevicePosition(device, getCurrentPosition());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewConversation(DeclareDaltetiaFoundRequest declareDaltetiaFoundRequestEvent) {
        // Dismissed for both outcomes; on failure the user stays on this screen and can tap
        // Continue again.
        returnProgressDialog.dismiss();
        if(declareDaltetiaFoundRequestEvent.isSuccess()) {
            new AnalyticsEvent("serialNumber", "" + declareDaltetiaFoundRequestEvent.getDaltetiaId());
            AnalyticsTracker.getInstance().logEvent(EventType.EVENT, AnalyticsAction.ReturnDaltetiaFound);
            // The thread id from the response body becomes CONVERSATION_ID for ChatActivity.
            // finish then removes this screen, so Back from the chat skips it.
            ResponseMessage message = declareDaltetiaFoundRequestEvent.getResponse().body();

            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("CONVERSATION_ID", message.getThread().getId());
            startActivity(intent);
            finish();
        }else{
            // The parsed error goes to analytics as server_error, with the device id added as
            // serialNumber; for example, id 42 gives serialNumber "42".
            AnalyticsEvent analytics = new AnalyticsEvent("server_error", String.valueOf(declareDaltetiaFoundRequestEvent.parseErrorResponse()));
            analytics.put("serialNumber",""+declareDaltetiaFoundRequestEvent.getDaltetiaId());
            AnalyticsTracker.getInstance().logEvent(EventType.ERROR, AnalyticsAction.ReturnDaltetia, analytics);
        }
    }
}
