/*
 * Presents one tracked device (a Daltetia) as a RecyclerView row and keeps that row current from
 * events on the shared DaltetiaManager event bus. A caller sets serialNumber, activity and the
 * listener, then calls bind, which records macAddress and fans out to bindShares (socket
 * connection, sharing, and through updateRingState the ring button), the avatar, lost styling and
 * bindLocation. Every subscribed handler receives events for all devices, filters them by
 * serialNumber or macAddress, and re-runs the matching part of that binding path on the main
 * thread. Taps either ring or mute the device directly or are forwarded to the ItemActionListener
 * with the row position.
 */
package com.daltetia.android.adapters.holders;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amulyakhare.textdrawable.TextDrawable;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.rey.material.widget.Slider;
import com.squareup.picasso.Picasso;
import com.daltetia.DaltetiaApplication;
import com.daltetia.android.R;
import com.daltetia.android.listener.ItemActionListener;
import com.daltetia.android.tools.AVLoadingIndicatorView;
import com.daltetia.android.tools.ImageUtils;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.android.ui.DaltetiaRelativeTimeTextView;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.RingState;
import com.daltetia.sdk.ble.RssiTracker;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.events.DeviceConnectionEvent;
import com.daltetia.sdk.events.DeviceEvent;
import com.daltetia.sdk.events.DeviceHolder;
import com.daltetia.sdk.events.RssiUpdateEvent;
import com.daltetia.sdk.events.DaltetiaRef;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.ConnectedDaltetia;
import com.daltetia.sdk.dao.model.Device;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.holders.DaltetiaHolder;
import com.daltetia.sdk.socket.SocketManager;
import com.daltetia.sdk.state.ConnectedDaltetiaHolder;
import com.daltetia.sdk.ws.request.CreateDaltetiaOwnershipRequest;
import com.daltetia.sdk.ws.request.DaltetiaUpdateRequest;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Once registered in the constructor, the holder reacts to whichever device its serialNumber and
 * macAddress currently name, and these change as rows are rebound.
 */
