/*
 * Runs one over-the-air update and mirrors it on screen. onCreate looks up the tag, themes the
 * toolbar and status bar from its color, shows its picture or pictogram and starts the update. The
 * subscriber methods then update the percentage text and bar, and on an end state they call
 * finishAfterDelay, which unregisters before scheduling finish. onStart, onResume and the handlers
 * read the tag fetched in onCreate without a null check. onResume and onPause bracket a timed
 * page-view analytics event.
 */
package com.daltetia.android.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerState;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.daltetia.android.R;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.events.DeviceHolder;
import com.daltetia.sdk.events.DeviceSignalEvent;
import com.daltetia.sdk.events.SuotaFailEvent;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen shown while a firmware update runs on the one tag whose serial comes in the "DALTETIA_SN"
 * extra. It reflects progress from bus events and closes itself four seconds after success,
 * failure or Bluetooth turning off.
 */
public class FirmwareUpdateActivity extends RequestPermissionBaseActivity {

    private static final String tag = FirmwareUpdateActivity.class.getSimpleName();

    /**
     * The view fields are null until ButterKnife.bind runs in onCreate, after which the binder
     * fills them.
     */
    @Bind(R.id.toolbar)
    public Toolbar tb;
    @Bind(R.id.right_icon)
    public ImageView rightIcon;
    @Bind(R.id.left_icon)
    public ImageView leftIcon;
    @Bind(R.id.middle_icon)
    public ImageView middleIcon;
    @Bind(R.id.middle_text)
    public TextView middleText;
    @Bind(R.id.firmware_update_header_text)
    public TextView firmwareUpdateHeaderText;
    @Bind(R.id.firmware_update_progress_bar)
    public ProgressBar progressBar;
    @Bind(R.id.firmware_update_progress)
    public TextView progress;

    @Bind(R.id.daltetia_picto)
    public ImageButton daltetiaPicto;
    /**
     * Package-private rather than private, which is enough for the binder in the same package to
     * assign it, because ButterKnife cannot set private fields.
     */
    @Bind(R.id.daltetia_picture)
    CircularImageView daltetiaPicture;

    /**
     * The base shades color the toolbar and picture border, and the shades ending in _dark tint
     * the status bar through getDarkColor.
     */
    @BindColor(R.color.color_daltetia_lacoste)
    public int daltetiaColorLacoste;
    @BindColor(R.color.color_daltetia_purple)
    public int daltetiaColorPurple;
    @BindColor(R.color.color_daltetia_orange)
    public int daltetiaColorOrange;
    @BindColor(R.color.color_daltetia_pink)
    public int daltetiaColorPink;
    @BindColor(R.color.color_daltetia_yellow)
    public int daltetiaColorYellow;
    @BindColor(R.color.color_daltetia_pink_dark)
    int color_daltetia_pink_dark;
    @BindColor(R.color.color_daltetia_orange_dark)
    int color_daltetia_orange_dark;

    @BindColor(R.color.color_daltetia_purple_dark)
    int color_daltetia_purple_dark;

    @BindColor(R.color.color_daltetia_yellow_dark)
    int color_daltetia_yellow_dark;
    @BindColor(R.color.gray)
    public int gray;
    @BindColor(R.color.accent)
    public int accent;
    @BindColor(R.color.color_daltetia_lacoste_dark)
    public int color_daltetia_lacoste_dark;

    /**
     * getPictoDrawable picks from these pictograms by icon name, and pictoKey doubles as its
     * fallback.
     */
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
    @BindString(R.string.dialog_message_name_empty)
    String error_daltetiaNameCouldNotBeEmpty;
    private Bitmap cachedPicture;
    private String cachedPath;

