/*
 * Shows the bonding step of adding a device and waits for its result on the SDK event bus. An
 * ownership-complete event stores the serial number and sets ownershipComplete. Once the matching
 * device reports INITIALIZED, whether already or through a later device state event, the
 * activation layout appears, and 2000 ms later the edit screen opens with that serial. An
 * ownership-fail event, or Bluetooth turning off, shows the failure layout instead. From there the
 * retry button goes back to AddDaltetiaActivity. The isLacoste flag from the starting intent is
 * passed on to whichever screen comes next.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerState;
import com.orhanobut.logger.Logger;
import com.daltetia.android.R;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.events.ConnectResultHolder;
import com.daltetia.sdk.events.DaltetiaHolder;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BondingActivity extends RequestPermissionBaseActivity {
    /**
     * Set only by onOwnershipCompleteEvent. It stops device state events from showing activation
     * before ownership has succeeded.
     */
    boolean ownershipComplete = false;
    /**
     * Null until the ownership event arrives. onDeviceBleStateEvent compares it against the device
     * MAC read as a long.
     */
    Long serialNumber;

    @Bind(R.id.activationLayout)
    RelativeLayout activationLayout;

    @Bind(R.id.bondingLayout)
    LinearLayout bondingLayout;

    @Bind(R.id.retryActivation)
    Button retryActivation;

    @BindColor(R.color.accent)
    public int orangeColor;

    @BindDrawable(R.drawable.add_daltetia_fail)
    Drawable failImage;

    @Bind(R.id.bounding_state)
    ImageView bounding_state;

    @Bind(R.id.daltetia_bonding_state)
    TextView daltetiaBondingState;
    /**
     * Read from the starting intent's "isLacoste" extra (default false). It is forwarded unchanged
     * to both the retry screen and the edit screen.
     */
    private boolean lacoste = false;
    /**
     * Created only in showActivation and cancelled in onDestroy, so the delayed openEditActivity
     * cannot run after the activity is destroyed.
     */
    private Timer activationTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonding);
        ButterKnife.bind(this);
        // Starts null, so no device state event can match until an ownership event supplies the
        // serial.
        serialNumber = null;

        lacoste = getIntent().getBooleanExtra("isLacoste", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning is stopped whenever this screen comes to the foreground, because bonding is
        // already under way.
        DaltetiaBleManager.getInstance().stopChipoloScan();
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.AddDaltetiaStep2);
    }

    @Override
    protected void onPause() {


        super.onPause();
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.AddDaltetiaStep2);
    }

    @Override
    protected void onDestroy() {
        // Null if showActivation never ran, for example on failure or when leaving early.
        if (activationTimer != null) {
            activationTimer.cancel();
        }
        super.onDestroy();
    }


    @OnClick(R.id.retryActivation)
    public void retryActivation() {
        //go to first step
        Intent newIntent = new Intent(this, AddDaltetiaActivity.class);
        newIntent.putExtra("isLacoste", lacoste);
        startActivity(newIntent);
        finish();


    }



    public void openEditActivity() {


        Intent newIntent = new Intent(this, EditNewDaltetiaInfosActivity.class);
        newIntent.putExtra("isLacoste", lacoste);
        // When reached through showActivation, this serial has already been set by the ownership
        // event, because both routes into showActivation require it.
        newIntent.putExtra("DALTETIA_SN", serialNumber);
        startActivity(newIntent);
        finish();

    }

    /**
     * Sticky delivery hands over a DaltetiaHolder posted before this subscriber was registered.
     * Removing it right away keeps it from being delivered again to later subscribers or later
     * registrations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 10)

    public void onOwnershipCompleteEvent(DaltetiaHolder daltetiaHolder) {

        DaltetiaManager.eventBus.removeStickyEvent(daltetiaHolder);


        ownershipComplete = true;
        serialNumber = daltetiaHolder.getDaltetia().getSerial_number();
        BleDevice device = DaltetiaBleManager.getInstance().getDevice(daltetiaHolder.getDaltetia());
        // If the device is already initialized, activation shows now. Otherwise
        // onDeviceBleStateEvent waits for it to enter INITIALIZED.
        if (device.is(BleDeviceState.INITIALIZED)) {
            showActivation();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOwnershipFailEvent(ConnectResultHolder connectResultHolder) {
        // Also sticky, so a failure posted before registration is still shown. It is removed so it
        // is not replayed.
        DaltetiaManager.eventBus.removeStickyEvent(connectResultHolder);

        //we have an error
        Logger.d(connectResultHolder.toString());
        //show the fail layout to the user

        showFailure();

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleStateEvent(BleManager.StateListener.StateEvent stateEvent) {
        // Either OFF or TURNING_OFF ends bonding with the failure view. Other Bluetooth state
        // changes are ignored.
        if (stateEvent.didEnterAny(BleManagerState.OFF, BleManagerState.TURNING_OFF)) {
            Logger.d(stateEvent.toString());
            showFailure();
        }

    }

    private void showActivation() {
        // Tints the state image with the accent color. showFailure clears this tint before setting
        // the fail image.
        bounding_state.setColorFilter(orangeColor, PorterDuff.Mode.SRC_ATOP);
        bondingLayout.setVisibility(View.GONE);
        activationLayout.setVisibility(View.VISIBLE);

        //unregister, we don't want anything else
        if (DaltetiaManager.eventBus.isRegistered(this)) {
            // After this, no fail, Bluetooth-off or device event can replace the activation view
            // while the timer is pending.
            DaltetiaManager.eventBus.unregister(this);
        }
        activationTimer = new Timer();
        // The task runs once after 2000 ms on the Timer's own thread, not the main thread.
        activationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                openEditActivity();
            }
        }, 2000);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceBleStateEvent(BleDevice.StateListener.StateEvent stateEvent) {

        // This local variable shadows the field; the condition below compares the two through
        // this.serialNumber.
        Long serialNumber = BleUtils.getMacAsLong(stateEvent.device());
        // All four conditions must hold. For example, a serial of 42 stored by the ownership event
        // matches only a device whose MAC reads as 42 when it enters INITIALIZED; entering any
        // other state does nothing.
        if (this.serialNumber != null && this.serialNumber.equals(serialNumber) && ownershipComplete && stateEvent.didEnter(BleDeviceState.INITIALIZED)) {

            showActivation();
        }


    }

    /**
     * Reuses the activation layout rather than the bonding one, but shows the retry button, swaps
     * in the fail image and sets the error text.
     */
    private void showFailure() {
        bondingLayout.setVisibility(View.GONE);
        activationLayout.setVisibility(View.VISIBLE);
        retryActivation.setVisibility(View.VISIBLE);
        bounding_state.clearColorFilter();
        bounding_state.setImageDrawable(failImage);
        daltetiaBondingState.setText(R.string.dialog_message_addDaltetia_failed_error);
    }
}
