/*
 * Shows and controls one tag from local storage. onCreate loads the record by serial, binds views
 * and starts loading the map; onResume reloads the record, registers on DaltetiaManager.eventBus
 * and redraws everything; onPause unregisters. Redraws go through refreshHeader (colours, title,
 * pictogram, lost mode), refreshDetails (ring button, action bubbles, sharing, last seen) and
 * refreshLastSeen, which also moves the map marker. The daltetia field is replaced on resume and
 * by several bus events while daltetiaSerialNumber stays fixed, and Bluetooth state comes from
 * DaltetiaBleManager while remote connection records come from DaoManager.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.idevicesinc.sweetblue.utils.Interval;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.rey.material.widget.Slider;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Picasso;
import com.daltetia.android.R;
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
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.events.DeviceConnectionEvent;
import com.daltetia.sdk.events.RssiUpdateEvent;
import com.daltetia.sdk.events.DaltetiaRef;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.events.DaltetiaListRefreshCompleteEvent;
import com.daltetia.sdk.dao.model.ConnectedDaltetia;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.holders.DaltetiaHolder;
import com.daltetia.sdk.socket.SocketManager;
import com.daltetia.sdk.state.ConnectedDaltetiaHolder;
import com.daltetia.sdk.ws.request.DaltetiaUpdateRequest;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for one tag chosen by the "DALTETIA_SN" extra: coloured header, picture or pictogram, ring
 * button, lost mode, sharing, last seen place on a map, and the firmware update prompt. It
 * implements OnMapReadyCallback, whose onMapReady below stores the map and draws the marker and accuracy circle.
 */
public final class DetailsActivity extends RequestPermissionBaseActivity implements OnMapReadyCallback {
    /**
     * refreshSharing fills this with a device name or a user's first name for a remote connection
     * record.
     */
    @Bind(R.id.connectedVia)
    public TextView connectedVia;
    @Bind(R.id.ConnectedViaLayout)
    public LinearLayout connectedViaLayout;

    /**
     * Both the ring button and the target of ringAnimator; refreshRingButton sets whether it is
     * enabled.
     */
    @Bind(R.id.ringStateImg)
    public CircularImageView ringStateImg;
    @Bind(R.id.connecting_state)
    public AVLoadingIndicatorView connectingState;
    @Bind(R.id.sharesImg)
    public ImageButton sharesImg;
    @Bind(R.id.lostImg)
    public CircularImageView lostImg;
    @Bind(R.id.ringStateRotationLayout)
    public RelativeLayout ringStateRotationLayout;
    @Bind(R.id.sharesRotationLayout)
    public RelativeLayout sharesRotationLayout;
    @Bind(R.id.lostRotationLayout)
    public RelativeLayout lostRotationLayout;
    @Bind(R.id.rssiLayout)
    public RelativeLayout rssiLayout;
    /**
     * Display-only, and its value runs inverted: max minus the rounded RSSI percent, so a stronger
     * signal gives a smaller value.
     */
    @Bind(R.id.rssi)
    public Slider rssiProgress;
    @Bind(R.id.daltetiaRssi)
    public ImageView daltetiaRssi;

    @Bind(R.id.mapButtonOpen)
    public ImageView mapButtonOpen;
    @Bind(R.id.mapButtonClose)
    public ImageView mapButtonClose;

    @Bind(R.id.toolbar)
    public Toolbar tb;

    @Bind(R.id.left_icon)
    public ImageButton left_icon;
    @Bind(R.id.right_icon)
    public ImageButton right_icon;

    @Bind(R.id.middle_icon)
    public ImageView middleIcon;
    @Bind(R.id.middle_text)
    public TextView middleText;

    /**
     * refreshLastSeen sets this view's reference time, format label, seconds label and removeSince
     * flag.
     */
    @Bind(R.id.lastSeen)
    public DaltetiaRelativeTimeTextView lastSeen;
    @Bind(R.id.lastAddress)
    public TextView lastAddress;

    @Bind(R.id.shareInfos1)
    public TextView shareInfos1;
    @Bind(R.id.shareInfos2)
    public TextView shareInfos2;
    /**
     * Shown, together with lostText, only while lost mode is on.
     */
    @Bind(R.id.imageDaltetiaShadow)
    public View imageDaltetiaShadow;
    @Bind(R.id.lostText)
    public TextView lostText;
    /**
     * Shown instead of the picture when an icon is chosen; refreshHeader sets its background
     * stroke from the tag colour.
     */
    @Bind(R.id.daltetia_picto)
    public ImageButton daltetiaPicto;
    @Bind(R.id.imageLayout)
    LinearLayout imageLayout;

    /**
     * Found by id in onCreate rather than bound, because it is a fragment; initMapLocation asks it
     * for the map.
     */
    public SupportMapFragment mapFragment;
    @Bind(R.id.imageDaltetia)
    public CircularImageView imageDaltetia;
    @Bind(R.id.sliding_layout)
    public SlidingUpPanelLayout slidingLayout;

    /**
     * Replaced in onResume, onDaltetiaUpdateEvent, onDaltetiaListUpdatedEvent, onRingStateChange
     * and updateDaltetiaFromDevice. Bus handlers compare incoming events against its MAC or
     * serial, so it has to stay non-null after onCreate.
     */
    private Daltetia daltetia;

    /**
     * Null until onMapReady runs; updateMapLocation does nothing while it is null.
     */
    private GoogleMap map;

    /**
     * The binder fills these from resources. The plain, dark and transparent sets are chosen by
     * colour name in colorForName, darkColorFor and transparentColorFor.
     */
    @BindColor(R.color.white)
    public int white;
    @BindColor(R.color.very_light_grey)
    public int very_light_grey;

    @BindColor(R.color.color_daltetia_yellow_dark)
    public int color_daltetia_yellow_dark;
    @BindColor(R.color.color_daltetia_pink_dark)
    public int color_daltetia_pink_dark;
    @BindColor(R.color.color_daltetia_purple_dark)
    public int color_daltetia_purple_dark;
    @BindColor(R.color.color_daltetia_orange_dark)
    public int color_daltetia_orange_dark;
    @BindColor(R.color.color_daltetia_lacoste_dark)
    public int color_daltetia_lacoste_dark;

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

    @BindColor(R.color.color_daltetia_yellow_transparent)
    public int color_daltetia_yellow_transparent;
    @BindColor(R.color.color_daltetia_pink_transparent)
    public int color_daltetia_pink_transparent;
    @BindColor(R.color.color_daltetia_purple_transparent)
    public int color_daltetia_purple_transparent;
    @BindColor(R.color.color_daltetia_orange_transparent)
    public int color_daltetia_orange_transparent;
    @BindColor(R.color.color_daltetia_lacoste_transparent)
    public int color_daltetia_lacoste_transparent;

    @BindDrawable(R.drawable.icon_lost)
    public Drawable lost;
    @BindDrawable(R.drawable.icon_lost_selected)
    public Drawable lostSelected;
    /**
     * The circle and marker are created once, together, in onMapReady. Before that both are null, so
     * refreshHeader and updateMapLocation check them.
     */
    private Circle circle;
    private Marker marker;
    /**
     * Set when the user stops a ring and cleared when they start one. While it is set,
     * showRssiProgress keeps the animation and slider hidden even if refreshRingButton still sees
     * a ringing state.
     */
    private boolean ringStopped;