    private Daltetia daltetia;
    private String colorName;
    /**
     * Set only by onSuotaSuccess. It gates the success branch of onDeviceStateEvent and stops
     * progress events from overwriting the success text.
     */
    private boolean suotaSucceeded = false;
    private boolean updateDone = false;
    private boolean finished = false;
    /**
     * Comes from the "source" extra, defaulting to "empty". Only the value "add" switches the
     * analytics page name in onResume and onPause.
     */
    private String source;
    /**
     * When true, the tag's own color is ignored both here and in onStart, and the alternate theme
     * is used instead.
     */
    private boolean lacosteMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_firmware_update);
        // Must follow setContentView, because the binder looks its views up in the inflated
        // layout.
        ButterKnife.bind(this);

        setSupportActionBar(tb);

        // getExtras() is dereferenced without a check, so the activity must be started with
        // extras. A missing "DALTETIA_SN" reads as 0, and a serial with no stored tag makes the
        // lookup below return null.
        Long serial_number = getIntent().getExtras().getLong("DALTETIA_SN");
        DaltetiaHasFriend friendSettings;


        daltetia = DaoManager.getInstance().getDaltetia(serial_number);


        // Calling finish() inside onCreate skips onStart and onResume, which both read daltetia
        // without a check. So this return must stay ahead of any use of the tag.
        if (daltetia == null) {
            finish();
            return;
        }

        lacosteMode = getIntent().getBooleanExtra("isLacoste", false);

        // Set up toolbar
        middleIcon.setVisibility(View.GONE);
        middleText.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
        leftIcon.setVisibility(View.INVISIBLE);
        middleText.setText(R.string.dialog_title_suota_newFirmware);

        // An unowned tag takes its color from the friend record for the same serial. updateHeader
        // makes the same owned-or-friend choice for the picture, and onStart makes it for the
        // tint.
        String color = daltetia.getColor();
        if (!daltetia.isOwned()) {
            friendSettings = DaoManager.getInstance().getFriendSettings(serial_number);
            color = friendSettings.getColor();
        }

        // A color matching none of the four names leaves the toolbar and border in their layout
        // defaults and colorName null. The status bar still gets tinted in onStart, where
        // getDarkColor falls back to the orange dark shade.
        if (lacosteMode) {
            applyLacosteTheme();
        } else {
            if (color.equals("ORANGE")) {
                applyOrangeTheme();
            } else if (color.equals("PINK")) {
                applyPinkTheme();
            } else if (color.equals("PURPLE")) {
                applyPurpleTheme();
            } else if (color.equals("YELLOW")) {
                applyYellowTheme();
            }
        }

        updateHeader();

        // The update is started only after the header is drawn. Its results arrive later as bus
        // events, which reach this screen once onResume registers it.
        DaltetiaManager.getInstance().performOta(daltetia);

        progress.setText(R.string.dialog_title_suota);

        // Clearing these sticky events means one left over from an earlier update is not replayed
        // to the handlers below when onResume registers.
        DaltetiaManager.eventBus.removeStickyEvent(SuotaFailEvent.class);
        DaltetiaManager.eventBus.removeStickyEvent(DeviceHolder.class);
        DaltetiaManager.eventBus.removeStickyEvent(DeviceSignalEvent.class);
        source = getIntent().getExtras().getString("source", "empty");
    }

    /**
     * Each apply method sets the toolbar and picture border to the base shade, records colorName
     * and tints the status bar with the matching dark shade. onStart repeats the tint on every
     * start.
     */
    public void applyLacosteTheme() {

        tb.setBackgroundColor(daltetiaColorLacoste);
        daltetiaPicture.setBorderColor(daltetiaColorLacoste);
        colorName = "LACOSTE";

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getDarkColor(colorName));
    }

    public void applyOrangeTheme() {

        tb.setBackgroundColor(daltetiaColorOrange);
        daltetiaPicture.setBorderColor(daltetiaColorOrange);
        colorName = "ORANGE";

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getDarkColor(colorName));
    }

    public void applyPinkTheme() {

        tb.setBackgroundColor(daltetiaColorPink);
        daltetiaPicture.setBorderColor(daltetiaColorPink);
        colorName = "PINK";

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getDarkColor(colorName));
    }

    public void applyPurpleTheme() {

        tb.setBackgroundColor(daltetiaColorPurple);
        daltetiaPicture.setBorderColor(daltetiaColorPurple);
        colorName = "PURPLE";

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getDarkColor(colorName));

    }

    public void applyYellowTheme() {

        tb.setBackgroundColor(daltetiaColorYellow);
        daltetiaPicture.setBorderColor(daltetiaColorYellow);
        colorName = "YELLOW";

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getDarkColor(colorName));

    }

    @Override
    public void onResume() {
        super.onResume();

        // The isRegistered check keeps a second onResume from registering again, which EventBus
        // rejects with an exception. Registering also delivers any of the three sticky event types
        // still posted. onPause does not unregister, so only finishAfterDelay stops delivery.
        if (!DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.register(this);
        }

        // The page name is chosen the same way in onPause, so endTimedEvent closes the event that
        // logEvent opened.
        AnalyticsEvent serialNumberProp = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());

        AnalyticsAction pageName = AnalyticsAction.FirwmareUpdate;
        if ("add".equals(source)) {
            pageName = AnalyticsAction.AddDaltetiaFirmwareUpdate;
        }

        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, pageName, serialNumberProp);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsAction pageName = AnalyticsAction.FirwmareUpdate;
        if ("add".equals(source)) {
            pageName = AnalyticsAction.AddDaltetiaFirmwareUpdate;
        }
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, pageName);
    }

    /**
     * Unregisters first so events posted after this point no longer reach the handlers, then drops
     * the sticky progress value. The no-argument Handler posts to the calling thread's looper,
     * which is the main thread because every caller is a MAIN-mode subscriber. finish then runs
     * 4000 ms later.
     */
    private void finishAfterDelay() {
        if (DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.unregister(this);
        }
        DaltetiaManager.eventBus.removeStickyEvent(DeviceSignalEvent.class);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FirmwareUpdateActivity.this.finish();
            }
        }, 4000L);
    }

    /**
     * Chooses the picture source the way onCreate chooses the color: the tag's own fields when it
     * is owned, otherwise the friend record for its serial.
     */
    private void updateHeader() {
        cachedPicture = null;
        cachedPath = null;

        firmwareUpdateHeaderText.setText(R.string.dialog_message_suota);
        if (daltetia.isOwned()) {
            loadPicture(daltetia.getPicture_url(), daltetia.getIcon());
        } else {
            DaltetiaHasFriend friendSettings = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            loadPicture(friendSettings.getPicture_url(), friendSettings.getIcon());
        }
    }

    private void loadPicture(String url, String icon) {
        // A chosen icon takes precedence over the picture
        if (icon != null && !icon.equals("NO_ICON") && !icon.equals("")) {
            // For example, icon "CAR" together with a picture URL shows the car pictogram, while
            // icon "NO_ICON" shows the picture.
            url = null;
        }

        if (url != null) {
            // If picture available, display it
            String pictureDir = new File(new File(url).getParent()).getAbsolutePath();
            if (pictureDir.equals(StoragePaths.AVATAR_DIR))
                Picasso.with(this)
                        .load(new File(url))
                        .fit()
                        .centerCrop()
                        .into(daltetiaPicture);
            else
                Picasso.with(this)
                        .load(url)
                        .fit()
                        .centerCrop()
                        .into(daltetiaPicture);

            daltetiaPicture.setVisibility(View.VISIBLE);
            daltetiaPicto.setVisibility(View.GONE);
        } else {
            // Else display pictogram if available
            daltetiaPicto.setImageDrawable(getPictoDrawable(icon));
            daltetiaPicture.setVisibility(View.GONE);
            daltetiaPicto.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Maps an icon name to a bound drawable. Null, "NO_ICON" or any unlisted name gives the key
     * pictogram, so the picto view always receives a drawable.
     */
    private Drawable getPictoDrawable(String icon) {
        Drawable picto = pictoKey;

        if (icon != null) {
            if (icon.equals("PET"))
                picto = pictoPet;
            else if (icon.equals("WALLET"))
                picto = pictoWallet;
            else if (icon.equals("BAG"))
                picto = pictoBag;
            else if (icon.equals("SUITCASE"))
                picto = pictoSuitcase;
            else if (icon.equals("BIKE"))
                picto = pictoBike;
            else if (icon.equals("CAR"))
                picto = pictoCar;
            else if (icon.equals("LAPTOP"))
                picto = pictoLaptop;
            else if (icon.equals("LACOSTE"))
                picto = pictoLacoste;

        }
        return picto;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-tints on every start from the stored color, or from the friend record for an unowned
        // tag; with the flag set, from the flagged color as applyLacosteTheme does.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        String color = daltetia.getColor();
        if (!daltetia.isOwned()) {
            DaltetiaHasFriend friendSettings = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            color = friendSettings.getColor();
        }
        tintManager.setTintColor(getDarkColor(lacosteMode ? "LACOSTE" : color));

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the sticky progress value here means a later registration, such as a new
        // instance of this screen, starts without a stale percentage.
        DaltetiaManager.eventBus.removeStickyEvent(DeviceSignalEvent.class);
    }

    /**
     * The orange dark shade is the default, so "ORANGE" and any unmatched name, for example
     * "BLUE", give the same tint. equals is called on color, so it must not be null.
     */
    private int getDarkColor(String color) {
        int resColor = color_daltetia_orange_dark;
        if (color.equals("PINK")) {
            resColor = color_daltetia_pink_dark;
        } else if (color.equals("PURPLE")) {
            resColor = color_daltetia_purple_dark;
        } else if (color.equals("YELLOW")) {
            resColor = color_daltetia_yellow_dark;
        } else if (color.equals("LACOSTE")) {
            resColor = color_daltetia_lacoste_dark;
        }
        return resColor;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onDeviceStateEvent(BleDevice.StateListener.StateEvent event) {
        // Events from other devices are skipped by comparing the device MAC, converted by
        // BleUtils, with the stored serial. Leaving PERFORMING_OTA counts as success only after
        // suotaSucceeded is set; an exit without it changes nothing here.
        if (BleUtils.getMacAsLong(event.device()).equals(daltetia.getSerial_number())) {
            Logger.t(tag).d("State Event: ", event);

            if (event.didEnter(BleDeviceState.PERFORMING_OTA)) {
                progress.setText(R.string.dialog_title_suota);
            } else if (event.didExit(BleDeviceState.PERFORMING_OTA) && suotaSucceeded) {
                progress.setText(R.string.dialog_message_suota_success);
                finishAfterDelay();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    public void onSUOTAProgress(DeviceSignalEvent e) {
        // The event's rssi field is treated as the update percentage and cast to int for both the
        // bar and the text, so a value of 42 shows "42%". After success the bar still moves, but
        // the text keeps the success message.
        progressBar.setProgress((int) e.rssi);
        if (!suotaSucceeded) {
            progress.setText(((int) e.rssi) + "%");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    public void onSuotaSuccess(DeviceHolder e) {
        // This handler is sticky, so a success posted before registration is still delivered when
        // the screen registers. Only the event's arrival is used, not its content.
        suotaSucceeded = true;
        updateDone = true;

        progress.setText(R.string.dialog_message_suota_success);

        DaltetiaBleManager.getInstance().getDevice(daltetia.getSerial_number());
        finishAfterDelay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    public void onSuotaFail(SuotaFailEvent e) {
        // Removes the sticky failure at once so it is not delivered again on a later registration.
        // The bar stays hidden and the error text stays until finish.
        DaltetiaManager.eventBus.removeStickyEvent(e);
        progress.setText(R.string.dialog_title_suota_error);
        progressBar.setVisibility(View.INVISIBLE);

        DaltetiaBleManager.getInstance().getDevice(daltetia.getSerial_number());
        finishAfterDelay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onBleManagerState(BleManager.StateListener.StateEvent event) {
        // This handler is not filtered by device, so the adapter turning off or already off ends
        // the update on this screen with the error text.
        if (event.didEnterAny(BleManagerState.TURNING_OFF, BleManagerState.OFF)) {
            progress.setText(R.string.dialog_title_suota_error);
            progressBar.setVisibility(View.INVISIBLE);
            finishAfterDelay();
        }
    }

}
