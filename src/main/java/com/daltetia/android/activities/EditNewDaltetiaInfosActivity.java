/*
 * Second step of adding a device: the user names a Daltetia record, loaded by serial through
 * DaoManager, and picks one of four colours. The colour choice themes the toolbar, the name text
 * and the status bar. Next is enabled only while a colour is selected and the name is not empty.
 * Pressing it saves alias and colour, opens the picture step and finishes. With the isLacoste
 * extra the colour is fixed to LACOSTE and the picker is hidden. A connected device also triggers
 * the firmware update screen on creation.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.daltetia.android.R;
import com.daltetia.android.tools.ImageUtils;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;

public class EditNewDaltetiaInfosActivity extends RequestPermissionBaseActivity{

    /** Injected resources */
    @Bind(R.id.right_icon)
    public ImageView rightIcon;

    @Bind(R.id.toolbar)
    public Toolbar tb;
    @Bind(R.id.left_icon)
    public ImageView leftIcon;

    @Bind(R.id.middle_icon)
    public ImageView middleIcon;

    @Bind(R.id.middle_text)
    public TextView middleText;

    @Bind(R.id.next)
    public Button next;

    @Bind(R.id.daltetia_name_editText)
    public EditText daltetiaName;

    @Bind(R.id.daltetia_yellow)
    public Button daltetia_yellow;
    @Bind(R.id.daltetia_pink)
    public Button daltetia_pink;
    @Bind(R.id.daltetia_purple)
    public Button daltetia_purple;
    @Bind(R.id.daltetia_orange)
    public Button daltetia_orange;

    @Bind(R.id.layoutListOfColor)
    LinearLayout layoutListOfColor;

    @Bind(R.id.titleChooseColor)
    TextView titleChooseColor;

    /**
     * Each chooser applies the base colours to the toolbar and name text. getDarkColorFor picks
     * the matching *_dark value for the status bar.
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

    @BindColor(R.color.color_daltetia_default)
    public int daltetiaColorGray;


    @BindColor(R.color.dark_gray)
    public int daltetiaColorDarkGray;

    @BindColor(R.color.accent)
    public int accent;

    @BindColor(R.color.color_daltetia_yellow_dark)
    int color_daltetia_yellow_dark;

    @BindColor(R.color.color_daltetia_pink_dark)
    int color_daltetia_pink_dark;

    @BindColor(R.color.color_daltetia_purple_dark)
    int color_daltetia_purple_dark;

    @BindColor(R.color.color_daltetia_orange_dark)
    int color_daltetia_orange_dark;

    @BindColor(R.color.color_daltetia_lacoste_dark)
    public int color_daltetia_lacoste_dark;

    @BindString(R.string.daltetia_name_voila) public String voila;


    /** Class variables */

    private String selectedColor;

    /**
     * Loaded once in onCreate and changed in place by saveNameAndColor. onResume reads its serial
     * number for analytics, so it must be non-null by then.
     */
    private Daltetia daltetia;

    /**
     * Passed on unchanged to the firmware update and picture screens under the same DALTETIA_SN
     * key.
     */
    private long daltetiaSn;

    /**
     * Read from the intent in onCreate. It decides the theme on every resume and is forwarded to
     * the next screens.
     */
    public boolean isLacoste = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_new_daltetia_infos);
        ButterKnife.bind(this);

        setSupportActionBar(tb);

        // DALTETIA_SN must be in the intent's extras; a missing extras bundle throws here, and a
        // missing key yields serial 0.
        daltetiaSn = getIntent().getExtras().getLong("DALTETIA_SN");
        daltetia = DaoManager.getInstance().getDaltetia(daltetiaSn);

        // The side icons are INVISIBLE, not GONE, so they still take space and the title text
        // stays centred between them.
        middleIcon.setVisibility(View.GONE);
        middleText.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
        leftIcon.setVisibility(View.INVISIBLE);

        middleText.setText(R.string.label_addDaltetia_defaultName);


        isLacoste = getIntent().getBooleanExtra("isLacoste", false);

        // INVISIBLE keeps the picker's space in the layout, so hiding it does not move the views
        // below.
        if ( isLacoste ) {
            applyLacosteTheme();
            titleChooseColor.setVisibility(View.INVISIBLE);
            layoutListOfColor.setVisibility(View.INVISIBLE);
        } else {
            applyGrayTheme();
        }
        // This runs after the theme step. For isLacoste, applyLacosteTheme has already run
        // updateSaveEnabled, which onResume runs again, so the final Next state there comes from
        // the name text alone.
        disableButton(next);

        // The firmware screen is started on top without finishing this one, so leaving it returns
        // here.
        if(DaltetiaManager.getInstance().isDaltetiaConnected(daltetia)){
            Intent intent = new Intent(this, FirmwareUpdateActivity.class);
            intent.putExtra("DALTETIA_SN", daltetiaSn);
            intent.putExtra("isLacoste", isLacoste);
            intent.putExtra("source", "add");
            startActivity(intent);

        }
    }

    /**
     * Setting selectedColor to LACOSTE counts as a chosen colour, so updateSaveEnabled then
     * depends only on the name being non-empty.
     */
    private void applyLacosteTheme(){
        tb.setBackgroundColor(daltetiaColorLacoste);
        daltetiaName.setTextColor(daltetiaColorLacoste);
        selectedColor = "LACOSTE";

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getDarkColorFor(selectedColor));

        updateSaveEnabled();
    }

    /**
     * An empty selectedColor means no colour is chosen. The status bar uses the dark gray
     * directly, because getDarkColorFor would map "" to orange dark.
     */
    private  void applyGrayTheme(){
        tb.setBackgroundColor(daltetiaColorGray);
        daltetiaName.setTextColor(daltetiaColorGray);
        selectedColor = "";

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(daltetiaColorDarkGray);
    }



    /**
     * The chosen button scales up and any other button whose scaleX is not exactly 1 is reset,
     * which also catches one stopped mid-animation. The toolbar, name text, selectedColor and
     * status bar tint then follow, and Next is rechecked. The other three choosers repeat these
     * steps with their own button and colour.
     */
    @OnClick(R.id.daltetia_yellow)
    public void chooseYellow() {
        ImageUtils.createScaleUpAnimator(daltetia_yellow).start();
        if ( daltetia_orange.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_orange).start();
        }
        if ( daltetia_pink.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_pink).start();
        }
        if ( daltetia_purple.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_purple).start();
        }



        tb.setBackgroundColor(daltetiaColorYellow);
        daltetiaName.setTextColor(daltetiaColorYellow);
        selectedColor = "YELLOW";

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getDarkColorFor(selectedColor));

        updateSaveEnabled();

    }

    /**
     * Same as chooseYellow but for pink: the other three buttons are reset and selectedColor
     * becomes PINK.
     */
    @OnClick(R.id.daltetia_pink)
    public void choosePink() {

        ImageUtils.createScaleUpAnimator(daltetia_pink).start();
        if ( daltetia_yellow.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_yellow).start();
        }
        if ( daltetia_orange.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_orange).start();
        }
        if ( daltetia_purple.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_purple).start();
        }


        tb.setBackgroundColor(daltetiaColorPink);
        daltetiaName.setTextColor(daltetiaColorPink);
        selectedColor = "PINK";

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getDarkColorFor(selectedColor));


        updateSaveEnabled();

    }

    /**
     * Same pattern, with PURPLE as selectedColor and the purple dark tint.
     */
    @OnClick(R.id.daltetia_purple)
    public void choosePurple() {

        ImageUtils.createScaleUpAnimator(daltetia_purple).start();
        if ( daltetia_yellow.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_yellow).start();
        }
        if ( daltetia_orange.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_orange).start();
        }
        if ( daltetia_pink.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_pink).start();
        }

        tb.setBackgroundColor(daltetiaColorPurple);
        daltetiaName.setTextColor(daltetiaColorPurple);
        selectedColor = "PURPLE";

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getDarkColorFor(selectedColor));

        updateSaveEnabled();

    }

    /**
     * Same pattern, with ORANGE as selectedColor. getDarkColorFor reaches orange dark through its
     * final fallback return.
     */
    @OnClick(R.id.daltetia_orange)
    public void chooseOrange() {

        ImageUtils.createScaleUpAnimator(daltetia_orange).start();
        if ( daltetia_yellow.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_yellow).start();
        }
        if ( daltetia_pink.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_pink).start();
        }
        if ( daltetia_purple.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_purple).start();
        }



        tb.setBackgroundColor(daltetiaColorOrange);
        daltetiaName.setTextColor(daltetiaColorOrange);
        selectedColor = "ORANGE";

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getDarkColorFor(selectedColor));

        updateSaveEnabled();

    }

    @OnClick(R.id.next)
    public void next() {
        openPictureStep();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate. In the non-Lacoste
        // case the gray theme comes back only while no colour is chosen.
        if ( isLacoste ) {
            applyLacosteTheme();
            titleChooseColor.setVisibility(View.INVISIBLE);
            layoutListOfColor.setVisibility(View.INVISIBLE);
        } else if ( selectedColor.equals("") ) {
            applyGrayTheme();
        }

        // This page view is timed: onPause ends it, so each resume and pause pair logs one visit
        // with the device serial.
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.AddDaltetiaChooseName, analyticsEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.AddDaltetiaChooseName);

    }

    /**
     * The enabled state and text colour always change together, gray when off and accent when on,
     * so the button's look matches whether it reacts.
     */
    private void disableButton(Button button) {
        button.setEnabled(false);
        button.setTextColor(daltetiaColorGray);
    }

    private void enableButton(Button button) {
        button.setEnabled(true);
        button.setTextColor(accent);
    }


    /**
     * Gives true only when a colour is chosen and the name is non-empty, and sets Next to match.
     * For example, PINK with an empty name gives false and Next off; typing "Bo" gives true and
     * Next on.
     */
    private boolean updateSaveEnabled() {
        boolean allFieldsFilled = !selectedColor.equals("");

        if (daltetiaName.getText().toString().length() == 0) {
            allFieldsFilled = false;
        }

        if (allFieldsFilled ) {
            enableButton(next);
        } else {
            disableButton(next);
        }
        return allFieldsFilled ;
    }

   @OnClick(R.id.editDaltetiaName)
   public void editDaltetiaName(){
        // This only moves focus to the name field; the text stays as it is.
        daltetiaName.requestFocus();
   }

    /**
     * The binder calls this on every text change, so Next tracks the name field keystroke by
     * keystroke.
     */
    @OnTextChanged(R.id.daltetia_name_editText)
    public void checkForSaveEnable( ){
        updateSaveEnabled();
    }

    /**
     * The alias is the typed text, or voila when getText() is null. The record's colour is then
     * set from selectedColor, which for isLacoste is also LACOSTE, and updateDaltetia persists
     * both.
     */
    public void saveNameAndColor() {

        if ( isLacoste ) {
            daltetia.setColor("LACOSTE");
        }

        String alias = voila;
        if ( daltetiaName.getText() != null ) {
            alias = daltetiaName.getText().toString();
        }


        if(daltetia!=null) {
            daltetia.setAlias(alias);
            daltetia.setColor(selectedColor);
            DaoManager.getInstance().updateDaltetia(daltetia);
        }
    }



    /**
     * Saving comes before starting the next activity, so the stored record already holds the new
     * alias and colour. finish removes this screen, so Back from the picture step does not return
     * to it.
     */
    private void openPictureStep() {
        saveNameAndColor();
        Intent intent = new Intent(this, EditNewDaltetiaPictureActivity.class);
        intent.putExtra("DALTETIA_SN", daltetiaSn);
        intent.putExtra("isLacoste", isLacoste);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }


    /**
     * Maps a selectedColor name to its dark variant for the status bar. PINK, PURPLE, YELLOW and
     * LACOSTE match by exact, case-sensitive equals. Anything else, including ORANGE and "", falls
     * through to orange dark.
     */
    private int getDarkColorFor( String byName ){

        if ( byName.equals("PINK") ) {
            return color_daltetia_pink_dark;
        }
        if ( byName.equals("PURPLE") ) {
            return color_daltetia_purple_dark;
        }
        if ( byName.equals("YELLOW") ) {
            return color_daltetia_yellow_dark;
        }
        if ( byName.equals("LACOSTE") ) {
            return color_daltetia_lacoste_dark;
        }
        return color_daltetia_orange_dark;

    }
}