    /**
     * getPictoDrawable chooses among these by icon name; any name it does not match gets pictoKey.
     */
    @BindDrawable(R.drawable.picto_car_big)
    public Drawable pictoCar;
    @BindDrawable(R.drawable.picto_bag_big)
    public Drawable pictoBag;
    @BindDrawable(R.drawable.picto_key_big)
    public Drawable pictoKey;
    @BindDrawable(R.drawable.picto_bike_big)
    public Drawable pictoBike;
    @BindDrawable(R.drawable.picto_suitcase_big)
    public Drawable pictoSuitcase;
    @BindDrawable(R.drawable.picto_laptop_big)
    public Drawable pictoLaptop;
    @BindDrawable(R.drawable.picto_pet_big)
    public Drawable pictoPet;
    @BindDrawable(R.drawable.picto_wallet_big)
    public Drawable pictoWallet;
    @BindDrawable(R.drawable.lacoste_final_pub)
    public Drawable pictoLacoste;
    /**
     * refreshHeader picks one of these as the pictogram background by colour name.
     */
    @BindDrawable(R.drawable.white_rounded_button_with_orange_stroke)
    public Drawable orangeStroke;
    @BindDrawable(R.drawable.white_rounded_button_with_yellow_stroke)
    public Drawable yellowStroke;
    @BindDrawable(R.drawable.white_rounded_button_with_pink_stroke)
    public Drawable pinkStroke;
    @BindDrawable(R.drawable.white_rounded_button_with_purple_stroke)
    public Drawable purpleStroke;
    @BindDrawable(R.drawable.white_rounded_button_with_lacoste_stroke)
    public Drawable lacosteStroke;

    /**
     * refreshLastSeen reads the location and time labels below; refreshSharing reads the share
     * patterns and separators.
     */
    @BindString(R.string.label_location_notFound)
    public String noLocationFound;
    @BindString(R.string.share_sharedWith_many_android)
    public String share_sharedWith_many;
    @BindString(R.string.share_sharedWith_separator)
    public String separator;
    @BindString(R.string.share_sharedWith_separator_last)
    public String separatorLast;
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

    /**
     * Built once in onCreate from three infinitely repeating animators on ringStateImg;
     * showRssiProgress starts it and resetRingState ends it.
     */
    private AnimatorSet ringAnimator;
    /**
     * Seeded by initMapLocation and read by onMapReady when the marker and circle are first created.
     * After that, updateMapLocation replaces position.
     */
    private LatLng position;
    /**
     * onMapReady reads this for the first circle radius. updateMapLocation sets the circle radius
     * from its argument and leaves this field at the initMapLocation value.
     */
    private double accuracy;
    /**
     * Kept apart from daltetia because daltetia is replaced on reloads and events. Lookups by serial
     * use this value.
     */
    private long daltetiaSerialNumber;
    /**
     * A single instance for the screen's life. showSuotaDialog changes its content and buttons in
     * place, and onStop dismisses it.
     */
    private MaterialDialog firmwareDialog;
    /**
     * Created anew in each onStart. refreshHeader uses it, which works because onStart precedes
     * onResume and the bus handlers run only between onResume and onPause.
     */
    private SystemBarTintManager tintManager;
    /**
     * Read from the intent in onCreate. When true, the image area gets a different background, and
     * the flag is passed on to the firmware update screen.
     */
    public boolean isLacoste = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before ButterKnife.bind, which looks the views up in the
        // inflated layout and throws if a bound id is missing.
        setContentView(R.layout.activity_details);
        ButterKnife.bind(this);
        // tb is the bound toolbar, so it can become the action bar only after bind has set it.
        setSupportActionBar(tb);
        // getExtras() must be non-null here. A missing "DALTETIA_SN" reads as 0.
        daltetiaSerialNumber = getIntent().getExtras().getLong("DALTETIA_SN");

        // Looks the tag up in the local store; null means there is no stored row for this serial.
        daltetia = DaoManager.getInstance().getDaltetia(daltetiaSerialNumber);

        // Nearly every method dereferences daltetia, so an unknown serial closes the screen before
        // any view is filled.
        if (daltetia == null) {
            // A finish() inside onCreate makes Android skip onStart, onResume and onPause, each of
            // which dereferences daltetia.
            finish();
            return;
        }

        isLacoste = getIntent().getBooleanExtra("isLacoste",false);
        if(isLacoste){
            imageLayout.setBackgroundResource(R.drawable.updateprofilelacoste);
        }

        // The toolbar title area shows text, not the icon; refreshHeader later fills the text with
        // the alias.
        middleIcon.setVisibility(View.GONE);
        middleText.setVisibility(View.VISIBLE);

        // SRC_ATOP paints white over the icon's opaque pixels only, whatever colour the drawable
        // has.
        left_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        right_icon.setImageResource(R.drawable.ic_settings_white_36dp);
        right_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // mapView is a fragment in the layout, so it is found through the support fragment manager
        // and not through ButterKnife.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);

        // Needs both daltetia and mapFragment, so it must stay after both are set.
        initMapLocation();

        // Stays disabled until refreshRingButton finds a connected tag.
        ringStateImg.setEnabled(false);
        ringStopped = false;
        ringAnimator = new AnimatorSet();

        // Shaking bell animation played while the tag rings
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(ringStateImg, "rotation", 135f, 145f, 125f, 141f, 129f, 138f, 132f, 135f);
        // The rotation keyframes start and end at 135, the resting angle applyRotations gives
        // ringStateImg, so each 1600 ms loop ends where it began.
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setDuration(1600L);

        // The scale keyframes start and end at 0.9, so resetRingState has to put the scale back to
        // 1 after ending the set.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ringStateImg, "scaleX", 0.9f, 1f, 0.95f, 0.9f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ringStateImg, "scaleY", 0.9f, 1f, 0.95f, 0.9f);

        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setDuration(1600L);

        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setDuration(1600L);

        // All three share the 1600 ms duration and infinite repeat, so they stay in step until
        // ended together.
        ringAnimator.playTogether(rotationAnimator, scaleXAnimator, scaleYAnimator);

        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // EXPANDED shows the close button and turns off panel dragging, so in this code
                // only closeMap's button collapses it. Every other state restores the open button
                // and dragging.
                if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    mapButtonClose.setVisibility(View.VISIBLE);
                    mapButtonOpen.setVisibility(View.GONE);
                    slidingLayout.setTouchEnabled(false);