public class DaltetiaViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.infoPartage1)
    public TextView infosShare1;
    @Bind(R.id.infoPartage2)
    public TextView infosShare2;
    @Bind(R.id.sharesImg)
    public ImageView sharesImg;
    @Bind(R.id.imageDaltetiaAavtar)
    public CircularImageView daltetiaAvatar;
    @Bind(R.id.imageDaltetiaAvatarShadow)
    public View imageDaltetiaAvatarShadow;
    @Bind(R.id.infosDaltetia)
    public LinearLayout infosDaltetia;
    @Bind(R.id.lastLocation)
    public TextView lastLocation;
    @Bind(R.id.lastSeen)
    public DaltetiaRelativeTimeTextView lastSeen;
    @Bind(R.id.daltetiaName)
    public TextView daltetiaName;
    @Bind(R.id.lostText)
    public TextView lostText;
    @Bind(R.id.daltetia_offline)
    public CircularImageView daltetia_offline;
    @Bind(R.id.daltetia_firmware_notification)
    public CircularImageView daltetiaFirmwareUpdateNotification;
    @Bind(R.id.imageRingState)
    public CircularImageView ringState;
    @Bind(R.id.daltetiaRssi)
    public ImageView daltetiaRssi;
    @Bind(R.id.rssi)
    public Slider rssiProgress;
    @Bind(R.id.rssiLayout)
    public RelativeLayout rssiLayout;
    @Bind(R.id.connectedVia)
    public TextView connectedVia;
    @Bind(R.id.ConnectedViaLayout)
    public LinearLayout connectedViaLayout;
    @Bind(R.id.daltetiaImageLayout)
    public RelativeLayout daltetiaImageLayout;
    @Bind(R.id.shareLayout)
    public LinearLayout shareLayout;
    @Bind(R.id.connecting_state)
    public AVLoadingIndicatorView connectingState;


    @Bind(R.id.debug_layout)
    public LinearLayout debugLayout;
    @Bind(R.id.textView_RSSI)
    public TextView debugRSSI;
    @Bind(R.id.textView_FastMoy)
    public TextView debugFastMoy;
    @Bind(R.id.textView_SlowMoy)
    public TextView debugSlowMoy;
    @Bind(R.id.textView_delta)
    public TextView debugDelta;
    @Bind(R.id.textView_Measurements)
    public TextView debugMeasurements;

    /**
     * Plays the rotation shake and the scale pulse on ringState together; it is built once in the
     * constructor and then started or cancelled by the ring helpers.
     */
    private final AnimatorSet ringAnimator;

    @BindColor(android.R.color.transparent)
    public int transparent;
    @BindColor(R.color.white)
    public int white;
    @BindColor(R.color.very_light_grey)
    public int very_light_grey;
    @BindColor(R.color.color_daltetia_yellow)
    public int color_daltetia_yellow;
    @BindColor(R.color.color_daltetia_pink)
    public int color_daltetia_pink;
    @BindColor(R.color.color_daltetia_purple)
    public int color_daltetia_purple;
    @BindColor(R.color.color_daltetia_orange)
    public int color_daltetia_orange;
    @BindColor(R.color.color_daltetia_lacoste)
    public int color_daltetia_lacoste;
    @BindColor(R.color.divider)
    public int grey;
    @BindColor(R.color.accent_translucent)
    public int circleMarkerColor;
    @BindColor(R.color.light_gray)
    public int lightGray;

    @BindDrawable(R.drawable.picto_car)
    public Drawable pictoCar;
    @BindDrawable(R.drawable.picto_bag)
    public Drawable pictoBag;
    @BindDrawable(R.drawable.picto_key)
    public Drawable pictoKey;
    @BindDrawable(R.drawable.picto_bike)
    public Drawable pictoBike;
    @BindDrawable(R.drawable.picto_suitcase)
    public Drawable pictoSuitcase;
    @BindDrawable(R.drawable.picto_laptop)
    public Drawable pictoLaptop;
    @BindDrawable(R.drawable.picto_pet)
    public Drawable pictoPet;
    @BindDrawable(R.drawable.picto_wallet)
    public Drawable pictoWallet;

    @BindDrawable(R.drawable.lacoste_final_pub)
    public Drawable pictoLacoste;


    @BindString(R.string.label_location_notFound)
    public String noLocationFound;
    @BindString(R.string.share_sharedWith_many_android)
    public
    String share_sharedWith_many;
    @BindString(R.string.share_sharedWith_separator)
    public String separator;
    @BindString(R.string.share_sharedWith_separator_last)
    public String separatorLast;
    @BindString(R.string.label)
    public String connectedLabel;
    @BindString(R.string.label_nearby)
    public String nearbyLabel;
    @BindString(R.string.label_connectedSince)
    public String connectedSinceLabel;
    @BindString(R.string.label_connectedSince_seconds)
    public String connectedSinceSecondesLabel;
    @BindString(R.string.label_lastSeen)
    public String lastSeenLabel;
    @BindString(R.string.label_lastSeen_seconds)
    public String lastSeenSecondsLabel;

    private ItemActionListener itemActionListener;
    /**
     * Key for the handlers that match on MAC address. bind sets it and it is null until then, so
     * events that arrive earlier match nothing.
     */
    public String macAddress;
    /**
     * Key for the handlers and store lookups that match on serial. bind does not set it, so the
     * caller must assign it before bind and before any tap on the ring button.
     */
    public long serialNumber;
    /**
     * Context handed to Picasso for every image load; set through setActivity.
     */
    private Activity activity;
    /**
     * When true, startRingAnimation skips the visual switch and only logs analytics. A tap that
     * stops a ring over BLE sets it, and each ringing branch of updateRingState clears it.
     */
    private boolean ringPending;

    public DaltetiaViewHolder(final View itemView) {
        super(itemView);
        // Must come before every use of the bound fields below; until it runs, ringState and
        // rssiProgress are null.
        ButterKnife.bind(this, itemView);
        // EventBus rejects registering the same subscriber twice, hence the check. From here on
        // the holder gets every bus event for every device, and each handler filters on serial or
        // MAC.
        if (!DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.register(this);
        }
        // The ring button starts disabled until updateRingState finds a connection.
        ringState.setEnabled(false);
        ringAnimator = new AnimatorSet();


        // One 1600 ms cycle swings the icon 10 degrees each way, then 6, then 3, and settles back
        // at 0, giving a shake that dies down.
        final ObjectAnimator ringRotate = ObjectAnimator.ofFloat(
                ringState,
                "rotation",
                new float[]{0, 10, -10, 6, -6, 3, -3, 0}
        );
        // The loop only ends through stopRingAnimation.
        ringRotate.setRepeatCount(ValueAnimator.INFINITE);
        ringRotate.setDuration(1600L);


        // The scale pulses from 90% up to full size and back over the same 1600 ms, so it stays in
        // step with the shake; both axes share the keyframes, so the icon keeps its proportions.
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                ringState,
                "scaleX",
                new float[]{0.9f, 1f, 0.95f, 0.9f}
        );
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                ringState,
                "scaleY",
                new float[]{0.9f, 1f, 0.95f, 0.9f}
        );

        scaleX.setRepeatCount(ValueAnimator.INFINITE);
        scaleX.setDuration(1600L);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);
        scaleY.setDuration(1600L);

        ringAnimator.playTogether(ringRotate, scaleX, scaleY);

        // The slider only displays the signal level, so touches are swallowed
        rssiProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the user cannot drag the slider.
                return true;
            }
        });
        ringPending = false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setItemActionListener(ItemActionListener itemActionListener){
        this.itemActionListener = itemActionListener;
    }

    /**
     * getAdapterPosition reports RecyclerView.NO_POSITION (-1) when the holder is not tied to an
     * adapter position, and the listener receives that value unchanged. The resource id tells the
     * listener which view was tapped.
     */
    private void notifyItemAction(int idResource){
        if(itemActionListener != null){
            itemActionListener.onItemAction(getAdapterPosition(), idResource, this);
        }
    }

    @OnClick(R.id.imageDaltetiaAavtar)
    void daltetiaAvatarOnClick() {
        notifyItemAction(R.id.imageDaltetiaAavtar);
    }

    /**
     * Chooses the channel. If the store holds a socket-side record in CONNECTED state, the command
     * goes through SocketManager and toggles on that record's ring state: RINGING mutes, anything
     * else rings. Otherwise the command goes over BLE and toggles on the Daltetia's own ring
     * state. Requires serialNumber to name a stored Daltetia.
     */
    @OnClick(R.id.imageRingState)
    void ringStateOnClick() {
        Daltetia daltetia = DaoManager.getInstance().getDaltetia(serialNumber);
        ConnectedDaltetia connectedDaltetia = DaoManager.getInstance().getConnectedDaltetia(daltetia.getSerial_number());
        if (connectedDaltetia != null && connectedDaltetia.getConnection_state().equals("CONNECTED")) {
            if (connectedDaltetia.getRing_state().equals("RINGING")) {
                SocketManager.getInstance().muteDaltetia(serialNumber);
            } else {
                SocketManager.getInstance().ringDaltetia(serialNumber);
            }
        } else {
            // Any state other than NOT_RINGING counts as ringing here, so an in-progress ring is
            // stopped as well; the row is restored before the stop command is sent.
            if (!daltetia.is(RingState.NOT_RINGING)) {
                ringPending = true;
                stopRingAnimation();
                DaltetiaBleManager.getInstance().stopRinging(daltetia);
            } else {
                ringPending = false;
                DaltetiaBleManager.getInstance().startRinging(daltetia);
            }
        }
    }

    @OnClick(R.id.lastLocation)
    void lastLocationOnClick() {
        notifyItemAction(R.id.lastLocation);
    }

    @OnClick(R.id.lastSeen)
    void lastSeenOnClick() {
        notifyItemAction(R.id.lastSeen);
    }


    @OnClick(R.id.daltetiaName)
    void daltetiaNameOnClick() {
        notifyItemAction(R.id.daltetiaName);

    }

    @OnClick(R.id.rssiLayout)
    void rssiLayoutOnClick() {
        notifyItemAction(R.id.rssiLayout);
    }


    /**
     * Picks the icon from the first decimal digit of the serial: 31234 gives '3' and the slanted
     * icon, 41234 gives '4' and the vertical one. Expects a non-negative serial, since a leading
     * minus sign does not parse as a digit.
     */
    public void updateRssiIcon(Daltetia daltetia) {
        if (Integer.parseInt(Long.toString(daltetia.getSerial_number()).substring(0, 1)) == 3) {
            daltetiaRssi.setImageResource(R.drawable.icon_aha_slanted);
        } else {
            daltetiaRssi.setImageResource(R.drawable.icon_voila_vertical);
        }
    }

    /**
     * Used for a phone entry rather than a tag: grey row background, the device name, and a fixed
     * phone drawable in the avatar.
     */
    public void bindDevice(Device device) {
        infosDaltetia.setBackgroundColor(lightGray);
        daltetiaName.setText(device.getName());
        Picasso.with(activity)
                .load(R.drawable.phone)
                .fit()
                .centerInside()
                .into(daltetiaAvatar);
    }


    /**
     * Chooses between two displays. By default it shows the stored address (or the not-found
     * label) with a last-seen time from the last position date. When the BLE link is CONNECTED it
     * shows the nearby label with a connected-since time instead.
     */
    public void bindLocation(Daltetia daltetia) {
        String location = daltetia.getFormatted_address();
        BleDevice bleDevice = DaltetiaBleManager.getInstance().getDevice(daltetia);

        if (location == null || location.length() <= 0) {
            location = noLocationFound;
        }
        // 0 marks a missing date and leads to an empty lastSeen below.
        long date = daltetia.getLast_position_date() != null ? daltetia.getLast_position_date().getTime() : 0L;

        String secondsLabel = lastSeenSecondsLabel;
        String label = lastSeenLabel;
        boolean removeSince = false;

        if (bleDevice.is(BleDeviceState.CONNECTED)) {
            location = nearbyLabel;
            // Without a stored connection date, the start is estimated as now minus the time spent
            // in CONNECTED: after 90000 ms connected, the reference time is 90 seconds ago.
            date = daltetia.getLast_connection_date() != null ? daltetia.getLast_connection_date().getTime() : new Date().getTime() - (bleDevice.getTimeInState(BleDeviceState.CONNECTED).millis());
            secondsLabel = connectedSinceSecondesLabel;
            label = connectedSinceLabel;
            if (DaltetiaApplication.getInstance().getLocale().equals(Locale.JAPANESE) || DaltetiaApplication.getInstance().getLocale().equals(Locale.JAPAN)) {
                removeSince = true;
            }
            removeSince = true;
        }

        lastLocation.setText(location);


        // Only a positive time becomes the reference for the relative-time view. Otherwise its
        // text is cleared and the earlier format settings are left as they were.
        if (date > 0) {
            lastSeen.setReferenceTime(date);
            lastSeen.setFormatString(label);
            lastSeen.setSecondsLabel(secondsLabel);
            lastSeen.setRemoveSince(removeSince);

        } else {
            lastSeen.setText("");
        }

        // Apply a pending sticky SUOTA success event for this device, if any
        DeviceHolder deviceHolder = DaltetiaManager.eventBus.getStickyEvent(DeviceHolder.class);
        if (deviceHolder != null && bleDevice.equals(deviceHolder.getDevice())) {
            onSuotaSuccess(deviceHolder);
        }
    }


    /**
     * First resets to a neutral state: spinner hidden, ring animation stopped, row text visible.
     * Then the first matching branch decides among offline on both socket and BLE, connecting on
     * either, connected with a ring sub-state, or anything else. Branch order matters because the
     * conditions overlap; for example, a socket record in CONNECTING wins over a BLE CONNECTED
     * state.
     */
    public void updateRingState(Daltetia daltetia) {
        BleDevice bleDevice = DaltetiaBleManager.getInstance().getDevice(daltetia);
        ConnectedDaltetia connectedDaltetia = DaoManager.getInstance().getConnectedDaltetia(serialNumber);
        hideConnecting();
        // Because stopRingAnimation also ends the analytics timed event, every call here closes
        // any running ring timing; the ringing branches reopen it.
        stopRingAnimation();
        // Offline means no socket record, or one marked DISCONNECTED, and either no BLE device
        // object or one that is disconnected, reconnecting long-term, undiscovered or connecting
        // overall without being CONNECTED. This branch shows the off icon and keeps the button
        // disabled.
        if ((connectedDaltetia == null || connectedDaltetia.getConnection_state().equals("DISCONNECTED")) && (bleDevice.equals(BleDevice.NULL) || (bleDevice.isAny(BleDeviceState.DISCONNECTED, BleDeviceState.RECONNECTING_LONG_TERM, BleDeviceState.UNDISCOVERED, BleDeviceState.CONNECTING_OVERALL) && !bleDevice.is(BleDeviceState.CONNECTED)))) {
            ringState.setEnabled(false);
            Picasso.with(activity).load(R.drawable.ic_portable_wifi_off).fit().centerInside().into(ringState);
        } else if (
                (connectedDaltetia != null && (connectedDaltetia.getConnection_state().equals("CONNECTING"))) ||
                        ((connectedDaltetia == null || !connectedDaltetia.getConnection_state().equals("CONNECTED")) &&
                                !bleDevice.equals(BleDevice.NULL) &&
                                (bleDevice.isAny(BleDeviceState.DISCOVERING_SERVICES, BleDeviceState.AUTHENTICATING, BleDeviceState.INITIALIZING, BleDeviceState.CONNECTING) || (bleDevice.is(BleDeviceState.ADVERTISING) && (new Date().getTime() - bleDevice.getLastDiscoveryTime().toMilliseconds()) < 60000))
                        )
        ) {
            // Connecting means a socket record in CONNECTING, or, with no socket CONNECTED record,
            // a BLE device in a connection phase or last discovered advertising under 60000 ms
            // (one minute) ago. The button stays disabled while the spinner shows.
            ringState.setEnabled(false);
            Picasso.with(activity).load(R.drawable.ic_ring).fit().centerInside().into(ringState);
            showConnecting();
        } else if (
                (connectedDaltetia != null && connectedDaltetia.getConnection_state().equals("CONNECTED")) ||
                        ((!bleDevice.equals(BleDevice.NULL)) && bleDevice.isAll(BleDeviceState.CONNECTED, BleDeviceState.INITIALIZED))
        ) {
            // Connected means a socket record in CONNECTED or a BLE link that is both CONNECTED
            // and INITIALIZED. Either source can report the ring state, so each case checks the
            // Daltetia and the socket record. The in-progress and ringing cases both clear
            // ringPending so that the animation can start.
            if (
                    (daltetia.is(RingState.IN_PROGRESS) || (connectedDaltetia != null && connectedDaltetia.getRing_state().equals("RING_IN_PROGRESS")))
                    ) {
                ringState.setEnabled(true);
                Picasso.with(activity).load(R.drawable.ic_ring).fit().centerInside().into(ringState);
                ringPending = false;
                startRingAnimation();
            } else if (daltetia.is(RingState.NOT_RINGING) || (connectedDaltetia != null && connectedDaltetia.getRing_state().equals("NOT_RINGING"))) {
                ringState.setEnabled(true);
                Picasso.with(activity).load(R.drawable.ic_ring).fit().centerInside().into(ringState);
            } else if (daltetia.is(RingState.RINGING) || (connectedDaltetia != null && connectedDaltetia.getRing_state().equals("RINGING"))) {
                ringState.setEnabled(true);
                Picasso.with(activity).load(R.drawable.ic_ring).fit().centerInside().into(ringState);
                ringPending = false;
                startRingAnimation();
            } else { // Any other ring state
                ringState.setEnabled(true);
                Picasso.with(activity).load(R.drawable.ic_ring).fit().centerInside().into(ringState);
            }
        } else {
            // Reached when none of the offline, connecting or connected conditions match; the
            // previous icon is left in place.
            ringState.setEnabled(false);
        }
    }

    /**
     * Besides the visual switch (time and place hidden, signal row shown, shake started), this
     * opens a timed RingDaltetia analytics event keyed by serial with the source 'List'. That
     * event is logged even when ringPending suppresses the visuals.
     */
    private void startRingAnimation() {
        if (!ringPending) {
            lastSeen.setVisibility(View.GONE);
            lastLocation.setVisibility(View.GONE);
            ringState.clearAnimation();
            ringAnimator.start();
            rssiLayout.setVisibility(View.VISIBLE);
        }
        AnalyticsEvent _event = new AnalyticsEvent("serial Number", this.serialNumber);
        _event.put("from", "List");
        AnalyticsTracker.getInstance().logEvent(EventType.TIMED_EVENT, AnalyticsAction.RingDaltetia, _event);
    }

    /**
     * Undoes the visual side of startRingAnimation: it restores the time and location rows, hides
     * the signal row, cancels the animator and resets the scale, which the pulse may have left at
     * 0.9. It also ends the timed analytics event.
     */
    private void stopRingAnimation() {
        rssiLayout.setVisibility(View.GONE);
        lastSeen.setVisibility(View.VISIBLE);
        lastLocation.setVisibility(View.VISIBLE);
        ringState.clearAnimation();
        ringAnimator.cancel();
        ringState.setScaleX(1);
        ringState.setScaleY(1);
        AnalyticsEvent _event = new AnalyticsEvent("serial Number", this.serialNumber);
        _event.put("from", "List");
        AnalyticsTracker.getInstance().endTimedEventWithParams(EventType.TIMED_EVENT, AnalyticsAction.RingDaltetia, _event);
    }

    private void showConnecting() {
        ringState.clearAnimation();
        connectingState.setVisibility(View.VISIBLE);
    }

    private void hideConnecting() {
        ringState.clearAnimation();
        connectingState.setVisibility(View.GONE);
    }

    /**
     * The border color comes from the owner's color for owned tags and from the friend relation's
     * color otherwise, so a tag that is not owned needs friend settings stored for its serial.
     * Lost styling puts that color on a 10-wide avatar border over a very light grey area with
     * shadow and lost text. Normal styling moves the color to the area background and drops the
     * border.
     */
    private void updateLostState(boolean lostState, Daltetia daltetia) {
        int colorBorder = getColorByName(daltetia.getColor());
        if(!daltetia.isOwned()) {
            DaltetiaHasFriend relation = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            colorBorder = getColorByName(relation.getColor());
        }

        if (lostState) {
            daltetiaImageLayout.setBackgroundColor(very_light_grey);
            imageDaltetiaAvatarShadow.setVisibility(View.VISIBLE);
            lostText.setVisibility(View.VISIBLE);
            daltetiaAvatar.setBorderWidth(10);
            daltetiaAvatar.setBorderColor(colorBorder);
        } else {
            daltetiaImageLayout.setBackgroundColor(colorBorder);
            imageDaltetiaAvatarShadow.setVisibility(View.GONE);
            lostText.setVisibility(View.GONE);
            daltetiaAvatar.setBorderWidth(0);
            daltetiaAvatar.setBorderColor(white);
        }
    }

    /**
     * Runs three parts in order: the connected-via line from the socket record, the ring button
     * through updateRingState, and the sharing summary.
     */
    private void bindShares(Daltetia daltetia) {
        ConnectedDaltetia connectedDaltetia = DaoManager.getInstance().getConnectedDaltetia(daltetia.getSerial_number());
        // A record in DISCONNECTED is treated like no record and is deleted from the store, so
        // later lookups return null.
        if (connectedDaltetia == null || connectedDaltetia.getConnection_state().equals("DISCONNECTED")) {
            shareLayout.setVisibility(View.VISIBLE);
            connectedViaLayout.setVisibility(View.GONE);
            if (connectedDaltetia != null) {
                DaoManager.getInstance().deleteConnectedDaltetia(connectedDaltetia);
            }
        } else {
            shareLayout.setVisibility(View.GONE);
            connectedViaLayout.setVisibility(View.VISIBLE);
            // The current user's own connection is labelled with the device name. Another user's
            // connection gets that user's first name, falling back to the device name when the
            // user is not stored.
            if (connectedDaltetia.getConnected_user_email().equals(DaltetiaManager.getInstance().getUserEmail())) {
                connectedVia.setText(String.format(" %s", connectedDaltetia.getDevice_name()));
            } else {
                User user = DaoManager.getInstance().getUser(connectedDaltetia.getConnected_user_email());
                if (user != null) {
                    connectedVia.setText(String.format(" %s", user.getFirst_name()));
                } else {
                    connectedVia.setText(String.format(" %s", connectedDaltetia.getDevice_name()));
                }
            }
        }

        updateRingState(daltetia);

        if (daltetia.isOwned()) {
            List<User> userList = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
            if (userList.size() > 0) {

                infosShare1.setVisibility(View.VISIBLE);
                infosShare2.setVisibility(View.VISIBLE);
                infosShare1.setText(R.string.share_sharedWith);

                sharesImg.setVisibility(View.VISIBLE);
                // Past four friends, the text switches to a template filled with the first name
                // and the count of the others: 6 friends give the first name and 5, and the badge
                // shows 6.
                if (userList.size() > 4) {
                    infosShare2.setText(String.format(share_sharedWith_many, userList.get(0).getFirst_name(), userList.size() - 1));
                    TextDrawable drawable = TextDrawable.builder().beginConfig().withBorder(5).bold().textColor(getColorByName(daltetia.getColor())).endConfig().buildRound(String.valueOf(userList.size()), Color.WHITE);
                    sharesImg.setImageDrawable(drawable);
                } else {
                    // Builds the joined list: each name except the last two is followed by
                    // separator, the second-to-last by separatorLast, and the last by nothing. For
                    // three names that gives A+separator, B+separatorLast, C, while a single name
                    // gives ' A'.
                    String _text = " ";
                    for (int i = 0; i < userList.size(); i++) {
                        _text += userList.get(i).getFirst_name();
                        if (i < userList.size() - 2) {
                            _text += separator;
                        } else if (i == userList.size() - 2) {
                            _text += separatorLast;
                        }
                    }
                    infosShare2.setText(_text);

                    // One friend puts that friend's initial in the badge; two to four friends put
                    // the count.
                    if (userList.size() == 1) {
                        TextDrawable drawable = TextDrawable.builder().beginConfig().withBorder(5).bold().textColor(getColorByName(daltetia.getColor())).endConfig().buildRound(userList.get(0).getFirst_name().substring(0, 1), Color.WHITE);
                        sharesImg.setImageDrawable(drawable);
                    } else {
                        TextDrawable drawable = TextDrawable.builder().beginConfig().withBorder(5).bold().textColor(getColorByName(daltetia.getColor())).endConfig().buildRound(String.valueOf(userList.size()), Color.WHITE);
                        sharesImg.setImageDrawable(drawable);
                    }
                }
            } else {
                infosShare1.setVisibility(View.GONE);
                infosShare2.setVisibility(View.GONE);
                infosShare1.setText("");
                infosShare2.setText("");
                sharesImg.setVisibility(View.GONE);
            }
        } else {
            // For a tag shared with the user, the line names the owner, or '??' when no owner is
            // stored. The badge shows the owner's initial on the friend relation's color, and a
            // missing relation falls back to orange through getColorByName(null).
            DaltetiaHasFriend friend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());

            infosShare1.setVisibility(View.VISIBLE);
            infosShare2.setVisibility(View.VISIBLE);
            infosShare1.setText(R.string.share_sharedBy);
            infosShare2.setText(String.format(" %s", daltetia.getOwner() != null ? daltetia.getOwner().getFirst_name() : "??"));
            sharesImg.setVisibility(View.VISIBLE);
            TextDrawable drawable = TextDrawable.builder().beginConfig().withBorder(5).bold().endConfig()
                    .buildRound((daltetia.getOwner() != null ? daltetia.getOwner().getFirst_name() : "??").substring(0, 1), getColorByName(friend != null ? friend.getColor() : null));
            sharesImg.setImageDrawable(drawable);

        }
    }

    /**
     * A file directly inside StoragePaths.AVATAR_DIR is loaded as a File and any other path is
     * passed to Picasso as a string. With no usable path, the type's pictogram is shown instead.
     */
    private void setAvatar(String filePath, String type) {
        // A chosen icon takes precedence over the picture
        if (type != null && !type.equals("NO_ICON") && !type.equals("")) {
            filePath = null;
        }
        if (filePath != null) {
            File avatarFolder = new File(new File(filePath).getParent());
            if (avatarFolder.getAbsolutePath().equals(StoragePaths.AVATAR_DIR)) {
                Picasso.with(activity).load(new File(filePath)).fit().centerCrop().into(daltetiaAvatar);
            } else {
                Picasso.with(activity).load(filePath).fit().centerCrop().into(daltetiaAvatar);
            }
        } else {
            daltetiaAvatar.setImageDrawable(getPictoForType(type));
        }
    }

    /**
     * Order matters here. macAddress is recorded first so the MAC-filtered handlers match this
     * row, bindShares runs before the offline and firmware badges, and bindLocation runs last.
     * serialNumber is not set here.
     */
    public void bind(Daltetia daltetia) {
        macAddress = daltetia.getMac_address();
        bindShares(daltetia);
        daltetia_offline.setVisibility(daltetia.getSync() ? View.GONE : View.VISIBLE);
        BleDevice bleDevice = DaltetiaBleManager.getInstance().getDevice(daltetia);
        // The firmware badge is only touched for synced tags: it shows when the BLE device is
        // initialized and the manager reports it connected, and is hidden otherwise. For unsynced
        // tags it keeps its previous visibility.
        if (daltetia.getSync()) {
            if (bleDevice.is(BleDeviceState.INITIALIZED)) {
                daltetiaFirmwareUpdateNotification.setVisibility(DaltetiaManager.getInstance().isDaltetiaConnected(daltetia) ? View.VISIBLE : View.GONE);
            } else {
                daltetiaFirmwareUpdateNotification.setVisibility(View.GONE);
            }
        }
        // Owned tags use their own alias, picture, icon and lost flag. Shared tags read all of
        // these from the friend relation, which must exist for the serial.
        if (daltetia.isOwned()) {
            daltetiaName.setText(daltetia.getAlias());
            setAvatar(daltetia.getPicture_url(), daltetia.getIcon());
            updateLostState(daltetia.getLost(), daltetia);
        } else {
            DaltetiaHasFriend relation = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            daltetiaName.setText(relation.getAlias());
            setAvatar(relation.getPicture_url(), relation.getIcon());
            updateLostState(relation.getLost(), daltetia);
        }
        infosDaltetia.setBackgroundColor(white);
        // SRC_ATOP tints every opaque pixel of the avatar white.
        daltetiaAvatar.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        bindLocation(daltetia);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaltetiaStatusUpdate(ConnectedDaltetiaHolder event) {
        // Only this row's device triggers a rebind of the share and ring sections.
        if (event.getConnectedDaltetia().getSerial_number().equals(serialNumber)) {
            Daltetia daltetia = DaoManager.getInstance().getDaltetia(serialNumber);
            bindShares(daltetia);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRingFailed(DeviceConnectionEvent event) {

        // Any DeviceConnectionEvent for this MAC stops the animation.
        if (event.getDevice().getMacAddress().equals(macAddress)) {
            stopRingAnimation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRssiUpdateEvent(RssiUpdateEvent event) {
        if (event.getDevice().getMacAddress().equals(macAddress)) {
            // The slider stores the inverse of the signal: its value is max minus the rounded
            // percentage, so a stronger signal leaves a smaller slider value.
            int value = ImageUtils.roundToMultiple(rssiProgress.getMaxValue(), 20, event.getDevice().getRssiPercent().toInt_round());
            // Skips the work when the slider already shows that level.
            if (value != (rssiProgress.getMaxValue() - rssiProgress.getValue())) {
                // Moves the signal icon to the matching point along the slider. With max 100,
                // rounded signal 60 and width 500, the icon goes 40 × 500 / 100 = 200 pixels right
                // of the slider's x.
                float newX = rssiProgress.getX() + (rssiProgress.getMaxValue() - value) * rssiProgress.getWidth() / rssiProgress.getMaxValue();
                daltetiaRssi.animate().x(newX);
                rssiProgress.setValue(rssiProgress.getMaxValue() - value, true);
            }

            RssiTracker rssitag = (RssiTracker) event.getDevice().appData();
            if (rssitag != null) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceStateEvent(BleDevice.StateListener.StateEvent event) {
        BleDevice bleDevice = event.device();
        // The serial is derived from the MAC, so the match uses serialNumber rather than
        // macAddress.
        Long serial = BleUtils.getMacAsLong(bleDevice);
        if (serial.equals(serialNumber)) {
            Daltetia daltetia = DaoManager.getInstance().getDaltetia(serial);
            if (daltetia != null) {
                // Once the BLE link is up, any stored socket-side record is deleted and the share
                // section is rebound, so the row no longer shows the connection as going through
                // another phone or user.
                if (bleDevice.is(BleDeviceState.CONNECTED)) {
                    ConnectedDaltetia connectedDaltetia = DaoManager.getInstance().getConnectedDaltetia(serialNumber);
                    if (connectedDaltetia != null) {
                        DaoManager.getInstance().deleteConnectedDaltetia(connectedDaltetia);
                        bindShares(daltetia);
                    }
                }
                // bind calls bindShares and so updateRingState again, which refreshes the ring
                // button twice for one state event.
                updateRingState(daltetia);
                bind(daltetia);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaltetiaGeoLocationEvent(DaltetiaHolder event) {
        if (event.getDaltetia().getMac_address().equals(macAddress)) {
            bindLocation(event.getDaltetia());
            // A fresh geolocation for the tag clears the lost styling on this row whatever the
            // stored lost flag says.
            updateLostState(false, event.getDaltetia());
        }
    }

    /**
     * Sticky: the latest DaltetiaRef is replayed on registration. macAddress is null then, so the
     * replay matches no row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRingStateChange(DaltetiaRef event) {
        if (event.getDaltetia().getMac_address().equals(macAddress)) {
            updateRingState(event.getDaltetia());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDaltetiaCreatedEvent(CreateDaltetiaOwnershipRequest request) {
        if (request.getResponse().body().getSerialNumber().equals(serialNumber)) {
            Daltetia daltetia = DaoManager.getInstance().getDaltetia(serialNumber);
            if (daltetia != null) {
                // Marks the stored object as synced, so bind hides the offline badge and evaluates
                // the firmware badge.
                daltetia.setSync(true);
                bind(daltetia);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaltetiaUpdateEvent(DaltetiaUpdateRequest request) {
        // Failed updates are ignored.
        if (request.isSuccess() && request.getResponse().body().getSerialNumber().equals(serialNumber)) {
            Daltetia daltetia = DaoManager.getInstance().getDaltetia(serialNumber);
            if (daltetia != null) {
                bind(daltetia);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuotaNeeded(DeviceEvent deviceEvent) {
        // A device that needs a firmware update triggers a full rebind, which re-evaluates the
        // firmware badge.
        if (BleUtils.getMacAsLong(deviceEvent.device) == serialNumber) {
            Daltetia daltetia = DaoManager.getInstance().getDaltetia(serialNumber);
            if (daltetia != null) {
                bind(daltetia);
            }
        }
    }

    /**
     * null and unknown names both map to orange: 'PINK' gives the pink color, while 'GREEN' gives
     * orange.
     */
    private int getColorByName(String name) {
        if (name == null) {
            return color_daltetia_orange;
        }
        switch (name) {
            case "YELLOW":
                return color_daltetia_yellow;
            case "PINK":
                return color_daltetia_pink;
            case "PURPLE":
                return color_daltetia_purple;
            case "LACOSTE":
                return color_daltetia_lacoste;
            default:
                return color_daltetia_orange;
        }
    }

    /**
     * null, unknown types and 'NO_ICON' all fall back to the key pictogram.
     */
    private Drawable getPictoForType(String type) {
        if (type != null) {
            switch (type) {
                case "CAR":
                    return pictoCar;
                case "BAG":
                    return pictoBag;
                case "BIKE":
                    return pictoBike;
                case "SUITCASE":
                    return pictoSuitcase;
                case "LAPTOP":
                    return pictoLaptop;
                case "PET":
                    return pictoPet;
                case "WALLET":
                    return pictoWallet;
                case "LACOSTE":
                    return pictoLacoste;
            }
        }
        return pictoKey;
    }

    /**
     * Priority 1 puts this ahead of default-priority subscribers to the same event. Because the
     * event is sticky, bindLocation also reads the last one directly, which catches rows bound
     * after it was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    public void onSuotaSuccess(DeviceHolder event) {
        if (event.getDevice().getMacAddress().equals(macAddress)) {
            daltetiaFirmwareUpdateNotification.setVisibility(View.GONE);
        }
    }
}
