/*
 * Shows and edits the two leash switches for one device record. onCreate binds views, reads the
 * serial number and loads the Daltetia through DaoManager. onResume registers on the shared event
 * bus, reloads the record and calls refreshDaltetiaView. For an owned device that method paints
 * the toolbar, status bar, legend and switches from the record itself; for one not owned it uses
 * the DaltetiaHasFriend settings. Toggling a switch writes the value into whichever of those two
 * objects applies and hands it to DaltetiaManager to save. A successful DaltetiaUpdateRequest for
 * the same serial number reloads and repaints, and onPause unregisters from the bus, pairing with
 * onResume.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rey.material.widget.Switch;
import com.daltetia.android.R;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.ble.RingState;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.ws.request.DaltetiaUpdateRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings screen for one device, chosen by the long extra DALTETIA_SN. It serves both leash
 * switches and shows either the device's own settings or the shared-friend settings.
 */
public final class CustomiseActivity extends RequestPermissionBaseActivity implements Switch.OnCheckedChangeListener {
    /**
     * CustomiseActivity$$ViewBinder assigns these fields directly, so they must stay non-private.
     */
    @Bind(R.id.toolbar)
    public Toolbar tb;

    @Bind(R.id.middle_text)
    public TextView middleText;

    @Bind(R.id.belongSince)
    public TextView belongSinceText;

    @Bind(R.id.left_icon)
    public ImageButton left_icon;

    @Bind(R.id.right_icon)
    public ImageButton right_icon;

    @Bind(R.id.middle_icon)
    public ImageView middleIcon;

    @Bind(R.id.imageViewCustomize)
    public ImageView cutomise_arrow;

    @Bind(R.id.imageViewAdvancedSettingsArrow)
    public ImageView cutomiseMore_arrow;

    @Bind(R.id.relativeLayoutCustomise)
    public RelativeLayout relativeLayoutCustomise;

    @Bind(R.id.invertedElectronicLeashSwitch)
    public Switch invertedLeashSwitch;

    @Bind(R.id.electronicLeashSwitch)
    public Switch electronicLeashSwitch;

    @Bind(R.id.rootLayoutForElectronicLeash)
    public RelativeLayout rootLayoutForElectronicLeash;

    @Bind(R.id.rootLayoutForInversedElectronicLeash)
    public RelativeLayout rootLayoutForInversedElectronicLeash;

    /**
     * Colour ints from resources, with dark, plain and transparent shades per palette name. The
     * dark shades feed getDarkColor and the plain ones feed getPrimaryColor.
     */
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