                    // Logged on each change to EXPANDED, with the serial under the key "serial
                    // Number".
                    AnalyticsEvent event = new AnalyticsEvent("serial Number", daltetia.getSerial_number());
                    AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.DaltetiaDetailOpenMap, event);
                } else {
                    mapButtonOpen.setVisibility(View.VISIBLE);
                    mapButtonClose.setVisibility(View.GONE);
                    slidingLayout.setTouchEnabled(true);
                }

            }
        });

        // The RSSI slider is display-only
        rssiProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch, so the slider never reacts to the user and
                // only setValue moves it.
                return true;
            }
        });

        // cancelable(false) blocks back presses and outside taps, and autoDismiss(false) keeps the
        // dialog open after a button press, so each callback below closes it itself or leaves it
        // up.
        firmwareDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_message_suota_newFirmware)
                .content(R.string.dialog_message_myAccount_logout)
                .cancelable(false)
                .autoDismiss(false)
                .positiveText(R.string.button_ok)
                .neutralText(R.string.generic_ring)
                .negativeText(R.string.button_later)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // openFirmwareUpdate finishes this activity, and onStop then dismisses the
                        // dialog.
                        openFirmwareUpdate();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // showSuotaDialog offers this button only in the too-far case. It rings
                        // the tag, and showSuotaDialog then re-checks distance and buttons.
                        onRingStateClick();
                        showSuotaDialog();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // hide() keeps the instance reusable. The RSSI poll is stopped and a true
                        // flag is stored under the MAC, which makes showSuotaDialog stop prompting
                        // for this tag.
                        firmwareDialog.hide();
                        DaltetiaBleManager.getInstance().getDevice(daltetia).stopRssiPoll();
                        MainActivity.stateFlags.put(daltetia.getMac_address(), true);
                    }
                })
                .build();
    }

    /**
     * Stops any RSSI poll that the too-far branch of showSuotaDialog started and passes the
     * serial, a "details" source and the flag. It then finishes, so Back from the update screen
     * does not return here.
     */
    private void openFirmwareUpdate() {
        DaltetiaBleManager.getInstance().getDevice(daltetia).stopRssiPoll();

        Intent firmwareUpdateIntent = new Intent(DetailsActivity.this, FirmwareUpdateActivity.class);
        firmwareUpdateIntent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        firmwareUpdateIntent.putExtra("source", "details");
        firmwareUpdateIntent.putExtra("isLacoste", isLacoste);
        startActivity(firmwareUpdateIntent);
        finish();
    }

    /**
     * Tints the status bar with the dark shade of the tag's colour, taken from the friend record
     * for a shared tag; a shared tag with no friend record closes the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        String color = daltetia.getColor();
        if (!daltetia.isOwned()) {
            DaltetiaHasFriend daltetiaHasFriend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            if (daltetiaHasFriend == null) {
                finish();
                return;
            }
            color = daltetiaHasFriend.getColor();
        }
        tintManager.setTintColor(darkColorFor(color));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed because the window goes away; showSuotaDialog can show the same instance again
        // after the next onResume.
        firmwareDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ring UI is reset before the bus is registered. A sticky DaltetiaRef delivered during
        // registration can then set it again from the current ring state.
        hideConnecting();
        resetRingState();

        // EventBus throws when the same subscriber registers twice, hence the check.
        if (!DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.register(this);
        }

        // Reloaded by the fixed serial, so changes stored while the screen was paused are picked
        // up; a deleted row closes the screen.
        Daltetia reloaded = DaoManager.getInstance().getDaltetia(daltetiaSerialNumber);
        if (reloaded == null) {
            finish();
            return;
        }
        daltetia = reloaded;

        refreshHeader();
        // refreshHeader calls finish() when a shared tag has lost its friend record.
        // refreshDetails would read that missing record, so it is skipped.
        if (isFinishing())
            return;
        refreshDetails();

        // Checked on every resume, so the prompt comes back after returning unless the Later flag
        // is stored for this MAC.
        showSuotaDialog();

        // This page-view event is ended in onPause.
        AnalyticsEvent event = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.DaltetiaDetail, event);
    }

    /**
     * refreshRingButton runs first so the ring button state is set before the bubbles are placed.
     * Picture and lost flag come from the owner record or, for a shared tag, from the friend
     * record.
     */
    private void refreshDetails() {
        refreshRingButton();
        updateRotationLayouts();
        if (daltetia.isOwned()) {
            loadPicture(daltetia.getPicture_url(), daltetia.getIcon());
            setLostMode(daltetia.getLost());
        } else {
            // For a shared tag this record has to exist. Each caller checks isFinishing after
            // refreshHeader, which finishes when the record is missing.
            DaltetiaHasFriend daltetiaHasFriend = DaoManager.getInstance().getFriendSettings(daltetiaSerialNumber);
            loadPicture(daltetiaHasFriend.getPicture_url(), daltetiaHasFriend.getIcon());
            setLostMode(daltetiaHasFriend.getLost());
        }

        // refreshSharing calls refreshRingButton again after it updates or deletes the remote
        // connection record.
        refreshSharing();
        refreshLastSeen();
    }

    /**
     * Animates the bubbles when the local connection changes, using the lost bubble's visibility
     * as the record of the previous state. If the device is connected while the lost bubble still
     * shows, the shares bubble turns back 90 degrees (or hides when there are no shares) and the
     * lost bubble hides. If it is not connected while the lost bubble is hidden, the lost bubble
     * starts at 45 degrees. With shares showing, it and its icon then turn to 0 while the shares
     * layout turns +90 and its icon -90; without shares, only the lost icon turns from 45 to -45.
     */
    private void updateShareIcons() {
        BleDevice mDaltetiaDevice = DaltetiaBleManager.getInstance().getDevice(daltetia);
        List<User> users = DaoManager.getInstance().getDaltetiaFriends(daltetiaSerialNumber);
        if (mDaltetiaDevice.is(BleDeviceState.CONNECTED)) {
            if (lostRotationLayout.getVisibility() == View.VISIBLE) {
                // Same rule as showShare in updateRotationLayouts: shared with this user, or owned
                // with at least one friend.
                boolean hasShares = daltetia.isShared() || (daltetia.isOwned() && users != null && users.size() > 0);
                if (sharesRotationLayout.getVisibility() == View.VISIBLE) {
                    if (hasShares) {
                        sharesRotationLayout.animate().rotationBy(-90f).setDuration(700).setStartDelay(200).start();
                        sharesImg.animate().rotationBy(90f).setDuration(700).setStartDelay(200).start();
                    } else
                        sharesRotationLayout.setVisibility(View.GONE);
                }
                lostRotationLayout.setVisibility(View.GONE);
            }
        } else {
            if (lostRotationLayout.getVisibility() != View.VISIBLE) {
                lostRotationLayout.setRotation(45.0f);
                lostImg.setRotation(45.0f);

                boolean hasShares = daltetia.isShared() || (daltetia.isOwned() && users != null && users.size() > 0);

                if (sharesRotationLayout.getVisibility() == View.VISIBLE) {
                    if (hasShares) {
                        sharesRotationLayout.animate().rotationBy(90f).setDuration(700).setStartDelay(200).start();
                        sharesImg.animate().rotationBy(-90f).setDuration(700).setStartDelay(200).start();

                        lostRotationLayout.animate().rotationBy(-45).setDuration(700).setStartDelay(200).start();
                        lostImg.animate().rotationBy(-45).setDuration(700).setStartDelay(200).start();
                    } else
                        sharesRotationLayout.setVisibility(View.GONE);
                } else {
                    lostImg.animate().rotationBy(-90f).setDuration(700).start();
                }
                lostRotationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses which bubbles show and counts them for applyRotations. The ring bubble always
     * counts; the lost bubble shows while the device is not INITIALIZED, and the shares bubble
     * while the tag has shares. For example, an owned tag with two friends whose device is not
     * initialized gives 3.
     */
    private void updateRotationLayouts() {
        BleDevice mDaltetiaDevice = DaltetiaBleManager.getInstance().getDevice(daltetia);

        List<User> users = DaoManager.getInstance().getDaltetiaFriends(daltetiaSerialNumber);

        // Number of visible action bubbles around the picture
        int bubbleCount = 1;

        boolean showLost = !mDaltetiaDevice.is(BleDeviceState.INITIALIZED);
        boolean showShare = daltetia.isShared() || (daltetia.isOwned() && users != null && users.size() > 0);

        if (showShare) {
            bubbleCount++;
            sharesRotationLayout.setVisibility(View.VISIBLE);
        } else {
            sharesRotationLayout.setVisibility(View.GONE);
        }
        if (showLost) {
            bubbleCount++;
            lostRotationLayout.setVisibility(View.VISIBLE);
        } else
            lostRotationLayout.setVisibility(View.GONE);

        applyRotations(bubbleCount, showLost);
    }

    /**
     * Each layout is first set to 90 so the relative steps start from a fixed base whatever the
     * previous angles were. With 1 bubble, the ring layout ends at 90+135 = 225 and its icon at
     * 135. With 2, the ring is the same and the other bubble's layout is at 90-45 = 45 with its
     * icon at -45. With 3, the ring is at 225, the lost layout and icon at 0, and the shares
     * layout at 135 with its icon at -135. Other counts change nothing; updateRotationLayouts
     * passes only 1 to 3.
     */
    private void applyRotations(int bubbleCount, boolean showLost) {
        switch (bubbleCount) {
            case 1:
                ringStateRotationLayout.setRotation(90.0f);
                ringStateRotationLayout.setRotation(ringStateRotationLayout.getRotation() + 135);
                ringStateImg.setRotation(135.0f);
                break;
            case 2:
                ringStateRotationLayout.setRotation(90.0f);
                ringStateRotationLayout.setRotation(ringStateRotationLayout.getRotation() + 135);
                ringStateImg.setRotation(135.0f);
                if (showLost) {
                    lostRotationLayout.setRotation(90.0f);
                    lostImg.setRotation(0.0f);
                    lostRotationLayout.setRotation(lostRotationLayout.getRotation() - 45);
                    lostImg.setRotation(lostImg.getRotation() - 45);
                } else {
                    sharesRotationLayout.setRotation(90.0f);
                    sharesImg.setRotation(0.0f);
                    sharesRotationLayout.setRotation(sharesRotationLayout.getRotation() - 45);
                    sharesImg.setRotation(sharesImg.getRotation() - 45);
                }
                break;
            case 3:
                ringStateRotationLayout.setRotation(90.0f);

                lostRotationLayout.setRotation(90.0f);
                lostImg.setRotation(0.0f);

                sharesRotationLayout.setRotation(90.0f);
                sharesImg.setRotation(0.0f);

                ringStateRotationLayout.setRotation(ringStateRotationLayout.getRotation() + 135);

                lostRotationLayout.setRotation(lostRotationLayout.getRotation() - 90);

                sharesRotationLayout.setRotation(sharesRotationLayout.getRotation() + 45);
                sharesImg.setRotation(sharesImg.getRotation() - 135);

                ringStateImg.setRotation(135.0f);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Only a RINGING tag keeps its RSSI poll; a tag in IN_PROGRESS or NOT_RINGING has the poll
        // stopped here.
        if (!daltetia.is(RingState.RINGING)) {
            DaltetiaBleManager.getInstance().getDevice(daltetia).stopRssiPoll();
        }

        // Pairs with the registration in onResume, so no bus handler runs on a paused screen.
        if (DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.unregister(this);
        }

        super.onPause();
        // Closes the page-view event logged in onResume.
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.DaltetiaDetail);
    }

    @OnClick(R.id.left_icon)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.right_icon)
    public void onEditDaltetiaClick() {
        Intent intent = new Intent(this, CustomiseActivity.class);
        // Passes the fixed serial. onResume reloads the record afterwards, so a record changed on
        // that screen is redrawn on return.
        intent.putExtra("DALTETIA_SN", daltetiaSerialNumber);
        startActivity(intent);

        AnalyticsEvent event = new AnalyticsEvent("serial Number", daltetia.getSerial_number());
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.DaltetiaDetailEdit, event);
    }

    /**
     * Sets the ring button from two sources: the stored ConnectedDaltetia record and the local BLE
     * device. Disconnected gives a disabled button with the no-signal icon. Connecting gives a
     * disabled button with the spinner. Connected gives an enabled button, animated while ringing.
     * Anything else only disables it and keeps the icon.
     */
    public void refreshRingButton() {

        BleDevice mDaltetiaDevice = DaltetiaBleManager.getInstance().getDevice(daltetia);

        // This remote connection record is matched by its connection_state string against
        // "DISCONNECTED", "CONNECTING" and "CONNECTED", and by its ring_state string below.
        ConnectedDaltetia connection = DaoManager.getInstance().getConnectedDaltetia(daltetia.getSerial_number());

        // Each call starts from the idle look, with the slider hidden, the animation ended and the
        // spinner hidden; the branches below add back what applies.
        resetRingState();
        hideConnecting();

        // Disconnected means no record or a DISCONNECTED one, together with either no local device
        // or one that is disconnected, reconnecting, undiscovered or in CONNECTING_OVERALL without
        // being CONNECTED.
        if ((connection == null || connection.getConnection_state().equals("DISCONNECTED")) && (mDaltetiaDevice.equals(BleDevice.NULL) || (mDaltetiaDevice.isAny(BleDeviceState.DISCONNECTED, BleDeviceState.RECONNECTING_LONG_TERM, BleDeviceState.UNDISCOVERED, BleDeviceState.CONNECTING_OVERALL) && !mDaltetiaDevice.is(BleDeviceState.CONNECTED)))) {
            ringStateImg.setEnabled(false);
            Picasso.with(this).load(R.drawable.ic_portable_wifi_off).fit().centerInside().into(ringStateImg);
        } else if ((connection != null && connection.getConnection_state().equals("CONNECTING")) || ((connection == null || !connection.getConnection_state().equals("CONNECTED")) && !mDaltetiaDevice.equals(BleDevice.NULL) && (mDaltetiaDevice.isAny(BleDeviceState.DISCOVERING_SERVICES, BleDeviceState.AUTHENTICATING, BleDeviceState.INITIALIZING, BleDeviceState.CONNECTING) || (mDaltetiaDevice.is(BleDeviceState.ADVERTISING) && new Date().getTime() - mDaltetiaDevice.getLastDiscoveryTime().toMilliseconds() < 60 * 1000)))) {
            // This branch covers a CONNECTING record, or a record that is not CONNECTED with a
            // local device that is discovering services, authenticating, initializing, connecting,
            // or advertising and discovered under 60 000 ms ago. For example, a device advertising
            // and discovered 30 s ago shows the spinner, while one discovered 90 s ago reaches the
            // final else.
            ringStateImg.setEnabled(false);
            Picasso.with(this).load(R.drawable.ic_ring).fit().centerInside().into(ringStateImg);
            showConnecting();
        } else if ((connection != null && connection.getConnection_state().equals("CONNECTED")) || (!mDaltetiaDevice.equals(BleDevice.NULL) && mDaltetiaDevice.isAll(BleDeviceState.CONNECTED, BleDeviceState.INITIALIZED))) {
            // Either the local ring state or the record's ring_state string can pick a branch, and
            // they are tested in this order. A local NOT_RINGING with a record saying "RINGING"
            // takes the no-animation branch, because NOT_RINGING is tested before RINGING.
            if (daltetia.is(RingState.IN_PROGRESS) || (connection != null && connection.getRing_state().equals("RING_IN_PROGRESS"))) {
                ringStateImg.setEnabled(true);
                Picasso.with(this).load(R.drawable.ic_ring).fit().centerInside().into(ringStateImg);

                showRssiProgress();
            } else if (daltetia.is(RingState.NOT_RINGING) || (connection != null && connection.getRing_state().equals("NOT_RINGING"))) {
                ringStateImg.setEnabled(true);
                Picasso.with(this).load(R.drawable.ic_ring).fit().centerInside().into(ringStateImg);

            } else if (daltetia.is(RingState.RINGING) || (connection != null && connection.getRing_state().equals("RINGING"))) {
                ringStateImg.setEnabled(true);
                Picasso.with(this).load(R.drawable.ic_ring).fit().centerInside().into(ringStateImg);

                showRssiProgress();
            } else {
                ringStateImg.setEnabled(true);
                Picasso.with(this).load(R.drawable.ic_ring).fit().centerInside().into(ringStateImg);
            }
        } else {
            // Reached, for example, by a device advertising and last discovered over a minute ago
            // with no record; the icon from the previous call stays.
            ringStateImg.setEnabled(false);
        }

    }

    private void showRssiProgress() {
        if (!ringStopped) {
            lastSeen.setVisibility(View.GONE);
            lastAddress.setVisibility(View.GONE);
            ringStateImg.clearAnimation();
            ringAnimator.start();
            rssiLayout.setVisibility(View.VISIBLE);
        }

        // The ring event is logged even when ringStopped keeps the UI hidden; resetRingState ends
        // it.
        AnalyticsEvent event = new AnalyticsEvent("serial Number", daltetia.getSerial_number());
        event.put("from", "Detail");
        AnalyticsTracker.getInstance().logEvent(EventType.TIMED_EVENT, AnalyticsAction.RingDaltetia, event);
    }

    private void resetRingState() {
        // Shows the last-seen rows again because showRssiProgress hides them while the slider
        // shows.
        rssiLayout.setVisibility(View.GONE);

        lastSeen.setVisibility(View.VISIBLE);
        lastAddress.setVisibility(View.VISIBLE);
        ringStateImg.clearAnimation();
        // end() stops the set, and the scale is then put back to 1 because the scale keyframes
        // start and end at 0.9.
        ringAnimator.end();
        ringStateImg.setScaleX(1);
        ringStateImg.setScaleY(1);

        // Ends the ring event on every reset, including calls from onResume and refreshRingButton
        // where no ring was running.
        AnalyticsEvent event = new AnalyticsEvent("serial Number", daltetia.getSerial_number());
        event.put("from", "Detail");
        AnalyticsTracker.getInstance().endTimedEventWithParams(EventType.TIMED_EVENT, AnalyticsAction.RingDaltetia, event);
    }

    /**
     * Only toggles the spinner; refreshRingButton sets the button's enabled state and icon.
     */
    private void showConnecting() {
        ringStateImg.clearAnimation();
        connectingState.setVisibility(View.VISIBLE);
    }

    private void hideConnecting() {
        ringStateImg.clearAnimation();
        connectingState.setVisibility(View.GONE);
    }

    @OnClick(R.id.shareScreen)
    public void openShareScreen() {
        Intent intent = new Intent(this, ShareActivity.class);
        // Same target as onSharesImgClick; only the "source" extra differs, "Button" here and
        // "Bubble" there.
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("source", "Button");
        startActivity(intent);
    }

    @OnClick(R.id.ringStateImg)
    public void onRingStateClick() {
        // Read fresh on each tap, so a remote connection recorded since the last redraw still
        // sends the ring through SocketManager.
        ConnectedDaltetia connection = DaoManager.getInstance().getConnectedDaltetia(daltetia.getSerial_number());
        AnalyticsEvent event = new AnalyticsEvent("serial Number", daltetia.getSerial_number());
        if (connection != null && connection.getConnection_state().equals("CONNECTED")) {
            // Connected through another user's phone: ring remotely
            SocketManager.getInstance().ringDaltetia(daltetiaSerialNumber);
        } else {
            // RINGING and IN_PROGRESS both count as ringing, so a tap during either stops it.
            // ringStopped then keeps refreshRingButton from restarting the animation while the tag
            // still reports ringing.
            if (!daltetia.is(RingState.NOT_RINGING)) {
                ringStopped = true;
                resetRingState();
                DaltetiaBleManager.getInstance().stopRinging(this.daltetia);
                event.put("level", "Stop");
                AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.RingDaltetia, event);
            } else {
                // Starting only clears ringStopped and asks the BLE manager to ring. The animation
                // appears when a later refreshRingButton call sees the ringing state.
                ringStopped = false;
                DaltetiaBleManager.getInstance().startRinging(this.daltetia);
                event.put("level", "Ring");
                AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.RingDaltetia, event);
            }
        }
    }

    @OnClick(R.id.lostImg)
    public void declareLost() {
        // Read from the owner record, or from the friend record for a shared tag; these are the
        // same records setLostMode writes.
        boolean isLost = daltetia.getLost();
        if (!daltetia.isOwned()) {
            DaltetiaHasFriend daltetiaHasFriend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            isLost = daltetiaHasFriend.getLost();
        }

        // A lost tag gets the turn-off dialog and any other tag the turn-on dialog; neither dialog
        // changes anything unless OK is pressed.
        if (isLost) {
            showLostOffDialog();
        } else {
            showLostOnDialog();
        }

        // Logged on every tap, whether or not the user confirms.
        Answers.getInstance().logCustom(new CustomEvent("declareLost"));
    }

    private void showLostOffDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_daltetiaDetail_lostMode_off)
                .content(R.string.dialog_message_daltetiaDetail_lostMode_off)
                .cancelable(false)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        setLostMode(false);
                        // Logged only after OK, unlike declareLost, which is logged when either
                        // dialog opens.
                        Answers.getInstance().logCustom(new CustomEvent("undeclareLost"));
                    }
                })
                .build().show();

    }

    private void showLostOnDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_daltetiaDetail_lostMode_on)
                .content(R.string.dialog_message_daltetiaDetail_lostMode_on)
                .cancelable(false)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        setLostMode(true);
                    }
                })
                .build().show();
    }

    /**
     * Saves the flag only when it differs from the stored one, then draws it. refreshHeader and
     * refreshDetails pass the stored value, so their calls redraw without saving. Owned tags save
     * through updateDaltetia, shared tags through saveDaltetiaFriend, and for a shared tag the
     * border uses the friend record's colour.
     */
    private void setLostMode(boolean isLost) {
        int color = colorForName(daltetia.getColor());

        if (!daltetia.isOwned()) {
            DaltetiaHasFriend daltetiaHasFriend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            if (daltetiaHasFriend.getLost() != isLost) {
                daltetiaHasFriend.setLost(isLost);
                DaltetiaManager.getInstance().saveDaltetiaFriend(daltetia, daltetiaHasFriend, null);
            }
            color = colorForName(daltetiaHasFriend.getColor());
        } else {
            if (daltetia.getLost() != isLost) {
                daltetia.setLost(isLost);
                DaltetiaManager.getInstance().updateDaltetia(daltetia);
            }
        }

        if (isLost) {
            imageDaltetiaShadow.setVisibility(View.VISIBLE);
            lostText.setVisibility(View.VISIBLE);
            // Lost mode gives a border of width 10 in the tag colour plus the shadow and label;
            // otherwise the border width is 0 and white.
            imageDaltetia.setBorderWidth(10);
            imageDaltetia.setBorderColor(color);
            lostImg.setImageDrawable(lostSelected);
        } else {
            imageDaltetiaShadow.setVisibility(View.GONE);
            lostText.setVisibility(View.GONE);
            imageDaltetia.setBorderWidth(0);
            imageDaltetia.setBorderColor(white);
            lostImg.setImageDrawable(lost);
        }
    }

    /**
     * Shows either the picture or the pictogram, never both. With icon "PET", any pictureUrl is
     * dropped and the pet pictogram shows. With icon null, "" or "NO_ICON" and a non-null
     * pictureUrl, the picture loads.
     */
    private void loadPicture(String pictureUrl, String icon) {
        // A chosen icon takes precedence over the picture
        if (icon != null && !icon.equals("NO_ICON") && !icon.equals("")) {
            pictureUrl = null;
        }

        if (pictureUrl != null) {
            File folder = new File(new File(pictureUrl).getParent());
            String dirPath = folder.getAbsolutePath();

            // A path whose folder equals StoragePaths.AVATAR_DIR is loaded as a local File; any
            // other value goes to Picasso as a string.
            if (dirPath.equals(StoragePaths.AVATAR_DIR))
                Picasso.with(this).load(new File(pictureUrl)).fit().centerCrop().into(imageDaltetia);
            else
                Picasso.with(this).load(pictureUrl).fit().centerCrop().into(imageDaltetia);

            imageDaltetia.setVisibility(View.VISIBLE);
            daltetiaPicto.setVisibility(View.GONE);
        } else {

            // icon is null, "" or "NO_ICON" whenever pictureUrl is null and an icon was not
            // chosen; getPictoDrawable maps all three to the key pictogram.
            daltetiaPicto.setImageDrawable(getPictoDrawable(icon));
            imageDaltetia.setVisibility(View.GONE);
            daltetiaPicto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matching is case-sensitive, so "pet" in lower case gives the key pictogram.
     */
    private Drawable getPictoDrawable(String iconString) {
        Drawable picto;
        if (iconString != null) {
            switch (iconString) {
                case "PET":
                    picto = pictoPet;
                    break;
                case "WALLET":
                    picto = pictoWallet;
                    break;
                case "BAG":
                    picto = pictoBag;
                    break;
                case "SUITCASE":
                    picto = pictoSuitcase;
                    break;
                case "BIKE":
                    picto = pictoBike;
                    break;
                case "CAR":
                    picto = pictoCar;
                    break;
                case "LAPTOP":
                    picto = pictoLaptop;
                    break;
                case "LACOSTE":
                    picto = pictoLacoste;
                    break;
                default:
                    picto = pictoKey;
                    break;
            }
        } else {
            picto = pictoKey;
        }
        return picto;
    }

    /**
     * Draws the connected-via row from the remote connection record, then the share text and badge
     * from the friend list for an owned tag or from the owner for a shared one.
     */
    private void refreshSharing() {
        ConnectedDaltetia connection = DaoManager.getInstance().getConnectedDaltetia(daltetia.getSerial_number());
        if (connection != null && !connection.getConnection_state().equals("DISCONNECTED")) {
            connectedViaLayout.setVisibility(View.VISIBLE);
            // The user's own email shows the relaying device's name. Another user's email shows
            // their first name when that user is stored locally, and the device name otherwise.
            if (connection.getConnected_user_email().equals(DaltetiaManager.getInstance().getUserEmail())) {
                connectedVia.setText(connection.getDevice_name());
            } else {
                User connectedUser = DaoManager.getInstance().getUser(connection.getConnected_user_email());
                if (connectedUser != null) {
                    connectedVia.setText(connectedUser.getFirst_name());
                } else {
                    connectedVia.setText(connection.getDevice_name());
                }
            }
        } else {
            connectedViaLayout.setVisibility(View.GONE);
            // A DISCONNECTED record is deleted here, so later reads see no record at all.
            if (connection != null)
                DaoManager.getInstance().deleteConnectedDaltetia(connection);
        }

        refreshRingButton();

        if (daltetia.isOwned()) {
            List<User> users = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
            if (users.size() > 0) {
                shareInfos1.setText(R.string.share_sharedWith);
                sharesImg.setVisibility(View.VISIBLE);
                // With more than four friends, the pattern gets the first friend's name and the
                // remaining count. For example, 6 friends give that name and 5, with a badge
                // reading 6.
                if (users.size() > 4) {
                    shareInfos2.setText(String.format(share_sharedWith_many, users.get(0).getFirst_name(), users.size() - 1));

                    TextDrawable badge = TextDrawable.builder().beginConfig().withBorder(5).bold().textColor(colorForName(daltetia.getColor())).endConfig().buildRound(String.valueOf(users.size()), Color.WHITE);
                    sharesImg.setImageDrawable(badge);
                } else {
                    // The text starts with a space. separator follows each name except the last
                    // two, and separatorLast goes between the last two; for friends A, B and C
                    // this gives a space, A, separator, B, separatorLast, C.
                    String text = " ";
                    for (int i = 0; i < users.size(); i++) {
                        text += users.get(i).getFirst_name();
                        if (i < users.size() - 2) {
                            text += separator;
                        } else if (i == users.size() - 2) {
                            text += separatorLast;
                        }
                    }

                    shareInfos2.setText(text);
                    // One friend shows that friend's first initial; two to four show the count.
                    if (users.size() == 1) {
                        TextDrawable badge = TextDrawable.builder().beginConfig().withBorder(5).bold().textColor(colorForName(daltetia.getColor())).endConfig().buildRound(users.get(0).getFirst_name().substring(0, 1), Color.WHITE);
                        sharesImg.setImageDrawable(badge);
                    } else {
                        TextDrawable badge = TextDrawable.builder().beginConfig().withBorder(5).bold().textColor(colorForName(daltetia.getColor())).endConfig().buildRound(String.valueOf(users.size()), Color.WHITE);
                        sharesImg.setImageDrawable(badge);
                    }
                }
            } else {
                shareInfos1.setText("");
                shareInfos2.setText("");
                sharesImg.setVisibility(View.GONE);
            }
        } else {
            DaltetiaHasFriend daltetiaHasFriend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            shareInfos1.setText(R.string.share_sharedBy);
            shareInfos2.setText(" " + daltetia.getOwner().getFirst_name());
            sharesImg.setVisibility(View.VISIBLE);
            // The shared-by badge shows the owner's initial on the friend record's colour, whereas
            // friend badges use a white fill with text in the tag colour.
            TextDrawable badge = TextDrawable.builder().beginConfig().withBorder(5).bold().endConfig().buildRound(daltetia.getOwner().getFirst_name().substring(0, 1), colorForName(daltetiaHasFriend.getColor()));
            sharesImg.setImageDrawable(badge);
        }
    }

    @OnClick(R.id.sharesImg)
    public void onSharesImgClick() {

        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("source", "Bubble");
        startActivity(intent);
    }

    @OnClick(R.id.mapButtonClose)
    public void closeMap() {
        // Collapsing fires the panel listener from onCreate, which swaps the buttons back and
        // turns dragging on again.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        AnalyticsEvent event = new AnalyticsEvent("serial Number", daltetia.getSerial_number());
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.DaltetiaDetailCloseMap, event);
    }

    /**
     * A missing friend record closes the screen. The circle and marker are recoloured only if onMapReady
     * has already made them. Unknown colour names give the orange stroke, matching colorForName.
     */
    public void refreshHeader() {
        String colorName = daltetia.getColor();
        if (daltetia.isOwned()) {
            middleText.setText(daltetia.getAlias());
        } else {
            DaltetiaHasFriend daltetiaHasFriend = DaoManager.getInstance().getFriendSettings(daltetiaSerialNumber);
            if (daltetiaHasFriend == null) {
                finish();
                return;
            }
            colorName = daltetiaHasFriend.getColor();
            middleText.setText(daltetiaHasFriend.getAlias());
        }
        // The toolbar gets the main shade and the status bar the dark shade; for a shared tag both
        // come from the friend record's colour.
        tb.setBackgroundColor(colorForName(colorName));
        tintManager.setTintColor(darkColorFor(colorName));

        if (circle != null)
            circle.setFillColor(transparentColorFor(colorName));

        if (marker != null)
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(colorForName(colorName))));

        switch (colorName) {
            case "ORANGE":
                daltetiaPicto.setBackground(orangeStroke);
                break;
            case "PINK":
                daltetiaPicto.setBackground(pinkStroke);
                break;
            case "PURPLE":
                daltetiaPicto.setBackground(purpleStroke);
                break;
            case "YELLOW":
                daltetiaPicto.setBackground(yellowStroke);
                break;
            case "LACOSTE":
                daltetiaPicto.setBackground(lacosteStroke);
                break;
            default:
                daltetiaPicto.setBackground(orangeStroke);
                break;
        }

        // The first digit of the serial number tells the tag model
        int daltetiaGen = Integer.parseInt(Long.toString(daltetia.getSerial_number()).substring(0, 1));
        if (daltetiaGen == 3) {
            daltetiaRssi.setImageResource(R.drawable.icon_aha_slanted);
        } else {
            daltetiaRssi.setImageResource(R.drawable.icon_voila_vertical);
        }
        if (daltetia.is(RingState.RINGING)) {
            BleDevice mDaltetiaDevice = DaltetiaBleManager.getInstance().getDevice(daltetia);
            int rssiPercent = ImageUtils.roundToMultiple(rssiProgress.getMaxValue(), 20, mDaltetiaDevice.getRssiPercent().toInt_round()) ;
            // The icon's x is slider left + (max − percent) × width ÷ max. With max 100, percent
            // 60 and width 500 that is left + 200, and the slider value becomes 40.
            daltetiaRssi.animate().x(rssiProgress.getX() + (rssiProgress.getMaxValue() - rssiPercent) * rssiProgress.getWidth() / rssiProgress.getMaxValue());
            rssiProgress.setValue(rssiProgress.getMaxValue() - rssiPercent, true);
        }

        // setLostMode gets the stored flag here, so it redraws without saving.
        if (daltetia.isOwned()) {
            loadPicture(daltetia.getPicture_url(), daltetia.getIcon());
            setLostMode(daltetia.getLost());
        } else {
            DaltetiaHasFriend daltetiaHasFriend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            loadPicture(daltetiaHasFriend.getPicture_url(), daltetiaHasFriend.getIcon());
            setLostMode(daltetiaHasFriend.getLost());
        }
    }

    /**
     * Fills the address row and the relative-time view, then moves the map. When not connected, it
     * shows the stored address or the not-found label, timed from the last position date, or from
     * now minus the time spent DISCONNECTED if that date is null. When connected, it shows the
     * nearby label with the connected-since labels, timed from the last connection date or from
     * now minus time spent CONNECTED. For example, 90 s connected with no date gives now − 90 000
     * ms.
     */
    public void refreshLastSeen() {
        String address = daltetia.getFormatted_address();
        String secLabel = lastSeenSecondsLabel;
        String label = lastSeenLabel;

        BleDevice mDaltetiaDevice = DaltetiaBleManager.getInstance().getDevice(daltetia);

        if ((address == null || !(address.length() > 0))) {
            address = noLocationFound;
        }

        long refTime = daltetia.getLast_position_date() != null ? daltetia.getLast_position_date().getTime() : new Date().getTime() - mDaltetiaDevice.getTimeInState(BleDeviceState.DISCONNECTED).millis();

        boolean removeSince = false;

        if (mDaltetiaDevice.is(BleDeviceState.CONNECTED)) {
            address = nearbyLabel;
            refTime = daltetia.getLast_connection_date() != null ? daltetia.getLast_connection_date().getTime() : new Date().getTime() - mDaltetiaDevice.getTimeInState(BleDeviceState.CONNECTED).millis();
            secLabel = connectedSinceSecondesLabel;
            label = connectedSinceLabel;
            removeSince = true;
        }

        lastAddress.setText(address);
        lastSeen.setReferenceTime(refTime);
        lastSeen.setFormatString(label);
        lastSeen.setSecondsLabel(secLabel);
        lastSeen.setRemoveSince(removeSince);

        // The LatLng built here is never null, so updateMapLocation applies it whenever the map
        // and marker exist.
        updateMapLocation(new LatLng(daltetia.getLatitude(), daltetia.getLongitude()), daltetia.getAccuracy());
    }

    /**
     * Before the map is ready nothing is stored; onMapReady uses the position from initMapLocation.
     * circle is created in the same onMapReady call as marker, so it is set whenever marker is. onMapReady
     * uses a fixed 16.0F here; this method reuses a value read from the map.
     */
    public void updateMapLocation(LatLng position, int accuracy) {
        if (map != null && marker != null) {
            if(position!=null) {
                this.position = position;
                marker.setPosition(this.position);
                circle.setCenter(this.position);
                circle.setRadius(accuracy);

                // Recentres while keeping the map's current zoom.
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(this.position, map.getCameraPosition().zoom));
                map.moveCamera(cu);
            }
        }
    }

    /**
     * Decodes the marker image on each call and draws it into a blank bitmap of the same size and
     * config through a SRC_ATOP filter, so opaque pixels take the given colour and transparent
     * pixels stay transparent.
     */
    private Bitmap createMarkerBitmap(int color) {
        Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_icon);
        Bitmap result = Bitmap.createBitmap(markerBitmap.getWidth(), markerBitmap.getHeight(), markerBitmap.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(markerBitmap, 0, 0, paint);
        return result;
    }

    /**
     * Receives the map. The setMyLocationEnabled(true) call runs only with fine or coarse location permission. Marker
     * and circle are created only when missing, so a second call only moves the camera. A
     * non-positive accuracy gives a radius of 0.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }

        // For a shared tag the colour comes from the friend record, as in refreshHeader.
        String color = daltetia.getColor();
        if (!daltetia.isOwned()) {
            color = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number()).getColor();
        }

        if (marker == null) {
            MarkerOptions markerOption = new MarkerOptions().position(position);

            markerOption.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(colorForName(color))));
            marker = this.map.addMarker(markerOption);
        }

        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(position, 16.0F));

        int transColor = transparentColorFor(color);

        if (circle == null) {
            circle = this.map.addCircle(new CircleOptions()
                    .center(position)
                    .radius(accuracy > 0 ? accuracy : 0.0)
                    .strokeWidth(0.0F)
                    .fillColor(transColor));
        }

        this.map.moveCamera(cu);

    }

    /**
     * The fields must be set before this is handed to mapFragment, because onMapReady reads them.
     */
    private void initMapLocation() {
        position = new LatLng(daltetia.getLatitude(), daltetia.getLongitude());
        accuracy = daltetia.getAccuracy();
        mapFragment.getMapAsync(this);
    }

    /**
     * Redraws the sharing row and ring button only for this tag's remote connection record; events
     * for other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaltetiaStatusUpdate(ConnectedDaltetiaHolder event) {
        if (event.getConnectedDaltetia().getSerial_number().equals(daltetiaSerialNumber)) {
            refreshSharing();
        }
    }

    /**
     * The serial comes from the device MAC. A non-matching device or a missing row leaves daltetia
     * as is.
     */
    private void updateDaltetiaFromDevice(BleDevice mDaltetiaDevice) {
        Long serialNumber = BleUtils.getMacAsLong(mDaltetiaDevice);
        if (serialNumber.equals(daltetia.getSerial_number())) {
            Daltetia reloaded = DaoManager.getInstance().getDaltetia(serialNumber);
            if (reloaded != null) {
                daltetia = reloaded;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceStateEvent(BleDevice.StateListener.StateEvent event) {
        // Runs for every device's state change. Only the record reload and the deletion of the
        // connection record are limited to this tag; the ring button, last-seen row and bubbles
        // are redrawn for any device.
        BleDevice mDaltetiaDevice = event.device();
        boolean thisTag = BleUtils.getMacAsLong(mDaltetiaDevice).equals(daltetiaSerialNumber);

        updateDaltetiaFromDevice(mDaltetiaDevice);

        // When this tag's device is connected, its stored ConnectedDaltetia is deleted and the
        // sharing row redrawn.
        if (thisTag && mDaltetiaDevice.is(BleDeviceState.CONNECTED)) {
            ConnectedDaltetia connection = DaoManager.getInstance().getConnectedDaltetia(daltetiaSerialNumber);
            if (connection != null) {
                DaoManager.getInstance().deleteConnectedDaltetia(connection);
                refreshSharing();
            }
        }

        refreshRingButton();
        refreshLastSeen();

        updateShareIcons();

        // Prompts when the device enters INITIALIZED and hides the dialog once this tag's device
        // leaves that state.
        if (event.didEnter(BleDeviceState.INITIALIZED)) {
            // showSuotaDialog inspects this tag's device, so another device entering INITIALIZED
            // only re-checks this tag's prompt.
            showSuotaDialog();
        }

        if (thisTag && !mDaltetiaDevice.is(BleDeviceState.INITIALIZED) && firmwareDialog.isShowing()) {
            firmwareDialog.hide();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRingFailed(DeviceConnectionEvent event) {
        // Matched by MAC; it only clears the ring UI and leaves the button state to the next
        // refreshRingButton call.
        if (event.getDevice().getMacAddress().equals(daltetia.getMac_address())) {
            resetRingState();
        }
    }

    /**
     * Takes the event's object as the new daltetia, then rebuilds the ring button and re-checks the
     * prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRingStateChange(DaltetiaRef event) {
        // Because the subscription is sticky, the last posted DaltetiaRef is delivered again on
        // each registration in onResume, even one posted before the screen opened.
        if (event.getDaltetia().getMac_address().equals(daltetia.getMac_address())) {
            daltetia = event.getDaltetia();
            refreshRingButton();
            showSuotaDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaltetiaGeoLocationEvent(DaltetiaHolder event) {
        if (event.getDaltetia().getMac_address().equals(daltetia.getMac_address())) {
            // The event's own object is not used. The record is reloaded through the device's
            // MAC-derived serial before the last-seen row and map are redrawn.
            BleDevice device = DaltetiaBleManager.getInstance().getDevice(daltetia);
            updateDaltetiaFromDevice(device);
            refreshLastSeen();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRssiUpdateEvent(RssiUpdateEvent event) {
        if (event.getDevice().getMacAddress().equals(daltetia.getMac_address()) && daltetia.is(RingState.RINGING)) {
            int rssiPercent = ImageUtils.roundToMultiple(rssiProgress.getMaxValue(), 20, event.getDevice().getRssiPercent().toInt_round());
            // The slider shows max − percent, so the displayed percent is max − value. The icon
            // moves only when the rounded percent changed: with value 40 and max 100, 60 is shown,
            // and a new reading of 60 does nothing.
            if (rssiPercent != rssiProgress.getMaxValue() - rssiProgress.getValue()) {
                daltetiaRssi.animate().x(rssiProgress.getX() + (rssiProgress.getMaxValue() - rssiPercent) * rssiProgress.getWidth() / rssiProgress.getMaxValue());
                rssiProgress.setValue(rssiProgress.getMaxValue() - rssiPercent, true);
            }
        }

        // Runs on RSSI updates from any device, so the firmware prompt is re-checked as readings
        // arrive.
        showSuotaDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaltetiaUpdateEvent(DaltetiaUpdateRequest event) {
        // Acts only on a successful update whose response body names this tag's serial.
        if (event.isSuccess() && event.getResponse().body().getSerialNumber().equals(daltetia.getSerial_number())) {
            daltetia = DaoManager.getInstance().getDaltetia(daltetia.getSerial_number());
            refreshLastSeen();
            refreshHeader();
            // Stops if refreshHeader closed the screen because the friend record is missing.
            if (isFinishing())
                return;
            refreshSharing();
            refreshDetails();
        }
    }


    /**
     * Runs on every list refresh, whichever tags changed. A tag no longer in the list closes the
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaltetiaListUpdatedEvent(DaltetiaListRefreshCompleteEvent event) {
        Daltetia reloaded = DaoManager.getInstance().getDaltetia(daltetia.getSerial_number());
        if (reloaded == null) {
            finish();
            return;
        }
        daltetia = reloaded;
        // refreshLastSeen reads only the tag record, so it is safe to run before refreshHeader's
        // friend record check.
        refreshLastSeen();
        refreshHeader();
        if (isFinishing())
            return;
        refreshSharing();
        refreshDetails();
    }

    /**
     * Maps a stored colour name to the main shade. Names are case-sensitive and unknown ones give
     * orange; a null name makes the string switch throw NullPointerException.
     */
    private int colorForName(String colorName) {
        int color;
        switch (colorName) {
            case "PINK":
                color = color_daltetia_pink;
                break;
            case "PURPLE":
                color = color_daltetia_purple;
                break;
            case "YELLOW":
                color = color_daltetia_yellow;
                break;
            case "LACOSTE":
                color = color_daltetia_lacoste;
                break;
            default:
                color = color_daltetia_orange;
                break;
        }
        return color;
    }

    /**
     * Shade used for the map circle fill, keyed the same way as colorForName.
     */
    private int transparentColorFor(String colorName) {
        int transparentColor;
        switch (colorName) {
            case "PINK":
                transparentColor = color_daltetia_pink_transparent;
                break;
            case "PURPLE":
                transparentColor = color_daltetia_purple_transparent;
                break;
            case "YELLOW":
                transparentColor = color_daltetia_yellow_transparent;
                break;
            case "LACOSTE":
                transparentColor = color_daltetia_lacoste_transparent;
                break;
            default:
                transparentColor = color_daltetia_orange_transparent;
                break;
        }
        return transparentColor;
    }

    /**
     * Dark shade used for the status bar tint, keyed the same way as colorForName.
     */
    private int darkColorFor(String colorName) {
        int color;
        switch (colorName) {
            case "PINK":
                color = color_daltetia_pink_dark;
                break;
            case "PURPLE":
                color = color_daltetia_purple_dark;
                break;
            case "YELLOW":
                color = color_daltetia_yellow_dark;
                break;
            case "LACOSTE":
                color = color_daltetia_lacoste_dark;
                break;
            default:
                color = color_daltetia_orange_dark;
                break;
        }
        return color;
    }

    // Offers a firmware update; when the tag is too far away, polls RSSI until it comes close enough
    private void showSuotaDialog() {
        // A stored true flag for this MAC, set by the Later button, suppresses the prompt; a
        // missing or false flag allows it.
        if (!MainActivity.stateFlags.containsKey(daltetia.getMac_address()) || !MainActivity.stateFlags.get(daltetia.getMac_address())) {
            boolean mDaltetiaDeviceNeedsUpdate = daltetia.doesNeedSuota();
            BleDevice mDaltetiaDevice = DaltetiaBleManager.getInstance().getDevice(daltetia);

            // Prompts only when the record needs an update and the local device is INITIALIZED,
            // but neither connecting nor already performing an update.
            if (mDaltetiaDeviceNeedsUpdate && mDaltetiaDevice.is(BleDeviceState.INITIALIZED) && !mDaltetiaDevice.isAny(BleDeviceState.CONNECTING_OVERALL, BleDeviceState.PERFORMING_OTA)) {
                // Readings above -65 count as close enough. For example, -50 gives the OK button,
                // while -70 gives the ring button and starts polling.
                if (DaltetiaBleManager.getInstance().getDevice(daltetia).getRssi() > -65) {
                    firmwareDialog.setContent(R.string.dialog_message_suota);

                    if (!firmwareDialog.isShowing()) {
                        firmwareDialog.show();
                    }
                    // A null label removes that button, so exactly one of OK and Ring shows.
                    firmwareDialog.setActionButton(DialogAction.NEUTRAL, null);
                    firmwareDialog.setActionButton(DialogAction.POSITIVE, R.string.button_ok);

                } else {
                    firmwareDialog.setContent(R.string.dialog_message_suota_tooFar);
                    if (!firmwareDialog.isShowing()) {
                        firmwareDialog.show();
                    }
                    firmwareDialog.setActionButton(DialogAction.NEUTRAL, R.string.generic_ring);
                    firmwareDialog.setActionButton(DialogAction.POSITIVE, null);

                    // Polls every 1000 ms while the prompt waits. The first reading above -65
                    // hides the dialog and opens the update screen, and openFirmwareUpdate stops
                    // the poll.
                    DaltetiaBleManager.getInstance().getDevice(daltetia).startRssiPoll(Interval.millis(1000), new BleDevice.ReadWriteListener() {
                        @Override
                        public void onEvent(ReadWriteEvent e) {
                            if (e.device().getRssi() > -65) {
                                firmwareDialog.hide();
                                openFirmwareUpdate();
                            }
                        }
                    });
                }
            }
        }
    }
}
