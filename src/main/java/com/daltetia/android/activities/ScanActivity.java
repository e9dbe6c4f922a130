/*
 * Finds a nearby device over Bluetooth LE, starts connecting to it, hands off to BondingActivity
 * and finishes itself. Each onResume first checks the devices already advertising for one
 * discovered within the last 10 ms, and otherwise starts a scan. Discovery and scan-state events
 * then arrive on the event bus, which is registered in onResume and unregistered in onPause or
 * just before a hand-off. bondingStarted stops any of these three paths from starting a second
 * connection, and scanInProgress pairs a scan's start with its end so the end-of-scan check runs
 * once per scan.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerState;
import com.orhanobut.logger.Logger;
import com.daltetia.android.R;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.ble.FoundDeviceEvent;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanActivity extends RequestPermissionBaseActivity {

    static final String TAG = ScanActivity.class.getSimpleName();
    /**
     * Built once in onCreate and shown when a finished scan left no recently discovered device;
     * isShowing checks keep it from being shown twice.
     */
    private MaterialDialog notFoundDialog;
    private MaterialDialog bluetoothOffDialog;
    /**
     * Set only when the bus reports that SCANNING was entered; an exit is handled only if that
     * entry was seen while registered.
     */
    private boolean scanInProgress = false;
    /**
     * Set to true right after connectDevice; every connecting path checks it first, so
     * connectDevice runs at most once per instance.
     */
    private boolean bondingStarted;
    /**
     * Read from the launching intent's isLacoste extra, defaulting to false, and forwarded
     * unchanged to BondingActivity or AddDaltetiaActivity.
     */
    private boolean isLacoste = false;

    @Bind(R.id.ScanProgress)
    public ImageView scanProgress;

    @Bind(R.id.cercularImage)
    ImageView cercularImage;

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

    @Bind(R.id.titleAddDaltetia)
    TextView titleAddDaltetia;

    @Bind(R.id.trouseLacoste)
    ImageView trouseLacoste;

    /**
     * Filled by ButterKnife.bind, so it must not be read before the bind call in onCreate.
     */
    @BindDimen(R.dimen.translation_y) public float slideOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Must follow setContentView, since the views are looked up in the inflated layout; every
        // bound field is null until then.
        ButterKnife.bind(this);

        setSupportActionBar(tb);

        middleIcon.setVisibility(View.VISIBLE);
        middleText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.INVISIBLE);

        // Slides the icon horizontally by slideOffset. Start and end Y are equal, so there is no
        // vertical movement.
        Animation animation = new TranslateAnimation(icon_voila.getX(), icon_voila.getX() + slideOffset, icon_voila.getY(), icon_voila.getY());
        animation.setDuration(1000);
        animation.setStartTime(1000);
        // Fill-after keeps icon_voila at its end position once the slide completes, instead of
        // snapping back.
        animation.setFillEnabled(true);
        animation.setFillAfter(true);

        icon_voila.startAnimation(animation);

        // Not cancelable, so the user must choose: quit finishes this screen, and retry calls
        // onResume directly to check the advertising list and scan again.
        notFoundDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_addDaltetia_notFound)
                .content(R.string.dialog_message_addDaltetia_notFound)
                .positiveText(R.string.button_retry)
                .negativeText(R.string.button_quit)
                .cancelable(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        finish();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // A direct call reruns the whole of onResume, including super.onResume and
                        // the page-view analytics event.
                        onResume();
                    }
                })
                .build();

        // positiveText is set twice on this builder, and the later button_turnOn label is the one
        // kept. Unlike notFoundDialog, cancelability is left at the builder's default.
        bluetoothOffDialog = new MaterialDialog.Builder(this)
                .title(R.string.error_title)
                .content(R.string.error_message_noBluetooth)
                .positiveText(R.string.button_retry)
                .negativeText(R.string.button_quit)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        finish();
                    }
                })
                .positiveText(R.string.button_turnOn)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        DaltetiaBleManager mgr = DaltetiaBleManager.getInstance();

                        // turnOn is requested only when the manager reports OFF; in any other
                        // state the button just retries through onResume.
                        if (mgr.isManagerState(BleManagerState.OFF)) {
                            mgr.getBleManager().turnOn();
                        }

                        onResume();
                        dialog.dismiss();
                    }
                })
                .build();

        // Reset on each creation, so a new instance of this screen can connect again.
        bondingStarted = false;

        isLacoste = getIntent().getBooleanExtra("isLacoste", false);

        if (isLacoste) {
            middleIcon.setImageResource(R.drawable.logo_lacoste);
            titleAddDaltetia.setText("AJOUTER UN TAGGO\n NORDEN");
            trouseLacoste.setVisibility(View.VISIBLE);
            cercularImage.setImageDrawable(getDrawable(R.drawable.pairing_two));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can also be called from the dialogs while already registered, and EventBus
        // throws when the same subscriber registers twice.
        if (!DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.register(this);
        }

        // Devices the manager currently sees advertising; a recent one lets the screen connect
        // without scanning.
        List<BleDevice> list = DaltetiaBleManager.getInstance().findAdvertisingWistikis();

        if(list.size() > 0 && !bondingStarted) {
            BleDevice device = list.get(0);
            int i = 0;
            // Stops at the first device discovered no more than 10 ms ago, or at the last element.
            // With ages 50, 5 and 20 ms, index 0 fails, index 1 matches and the loop stops there.
            // If all ages exceed 10, the loop ends on the last device, the check below fails and a
            // scan starts instead.
            while (System.currentTimeMillis() - device.getLastDiscoveryTime().toMilliseconds() > 10 && i < list.size()-1) {
                device = list.get(++i);
            }
            if (System.currentTimeMillis() - device.getLastDiscoveryTime().toMilliseconds() <= 10) {
                // Unregistering before connectDevice means no later discovery or scan event
                // reaches this screen while it hands off.
                if (DaltetiaManager.eventBus.isRegistered(this)) {
                    DaltetiaManager.eventBus.unregister(this);
                }

                DaltetiaManager.getInstance().connectDevice(device);
                bondingStarted = true;
                Intent bondingIntent = new Intent(ScanActivity.this, BondingActivity.class);
                bondingIntent.putExtra("isLacoste", isLacoste);
                startActivity(bondingIntent);
                // Dismissed because finish follows; a retry from this dialog can lead straight
                // into this branch.
                notFoundDialog.dismiss();
                finish();
            }
            else {
                // Devices are advertising, but none was seen recently enough, so a fresh scan is
                // started.
                startScan();
            }
        }
        else {
            startScan();
        }

        // Analytics
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.AddDaltetiaStep1);
    }

    private void startScan() {
        DaltetiaBleManager mgr = DaltetiaBleManager.getInstance();

        // When the scan cannot start, the Bluetooth dialog appears only if the manager is OFF; in
        // any other state nothing is shown and no animation runs.
        if(!mgr.startChipoloScan()) {

            if(mgr.isManagerState(BleManagerState.OFF)) {
                bluetoothOffDialog.show();
            }

        }
        else {
            // The rotation runs only after a successful start and is cleared again in onPause.
            Animation sonar = AnimationUtils.loadAnimation(this, R.anim.rotate);
            sonar.setFillAfter(true);
            scanProgress.startAnimation(sonar);
        }
    }

    @OnClick(R.id.left_icon)
    public void onBackClick() {
        // Goes back explicitly to AddDaltetiaActivity with the same isLacoste value, then closes
        // this screen.
        Intent intent = new Intent(ScanActivity.this, AddDaltetiaActivity.class);
        intent.putExtra("isLacoste", isLacoste);
        startActivity(intent);
        // Dismissing before finish keeps the not-found dialog from outliving the screen if it was
        // showing.
        notFoundDialog.dismiss();
        finish();
    }

    /**
     * Delivered on the main thread, so it never interleaves with onResume or onBleStateEvent. The
     * event itself is the discovery, so no 10 ms freshness check is made here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreeDaltetiaDiscoveredEvent(FoundDeviceEvent event) {

        // Ignore if bonding already started
        if (bondingStarted) {
            return;
        }

        // This handler runs only while the screen is registered, so it unregisters without first
        // checking.
        DaltetiaManager.eventBus.unregister(this);

        BleDevice device = event.getEvent().device();

        Logger.t(TAG).i("Found new Taggo: Mac: %s", device.getMacAddress());

        // The scan is stopped before connecting; notFoundDialog is not dismissed here and is left
        // to onStop.
        DaltetiaBleManager.getInstance().stopChipoloScan();
        DaltetiaManager.getInstance().connectDevice(device);

        bondingStarted = true;
        Intent bondingIntent = new Intent(ScanActivity.this, BondingActivity.class);
        bondingIntent.putExtra("isLacoste", isLacoste);
        startActivity(bondingIntent);
        finish();
    }

    @Override
    public void onPause() {
        // With the bus unregistered and the scan stopped, results reach the screen only while it
        // is in front; the next onResume starts over.
        DaltetiaManager.eventBus.unregister(this);
        DaltetiaBleManager.getInstance().stopChipoloScan();
        scanProgress.clearAnimation();
        scanProgress.clearAnimation();

        // After super.onPause, the timed page-view event started by each onResume is closed.
        super.onPause();

        // Analytics
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.AddDaltetiaStep1);
    }

    @Override
    protected void onStop() {
        if(notFoundDialog.isShowing()) {
            // dismiss() keeps the same dialog instance so it can be shown again later, and leaves no
            // window behind when the screen is destroyed.
            notFoundDialog.dismiss();
        }
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleStateEvent(BleManager.StateListener.StateEvent event) {
        // Bluetooth going off shows its dialog whatever the scan or bonding state.
        if (event.didEnterAny(BleManagerState.OFF, BleManagerState.TURNING_OFF)) {
            bluetoothOffDialog.show();
        } else if(event.didEnter(BleManagerState.SCANNING) && !scanInProgress) {
            scanInProgress = true;
        } else if (event.didExit(BleManagerState.SCANNING) && scanInProgress) {
            scanInProgress = false;
            List<BleDevice> list = DaltetiaBleManager.getInstance().findAdvertisingWistikis();
            // An empty list after a scan means no device was found.
            if (list.size() == 0) {
                Logger.t(TAG).w("Scan finished without finding any Taggo");
                if (!notFoundDialog.isShowing()) {
                    notFoundDialog.show();
                }
            } else {
                // A discovery event may have started bonding during the scan; if so, nothing more
                // is done.
                if (bondingStarted) {
                    return;
                }
                BleDevice device = list.get(0);
                int i = 0;
                // Same selection as in onResume: the first device seen within 10 ms, or else the
                // last one, which then fails the check below.
                while (System.currentTimeMillis() - device.getLastDiscoveryTime().toMilliseconds() > 10 && i < list.size()-1) {
                    device = list.get(++i);
                }
                if (System.currentTimeMillis() - device.getLastDiscoveryTime().toMilliseconds() <= 10) {
                    if (DaltetiaManager.eventBus.isRegistered(this)) {
                        DaltetiaManager.eventBus.unregister(this);
                    }

                    DaltetiaManager.getInstance().connectDevice(device);
                    bondingStarted = true;
                    Intent bondingIntent = new Intent(ScanActivity.this, BondingActivity.class);
                    bondingIntent.putExtra("isLacoste", isLacoste);
                    startActivity(bondingIntent);
                    finish();
                }
                else {
                    // Devices exist but all are stale, so the user gets the same retry-or-quit
                    // choice as after an empty scan.
                    if (!notFoundDialog.isShowing()) {
                        notFoundDialog.show();
                    }
                }
            }
        }
    }
}