    /**
     * Kept so that onResume can reload the record and onCustomiseDaltetiaClick can hand the same
     * key to the edit screen.
     */
    private long daltetiaSerialNumber;
    /**
     * The record currently shown. It is replaced on every resume and after each matching
     * successful update event.
     */
    private Daltetia daltetia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customise);
        // Binding must follow setContentView, because the binder looks up the ids in the layout
        // just inflated.
        ButterKnife.bind(this);

        setSupportActionBar(tb);

        // The launching intent must carry extras that include DALTETIA_SN. getExtras() returns null
        // when the intent has no extras.
        daltetiaSerialNumber = getIntent().getExtras().getLong("DALTETIA_SN");
        daltetia = DaoManager.getInstance().getDaltetia(daltetiaSerialNumber);
        if (daltetia == null) {
            finish();
        }

        // SRC_ATOP paints the colour only over the icon's opaque pixels, so the icon shape keeps
        // its transparency.
        left_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        cutomise_arrow.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        cutomiseMore_arrow.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        // INVISIBLE keeps the right icon's space in the toolbar layout, unlike GONE.
        right_icon.setVisibility(View.INVISIBLE);

        initSwitches();
    }

    // set listeners and switch
    public void initSwitches() {
        // This activity is the single listener for both switches. onCheckedChanged tells them
        // apart by view id.
        invertedLeashSwitch.setOnCheckedChangeListener(this);
        electronicLeashSwitch.setOnCheckedChangeListener(this);
        rootLayoutForElectronicLeash.setVisibility(View.VISIBLE);
        rootLayoutForInversedElectronicLeash.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, and greenrobot EventBus throws if the same
        // subscriber is registered twice, so the check is needed.
        if (!DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.register(this);
        }
        // Reloaded on every resume so that changes made in EditDaltetiaActivity show up on return;
        // a tag no longer on the phone closes the screen.
        Daltetia reloaded = DaoManager.getInstance().getDaltetia(daltetiaSerialNumber);
        if (reloaded == null) {
            finish();
            return;
        }
        this.daltetia = reloaded;
        refreshDaltetiaView();
    }

    /**
     * Chooses colour, alias and date from the owned record, or from the friend settings when the
     * device is not owned, then paints everything from that one colour name. For example, "PINK"
     * gives a dark-pink status bar, a pink toolbar and alias and the SwitchPink style.
     */
    private void refreshDaltetiaView() {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        String color = daltetia.getColor();
        String alias = daltetia.getAlias();
        Date ownershipeDate = daltetia.getOwnership_date();
        // A device not owned needs a friend-settings row. Without one the screen closes before any
        // view is painted.
        if (!daltetia.isOwned()) {
            DaltetiaHasFriend friend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            if (friend != null) {
                color = friend.getColor();
                alias = friend.getAlias();
                ownershipeDate = friend.getShare_start_date();
                invertedLeashSwitch.setChecked(friend.getInvertedLinkLoss());
                electronicLeashSwitch.setChecked(friend.getLinkloss());
            } else {
                finish();
                return;
            }
        }
        else{
            invertedLeashSwitch.setChecked(daltetia.getInvertedLinkLoss());
            electronicLeashSwitch.setChecked(daltetia.getLinkloss());
        }

        // The pattern gives a two-digit day, the full month name and a four-digit year, in the
        // device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        tintManager.setTintColor(getDarkColor(color));
        // The legend string receives two arguments: the alias first and the formatted date second.
        SpannableString spanText = new SpannableString(String.format(getResources().getString(R.string.label_daltetiaSettings_legend), alias, sdf.format(ownershipeDate)));
        // The span covers characters 0 to alias.length(), so only the leading alias is coloured.
        // An alias of "Keys" colours the first 4 characters, which relies on the legend text
        // starting with the alias.
        spanText.setSpan(new ForegroundColorSpan(getPrimaryColor(color)), 0, alias.length(), 0);
        belongSinceText.setText(spanText);
        tb.setBackgroundColor(getPrimaryColor(color));
        middleText.setText(getResources().getText(R.string.title_daltetiaSettings));

        applySwitchTheme(invertedLeashSwitch, color);
        applySwitchTheme(electronicLeashSwitch, color);
    }

    /**
     * Maps a colour name to a switch style. LACOSTE, ORANGE and any unrecognised name all apply
     * SwitchOrange. color must not be null, because switching on a null String throws
     * NullPointerException.
     */
    private void applySwitchTheme(Switch switchtoColor, String color){
        switch (color) {
            case "PINK":
                switchtoColor.applyStyle(R.style.SwitchPink);
                break;
            case "PURPLE":
                switchtoColor.applyStyle(R.style.SwitchPurple);
                break;
            case "YELLOW":
                switchtoColor.applyStyle(R.style.SwitchYellow);
                break;
            case "LACOSTE":
                switchtoColor.applyStyle(R.style.SwitchOrange);
                break;
            case "ORANGE":
            default:
                switchtoColor.applyStyle(R.style.SwitchOrange);
                break;
        }
    }

    @Override
    protected void onPause() {
        // RSSI polling is stopped when leaving the screen, except while the device is ringing,
        // when it keeps running.
        if (!daltetia.is(RingState.RINGING)) {
            DaltetiaBleManager.getInstance().getDevice(daltetia).stopRssiPoll();
        }
        // Unregistering here pairs with the registration in onResume, so events are delivered only
        // while the screen is in the foreground.
        if (DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.unregister(this);
        }
        super.onPause();
    }

    @OnClick(R.id.left_icon)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.relativeLayoutCustomise)
    public void onCustomiseDaltetiaClick() {
        Intent intent = new Intent(this, EditDaltetiaActivity.class);
        // The same serial-number key is passed on. Edits made on that screen show up here because
        // onResume reloads the record.
        intent.putExtra("DALTETIA_SN", daltetiaSerialNumber);
        startActivity(intent);
    }

    /**
     * default is listed before ORANGE and falls through into it, so any unknown name resolves to
     * orange. For example, "BLUE" returns color_daltetia_orange.
     */
    private int getPrimaryColor(String color) {
        int res;
        switch (color) {
            case "YELLOW":
                res = this.color_daltetia_yellow;
                break;
            case "PINK":
                res = this.color_daltetia_pink;
                break;
            case "PURPLE":
                res = this.color_daltetia_purple;
                break;
            case "LACOSTE":
                res = this.color_daltetia_lacoste;
                break;
            default:
            case "ORANGE":
                res = this.color_daltetia_orange;
                break;
        }
        return res;
    }

    /**
     * The dark counterpart of getPrimaryColor, used for the status-bar tint. The names map the
     * same way, and unknown ones also fall through to orange.
     */
    private int getDarkColor(String color) {
        int res;
        switch (color) {
            case "YELLOW":
                res = this.color_daltetia_yellow_dark;
                break;
            case "PINK":
                res = this.color_daltetia_pink_dark;
                break;
            case "PURPLE":
                res = this.color_daltetia_purple_dark;
                break;
            case "LACOSTE":
                res = this.color_daltetia_lacoste_dark;
                break;
            default:
            case "ORANGE":
                res = this.color_daltetia_orange_dark;
                break;
        }
        return res;
    }

    @Override
    public void onCheckedChanged(Switch view, boolean checked) {
        int wichSwitch;
        // Maps the view id to 0 for the inverted switch and 1 for the plain switch. Events from
        // any other view return without saving.
        switch (view.getId()) {
            case R.id.invertedElectronicLeashSwitch:
                wichSwitch = 0;
                break;
            case R.id.electronicLeashSwitch:
                wichSwitch = 1;
                break;
            default:
                return;
        }
        Log.e("isowned",""+daltetia.isOwned());

        // An owned device stores the flag on the Daltetia record itself and sends the whole record
        // through updateDaltetia.
        if (daltetia.isOwned()) {
            if(wichSwitch == 0){
                daltetia.setInvertedLinkLoss(checked);
            }
            else{
                daltetia.setLinkloss(checked);
            }
            Log.e("test",daltetia.toString());
            DaltetiaManager.getInstance().updateDaltetia(this.daltetia);
        }
        else {
            // Friend settings are read again on each toggle. If the row is missing, the change is
            // dropped without any save.
            DaltetiaHasFriend friend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            if(friend != null){
                if(wichSwitch == 0){
                    friend.setInvertedLinkLoss(checked);
                }
                else{
                    friend.setLinkloss(checked);
                }
                DaltetiaManager.getInstance().saveDaltetiaFriend(this.daltetia, friend, null);
            }
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so refreshDaltetiaView can touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDaltetiaUpdateEvent(DaltetiaUpdateRequest event) {
        // Only successful responses whose body carries this device's serial number trigger a
        // refresh. Updates for other devices are ignored.
        if (event.isSuccess() && event.getResponse().body().getSerialNumber().equals(this.daltetia.getSerial_number())) {  // Update UI
            // The record is reloaded from DaoManager rather than taken from the response body, and
            // then repainted from the stored values.
            this.daltetia = DaoManager.getInstance().getDaltetia(this.daltetia.getSerial_number());
            refreshDaltetiaView();
        }
    }
}
