/*
 * Shows an edit screen for one item loaded by serial number, where the user picks a color, an
 * alias, and either a photo or a picto. Each choice updates the views at once and sets activity
 * state (selectedColor, pictoName, pictureBitmap, newPicturePath). hasPendingChanges compares that
 * state and the alias field with the stored values and toggles the save button. Leaving through
 * save or back shows a confirmation dialog when changes are pending, and its yes button runs
 * saveChanges before discardAndFinish. Picture and picto picks come back through onActivityResult,
 * and most user actions log an analytics event carrying the serial number.
 */
package com.daltetia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.daltetia.android.R;
import com.daltetia.android.tools.ImageUtils;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;

import java.io.File;
import java.io.IOException;

/**
 * Edits the alias, color and picture or picto of one Daltetia. For an owned item these live on the
 * Daltetia record. Otherwise they live in the DaltetiaHasFriend settings for the same serial number,
 * and every read and write below branches on isOwned() to pick the source. Bound fields are not
 * private because the view binder assigns them directly.
 */
public class EditDaltetiaActivity extends RequestPermissionBaseActivity {

    /**
     * The view fields are filled by ButterKnife.bind in onCreate, and each id must exist in the
     * inflated layout or binding throws.
     */
    @Bind(R.id.toolbar) public Toolbar tb;
    @Bind(R.id.right_icon) public ImageView rightIcon;
    @Bind(R.id.left_icon) public ImageView leftIcon;
    @Bind(R.id.middle_icon) public ImageView middleIcon;
    @Bind(R.id.middle_text) public TextView middleText;
    @Bind(R.id.daltetia_name_editText) public EditText daltetiaName;
    @Bind(R.id.daltetia_yellow) public Button daltetia_yellow;
    @Bind(R.id.daltetia_pink) public Button daltetia_pink;
    @Bind(R.id.daltetia_purple) public Button daltetia_purple;
    @Bind(R.id.daltetia_orange) public Button daltetia_orange;
    @Bind(R.id.daltetia_picto) public ImageButton daltetiaPicto;
    @Bind(R.id.save) public Button sauvegarder;
    @Bind(R.id.daltetia_picture) CircularImageView daltetiaPicture;
    @Bind(R.id.titleChangeColorDaltetia) TextView titleChangeColorDaltetia;
    @Bind(R.id.layoutColorDaltetia) LinearLayout layoutColorDaltetia;
    @Bind(R.id.trouseLacoste) ImageView trouseLacoste;
    /**
     * Packed ARGB ints that the choose methods apply to the toolbar, the picture border and the
     * name text; gray and accent are the save button's disabled and enabled text colors.
     */
    @BindColor(R.color.color_daltetia_purple) public int daltetiaColorPurple;
    @BindColor(R.color.color_daltetia_orange) public int daltetiaColorOrange;
    @BindColor(R.color.color_daltetia_pink) public int daltetiaColorPink;
    @BindColor(R.color.color_daltetia_yellow) public int daltetiaColorYellow;
    @BindColor(R.color.color_daltetia_lacoste) public int daltetiaColorLacoste;
    @BindColor(R.color.gray) public int gray;
    @BindColor(R.color.accent) public int accent;

    /**
     * The darker shade for each color, returned by getDarkColor for the status bar tint.
     */
    @BindColor(R.color.color_daltetia_yellow_dark) int color_daltetia_yellow_dark;
    @BindColor(R.color.color_daltetia_pink_dark) int color_daltetia_pink_dark;
    @BindColor(R.color.color_daltetia_purple_dark) int color_daltetia_purple_dark;
    @BindColor(R.color.color_daltetia_orange_dark) int color_daltetia_orange_dark;
    @BindColor(R.color.color_daltetia_lacoste_dark) public int color_daltetia_lacoste_dark;

    /**
     * The picto background for each color, swapped in by the matching choose method.
     */
    @BindDrawable(R.drawable.white_rounded_button_with_orange_stroke) public Drawable orangeStroke;
    @BindDrawable(R.drawable.white_rounded_button_with_yellow_stroke) public Drawable yellowStroke;
    @BindDrawable(R.drawable.white_rounded_button_with_pink_stroke) public Drawable pinkStroke;
    @BindDrawable(R.drawable.white_rounded_button_with_purple_stroke) public Drawable purpleStroke;
    @BindDrawable(R.drawable.white_rounded_button_with_lacoste_stroke) public Drawable lacosteStroke;

    /**
     * Icon drawables looked up by key in getPictoDrawable, where pictoKey also serves as the
     * fallback.
     */
    @BindDrawable(R.drawable.picto_car) public Drawable pictoCar;
    @BindDrawable(R.drawable.picto_bag) public Drawable pictoBag;
    @BindDrawable(R.drawable.picto_key) public Drawable pictoKey;
    @BindDrawable(R.drawable.picto_bike) public Drawable pictoBike;
    @BindDrawable(R.drawable.picto_suitcase) public Drawable pictoSuitcase;
    @BindDrawable(R.drawable.picto_laptop) public Drawable pictoLaptop;
    @BindDrawable(R.drawable.picto_pet) public Drawable pictoPet;
    @BindDrawable(R.drawable.picto_wallet) public Drawable pictoWallet;
    @BindDrawable(R.drawable.lacoste_final_pub) public Drawable pictoLacoste;

    @BindString(R.string.dialog_message_name_empty) String error_daltetiaNameCouldNotBeEmpty;

    /**
     * Absolute path of the avatar copy written by the latest picture pick. The next pick deletes
     * that file, and saveChanges stores this path when a picture is pending.
     */
    private String newPicturePath;
    /**
     * Icon key returned by the picto picker. Null means no picto change, and populateFields resets
     * it to null.
     */
    private String pictoName;
    /**
     * Color key of the current choice. It stays null until a choose method runs, and onStart then
     * falls back to the stored color.
     */
    private String selectedColor;
    /**
     * Set once in onCreate. Its isOwned() decides whether each value is read from and written to
     * the record itself or the friend settings.
     */
    private Daltetia daltetia;
    /**
     * Non-null means a new picture was picked and not yet saved. hasPendingChanges counts it as a
     * change, and saveChanges takes the new-picture branch on it. It is recycled and cleared when
     * a picto replaces it or the screen closes.
     */
    private Bitmap pictureBitmap;
    /**
     * True when the stored record color is the special-edition key. It is sent to the picto picker
     * as a boolean extra.
     */
    public boolean lacosteSelected = false;

    /**
     * Built once in onCreate and shown by both save and onBackClick. It is not cancelable, so the
     * user must answer yes or no.
     */
    private MaterialDialog pendingChangesDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_daltetia);
        ButterKnife.bind(this);

        setSupportActionBar(tb);


        // Bundle.getLong returns 0 when the DALTETIA_SN extra is absent, so the lookup below then
        // receives 0 instead of failing here.
        Long serialNumber = getIntent().getExtras().getLong("DALTETIA_SN");


        daltetia = DaoManager.getInstance().getDaltetia(serialNumber);

        // Calling finish() inside onCreate makes the system skip onStart and onResume, and both of
        // them dereference daltetia.
        if(daltetia == null){
            finish();
            return;
        }

        middleIcon.setVisibility(View.GONE);
        middleText.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
        leftIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        pendingChangesDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_pendingModifications)
                .content(R.string.dialog_message_pendingModifications)
                .cancelable(false)
                .negativeText(R.string.button_no)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Answering no logs an EditCancel event and closes the screen without writing
                    // anything.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AnalyticsEvent analyticsEvent = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
                        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditCancel, analyticsEvent);

                        discardAndFinish();
                    }
                })
                .positiveText(R.string.button_yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // saveChanges must run first, because discardAndFinish recycles
                        // pictureBitmap and sets it to null, and saveChanges uses that field to
                        // decide whether a new picture is stored.
                        saveChanges();
                        discardAndFinish();
                    }
                })
                .build();


        // Title
        middleText.setText(R.string.title_editDaltetia);

        // For a friend's item, the color in the friend settings replaces the record color as the
        // starting choice.
        String daltetiaColor = daltetia.getColor();

        if(!daltetia.isOwned()){
            DaltetiaHasFriend daltetiaSettings = DaoManager.getInstance().getFriendSettings(serialNumber);
            daltetiaColor = daltetiaSettings.getColor();
        }

        // Set initial colors
        if(daltetiaColor.equals("ORANGE")){
            // Each choose call also logs an EditColor event and calls hasPendingChanges. A stored
            // key matching none of these branches leaves selectedColor null.
            chooseOrange();
        }else if(daltetiaColor.equals("PINK")){
            choosePink();
        }else if(daltetiaColor.equals("PURPLE")){
            choosePurple();
        }else if(daltetiaColor.equals("YELLOW")){
            chooseYellow();
        }else if(daltetiaColor.equals("LACOSTE")){
            chooseLacoste();
        }

        // Its setText fires the binder's text watcher, so hasPendingChanges runs once more here
        // with the stored alias in the field.
        populateFields();

        // Forces the starting state to disabled, whatever the hasPendingChanges calls above
        // decided, including the case where selectedColor stayed null.
        disableSaveButton(sauvegarder);

        // The special edition cannot change its color
        if (daltetia.getColor().equals("LACOSTE")) {
            // This branch reads the record's own color, not the friend settings, so a friend's
            // special-edition item is also locked. It hides the color buttons, shows the
            // special-edition image instead, and sets the flag later sent to the picto picker.
            layoutColorDaltetia.setVisibility(View.INVISIBLE);
            titleChangeColorDaltetia.setVisibility(View.GONE);
            trouseLacoste.setVisibility(View.VISIBLE);
            lacosteSelected = true;
        }else {
            layoutColorDaltetia.setVisibility(View.VISIBLE);
            titleChangeColorDaltetia.setVisibility(View.VISIBLE);
            trouseLacoste.setVisibility(View.GONE);
            lacosteSelected = false;
        }
    }

    /**
     * The text color is set together with the enabled state, so a gray label always means a
     * disabled button and an accent label an enabled one.
     */
    private void disableSaveButton(Button button) {
        button.setEnabled(false);
        button.setTextColor(gray);
    }

    private void enableSaveButton(Button button) {
        button.setEnabled(true);
        button.setTextColor(accent);
    }

    // Compares the edited values with the stored ones and toggles the save button
    private boolean hasPendingChanges() {
        String daltetiaColor = daltetia.getColor();
        String daltetiaAlias = daltetia.getAlias();

        // The friend settings are fetched again on every call, and this method runs on every
        // keystroke through checkForSaveEnable.
        if(!daltetia.isOwned()){
            DaltetiaHasFriend daltetiaSettings = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            daltetiaColor = daltetiaSettings.getColor();
            daltetiaAlias = daltetiaSettings.getAlias();
        }

        // The button is enabled unless all four checks match. Example: stored PINK and alias
        // "Keys", with selectedColor PINK, text "Keys", no picked bitmap and no picto, gives
        // false. Typing "Key", or picking any picto, even the stored one, gives true.
        boolean enabled = !(daltetiaColor.equals(selectedColor)
                && daltetiaAlias.equals(
                daltetiaName.getText().toString())
                && pictureBitmap == null && pictoName == null);

        if (enabled) {
            enableSaveButton(sauvegarder);
        } else {
            disableSaveButton(sauvegarder);
        }

        return enabled;
    }

    /**
     * Scales the orange button up and resets any of the other three whose scale is not 1, so only
     * the current choice stays enlarged.
     */
    @OnClick(R.id.daltetia_orange)
    public void chooseOrange() {
        ImageUtils.createScaleUpAnimator(daltetia_orange).start();
        if (daltetia_yellow.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_yellow).start();
        }
        if (daltetia_pink.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_pink).start();
        }
        if (daltetia_purple.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_purple).start();
        }
        tb.setBackgroundColor(daltetiaColorOrange);
        daltetiaPicture.setBorderColor(daltetiaColorOrange);
        daltetiaName.setTextColor(daltetiaColorOrange);
        daltetiaPicto.setBackground(orangeStroke);
        // Assigned before the tint and hasPendingChanges, because both read it.
        selectedColor = "ORANGE";

        // The tint manager receives the dark shade for the new color. getDarkColor maps any unrecognised key to
        // orange.
        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        tinter.setTintColor(getDarkColor(selectedColor));

        // Re-evaluates the save button for the new color, so choosing the stored color again can
        // disable it once more.
        hasPendingChanges();

        // Logged on every call, including the one onCreate makes to show the stored color.
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditColor,
                new AnalyticsEvent("serialNumber", daltetia.getSerial_number())
                    .put("color", "orange"));
    }

    /**
     * Same steps as chooseOrange, with the pink button, colors, stroke and key.
     */
    @OnClick(R.id.daltetia_pink)
    public void choosePink() {
        ImageUtils.createScaleUpAnimator(daltetia_pink).start();
        if (daltetia_yellow.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_yellow).start();
        }
        if (daltetia_orange.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_orange).start();
        }
        if (daltetia_purple.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_purple).start();
        }
        tb.setBackgroundColor(daltetiaColorPink);
        daltetiaPicture.setBorderColor(daltetiaColorPink);
        daltetiaName.setTextColor(daltetiaColorPink);
        daltetiaPicto.setBackground(pinkStroke);
        selectedColor = "PINK";

        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        tinter.setTintColor(getDarkColor(selectedColor));

        hasPendingChanges();

        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditColor,
                new AnalyticsEvent("serialNumber", daltetia.getSerial_number())
                    .put("color", "pink"));
    }

    /**
     * Same steps as chooseOrange, with the purple button, colors, stroke and key.
     */
    @OnClick(R.id.daltetia_purple)
    public void choosePurple() {
        ImageUtils.createScaleUpAnimator(daltetia_purple).start();
        if (daltetia_yellow.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_yellow).start();
        }
        if (daltetia_orange.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_orange).start();
        }
        if (daltetia_pink.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_pink).start();
        }
        tb.setBackgroundColor(daltetiaColorPurple);
        daltetiaPicture.setBorderColor(daltetiaColorPurple);
        daltetiaName.setTextColor(daltetiaColorPurple);
        daltetiaPicto.setBackground(purpleStroke);
        selectedColor = "PURPLE";

        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        tinter.setTintColor(getDarkColor(selectedColor));

        hasPendingChanges();

        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditColor,
                new AnalyticsEvent("serialNumber", daltetia.getSerial_number())
                        .put("color", "purple"));
    }

    /**
     * Has no click binding, and within this class onCreate calls it only when the stored color is
     * the special-edition key. It skips the scale animations because that color has no button
     * among the four.
     */
    public void chooseLacoste() {
        tb.setBackgroundColor(daltetiaColorLacoste);
        daltetiaPicture.setBorderColor(daltetiaColorLacoste);
        daltetiaName.setTextColor(daltetiaColorLacoste);
        daltetiaPicto.setBackground(lacosteStroke);
        selectedColor = "LACOSTE";

        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        tinter.setTintColor(getDarkColor(selectedColor));

        hasPendingChanges();

        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditColor,
                new AnalyticsEvent("serialNumber", daltetia.getSerial_number())
                        .put("color", "partner"));
    }

    /**
     * Same steps as chooseOrange, with the yellow button, colors, stroke and key.
     */
    @OnClick(R.id.daltetia_yellow)
    public void chooseYellow() {
        ImageUtils.createScaleUpAnimator(daltetia_yellow).start();
        if (daltetia_orange.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_orange).start();
        }
        if (daltetia_pink.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_pink).start();
        }
        if (daltetia_purple.getScaleX() != 1) {
            ImageUtils.createScaleResetAnimator(daltetia_purple).start();
        }
        tb.setBackgroundColor(daltetiaColorYellow);
        daltetiaPicture.setBorderColor(daltetiaColorYellow);
        daltetiaName.setTextColor(daltetiaColorYellow);
        daltetiaPicto.setBackground(yellowStroke);
        selectedColor = "YELLOW";

        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        tinter.setTintColor(getDarkColor(selectedColor));

        hasPendingChanges();

        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditColor,
                new AnalyticsEvent("serialNumber", daltetia.getSerial_number())
                    .put("color", "yellow"));
    }

    /**
     * Saving uses the same confirmation as back: the write happens only when the dialog's yes is
     * chosen, and with nothing pending the screen just closes.
     */
    @OnClick(R.id.save)
    public void save() {
        if (hasPendingChanges()) {
            // Alert about pending changes
            pendingChangesDialog.show();
        } else {
            discardAndFinish();
        }
    }

    /**
     * Makes the same decision as save, so going back with changes pending also asks before
     * closing.
     */
    @OnClick(R.id.left_icon)
    public void onBackClick() {
        if (hasPendingChanges()) {
            // Alert about pending changes
            pendingChangesDialog.show();
        } else {
            discardAndFinish();
        }
    }

    /**
     * Each resume opens a page-view event that onPause ends with endTimedEvent, so the pair
     * brackets one visible period of the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.EditDaltetia, analyticsEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.EditDaltetia);
    }

    /**
     * Clears the pending picture and picto before filling the fields, so only the stored values
     * drive hasPendingChanges. setText here fires checkForSaveEnable through the text watcher.
     */
    private void populateFields() {
        pictureBitmap = null;
        pictoName = null;

        if(daltetia.isOwned()){
            daltetiaName.setText(daltetia.getAlias());
            showPicture(daltetia.getPicture_url(), daltetia.getIcon());
        }else{
            DaltetiaHasFriend daltetiaSettings = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());

            daltetiaName.setText(daltetiaSettings.getAlias());
            showPicture(daltetiaSettings.getPicture_url(), daltetiaSettings.getIcon());
        }
    }

    private void showPicture(String picturePath, String iconString){

        // A real icon wins over the picture. For example, icon CAR with a stored picture_url shows
        // the car picto, while a null, empty or NO_ICON icon lets the picture show.
        if(iconString != null && !iconString.equals("NO_ICON") && !iconString.equals("")){
            picturePath = null;
        }
        if(picturePath != null){

            String parentPath = new File(picturePath).getParent();
            File parent = new File(parentPath);

            // Paths whose parent is the avatar directory are loaded as local files; any other
            // value is handed to Picasso as a path or URI string.
            if(parent.getAbsolutePath().equals(StoragePaths.AVATAR_DIR)){
                Picasso.with(EditDaltetiaActivity.this)
                        .load(new File(picturePath)).fit().centerCrop().into(daltetiaPicture);
            }else{
                Picasso.with(EditDaltetiaActivity.this)
                        .load(picturePath).fit().centerCrop().into(daltetiaPicture);
            }
            daltetiaPicture.setVisibility(View.VISIBLE);
            daltetiaPicto.setVisibility(View.GONE);
        }else{
            // With no picture to show, the picto is displayed, falling back to the key picto when
            // iconString is null or unknown.
            daltetiaPicto.setImageDrawable(getPictoDrawable(iconString));
            daltetiaPicture.setVisibility(View.GONE);
            daltetiaPicto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps an icon key to its drawable. Null, KEY, NO_ICON and any unknown key all fall through to
     * pictoKey.
     */
    private Drawable getPictoDrawable(String icon){
        if (null != icon) {
            if (icon.equals("PET")) {
                return pictoPet;
            }
            else if (icon.equals("WALLET")) {
                return pictoWallet;
            }
            else if (icon.equals("BAG")) {
                return pictoBag;
            }
            else if (icon.equals("SUITCASE")) {
                return pictoSuitcase;
            }
            else if (icon.equals("BIKE")) {
                return pictoBike;
            }
            else if (icon.equals("CAR")) {
                return pictoCar;
            }
            else if (icon.equals("LAPTOP")) {
                return pictoLaptop;
            }
            else if (icon.equals("LACOSTE")) {
                return pictoLacoste;
            }
        }
        return pictoKey;
    }

    private void createAvatarDirectory(){
        File directory = new File(StoragePaths.AVATAR_DIR);

        // The copy written by an earlier pick on this screen is deleted first, so at most one new
        // avatar file exists at a time; a stored avatar still waiting there is kept.
        if (newPicturePath != null) {
            new File(newPicturePath).delete();
        }
        // mkdirs returns false when the directory already exists, so false alone does not mean the
        // directory is missing.
        Log.e(EditDaltetiaActivity.class.getSimpleName(), directory.mkdirs() + "?");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 matches choosePicto. Code 1 delivers a picture as a file path in the
        // PICTURE_PATH extra, and code 2 delivers one as a content URI.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data.getStringExtra("PICTURE_PATH") != null) {
                // The rotated loader is tried first, and if it yields null the file is decoded
                // without rotation.
                pictureBitmap = ImageUtils.loadRotatedBitmap(data.getStringExtra("PICTURE_PATH"));

                if(pictureBitmap == null){
                    pictureBitmap = BitmapFactory.decodeFile(data.getStringExtra("PICTURE_PATH"));
                }

                // Must run before newPicturePath is reassigned, because it deletes the file at the
                // previous value.
                createAvatarDirectory();

                // The current time in the name gives each pick its own file in the avatar
                // directory.
                newPicturePath = new File(StoragePaths.AVATAR_DIR,
                        "tagly_avatar" + System.currentTimeMillis() + ".jpg").getAbsolutePath();

                ImageUtils.saveBitmap(pictureBitmap,newPicturePath);

                daltetiaPicture.setImageBitmap(pictureBitmap);
                // The source file named by the extra is deleted once its bitmap has been copied to
                // the avatar directory and shown.
                new File(data.getStringExtra("PICTURE_PATH")).delete();

                daltetiaPicture.setVisibility(View.VISIBLE);
                daltetiaPicto.setVisibility(View.GONE);

                // Clearing pictoName leaves the picture as the only pending image change.
                pictoName = null;

                Answers.getInstance().logCustom(new CustomEvent("NewPictureFromCamera").putCustomAttribute("item", "Tagly"));
            }

            // Logged for every OK result with code 1, even when the extra carried no path.
            AnalyticsEvent analyticsEvent = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
            AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditPictureTakePhoto, analyticsEvent);
        } else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            //back button To select gallery or take photo
            AnalyticsEvent analyticsEvent = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
            AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditPicutreCancelPhoto, analyticsEvent);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if(data.getData() != null){
                try {
                    // Reads the picked image through the content resolver. An IOException is only
                    // logged, and pictureBitmap then keeps its earlier value.
                    pictureBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());

                    createAvatarDirectory();

                    newPicturePath = new File(StoragePaths.AVATAR_DIR,
                            "tagly_avatar" + System.currentTimeMillis() + ".jpg").getAbsolutePath();

                    ImageUtils.saveBitmap(pictureBitmap,newPicturePath);

                    daltetiaPicture.setImageBitmap(pictureBitmap);

                    daltetiaPicture.setVisibility(View.VISIBLE);
                    daltetiaPicto.setVisibility(View.GONE);

                    pictoName = null;

                    Answers.getInstance().logCustom(new CustomEvent("NewPictureFromGallery").putCustomAttribute("item", "Tagly"));
                } catch (IOException e) {
                    Logger.e(EditDaltetiaActivity.class.getSimpleName(), e.getMessage());
                }
            }
            AnalyticsEvent analyticsEvent = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
            AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditPictureFromGallery, analyticsEvent);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_CANCELED) {
            //back button To select gallery or take photo
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Picto result: the key is shown through Picasso and recorded for analytics. An
            // unknown key loads nothing but is still stored in pictoName.
            CustomEvent setPictoAnswer = new CustomEvent("SetPicto");

            String pictoString = data.getStringExtra("PICTO_NAME");
            if (pictoString.equals("KEY")) {
                Picasso.with(this)
                        .load(R.drawable.picto_key)
                        .into(daltetiaPicto);
                setPictoAnswer.putCustomAttribute("id", "key");
            }
            else if (pictoString.equals("PET")) {
                Picasso.with(this)
                        .load(R.drawable.picto_pet)
                        .into(daltetiaPicto);
                setPictoAnswer.putCustomAttribute("id", "pet");
            }
            else if (pictoString.equals("WALLET")) {
                Picasso.with(this)
                        .load(R.drawable.picto_wallet)
                        .into(daltetiaPicto);
                setPictoAnswer.putCustomAttribute("id", "wallet");
            }
            else if (pictoString.equals("BAG")) {
                Picasso.with(this)
                        .load(R.drawable.picto_bag)
                        .into(daltetiaPicto);
                setPictoAnswer.putCustomAttribute("id", "bag");
            }
            else if (pictoString.equals("SUITCASE")) {
                Picasso.with(this)
                        .load(R.drawable.picto_suitcase)
                        .into(daltetiaPicto);
                setPictoAnswer.putCustomAttribute("id", "suitcase");
            }
            else if (pictoString.equals("BIKE")) {
                Picasso.with(this)
                        .load(R.drawable.picto_bike)
                        .into(daltetiaPicto);
                setPictoAnswer.putCustomAttribute("id", "bike");
            }
            else if (pictoString.equals("CAR")) {
                Picasso.with(this)
                        .load(R.drawable.picto_car)
                        .into(daltetiaPicto);
                setPictoAnswer.putCustomAttribute("id", "car");
            }
            else if (pictoString.equals("LAPTOP")) {
                Picasso.with(this)
                        .load(R.drawable.picto_laptop)
                        .into(daltetiaPicto);
                setPictoAnswer.putCustomAttribute("id", "laptop");
            }
            else if (pictoString.equals("LACOSTE")) {
                Picasso.with(this)
                        .load(R.drawable.lacoste_final_pub)
                        .into(daltetiaPicto);
                setPictoAnswer.putCustomAttribute("id", "partner");
            }

            pictoName = pictoString;

            // A picked picto replaces any picked picture, so the bitmap is recycled and cleared,
            // which sends saveChanges down the picto branch.
            if (pictureBitmap != null && !pictureBitmap.isRecycled()) {
                pictureBitmap.recycle();
                pictureBitmap = null;
            }
            daltetiaPicture.setVisibility(View.GONE);
            daltetiaPicto.setVisibility(View.VISIBLE);
        }

        // Runs for every result, including cancels and unknown request codes, so the save button
        // reflects the latest state.
        hasPendingChanges();
    }

    @OnClick(R.id.editDaltetiaName)
    public void editDaltetiaName() {
        // Only moves focus to the name field; the text watcher handles the actual edits.
        daltetiaName.requestFocus();
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditName, analyticsEvent);
    }

    @OnClick(R.id.choosePicture)
    public void setDaltetiaPicture() {

        // The picture flow is delegated to the inherited ensureStoragePermission.
        ensureStoragePermission();

        AnalyticsEvent analyticsEvent = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditPicture, analyticsEvent);
    }

    @OnClick(R.id.chooseIcon)
    public void choosePicto() {
        Intent chooseIconIntent = new Intent(this, ChoosePictoActivity.class);
        // The picker receives the special-edition flag as an extra, and its answer comes back to
        // onActivityResult with request code 3.
        chooseIconIntent.putExtra("isLacoste", lacosteSelected);
        startActivityForResult(chooseIconIntent, 3);
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.EditIcon, analyticsEvent);
    }

    @OnTextChanged(R.id.daltetia_name_editText)
    public void checkForSaveEnable() {
        // Called by the binder's TextWatcher on every text change, including the setText in
        // populateFields.
        hasPendingChanges();
    }

    @OnClick(R.id.cancel)
    public void cancel() {
        // Closes without the pending-changes dialog, so any edits are dropped.
        discardAndFinish();
    }

    /**
     * This writes every edited field, and selectedColor is written even when unchanged. With a new
     * picture, the icon becomes NO_ICON so showPicture displays the picture. Without one, the
     * avatar directory is cleared (but for a stored avatar still waiting there) and the stored
     * picture_url is kept; showPicture hides it whenever a real icon is set.
     */
    public void saveChanges() {

        if(daltetia.isOwned()){
            // The alias is taken from the field as typed.
            daltetia.setAlias(daltetiaName.getText().toString());
            daltetia.setColor(selectedColor);

            if (pictureBitmap != null) {
                daltetia.setPicture_url(newPicturePath);
                daltetia.setIcon("NO_ICON");
                DaltetiaManager.getInstance().saveDaltetia(daltetia, newPicturePath);

            } else {
                // A null pictoName keeps the stored icon, so a record with no change of image
                // keeps its icon and picture_url as they were.
                if (pictoName != null){
                    daltetia.setIcon(pictoName);
                }

                clearAvatarDirectoryUnlessWaiting(daltetia.getPicture_url());

                DaltetiaManager.getInstance().saveDaltetia(daltetia, daltetia.getPicture_url());
            }
        }else{
            // Friend settings are fetched fresh, edited in place and handed to the manager
            // together with the record.
            DaltetiaHasFriend daltetiaSettings = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());

            daltetiaSettings.setAlias(daltetiaName.getText().toString());
            daltetiaSettings.setColor(selectedColor);

            if (pictureBitmap != null) {
                daltetiaSettings.setIcon("NO_ICON");
                daltetiaSettings.setPicture_url(newPicturePath);
                // Friend settings are always saved through saveDaltetiaFriend. A null path there
                // means no new picture.
                DaltetiaManager.getInstance().saveDaltetiaFriend(daltetia, daltetiaSettings, newPicturePath);

            } else {
                if (pictoName != null){
                    daltetiaSettings.setIcon(pictoName);
                }

                clearAvatarDirectoryUnlessWaiting(daltetiaSettings.getPicture_url());

                DaltetiaManager.getInstance().saveDaltetiaFriend(daltetia, daltetiaSettings, daltetiaSettings.getPicture_url());
            }
        }
    }

    /**
     * The unsaved avatar copy is not needed when no new picture is saved, so the whole directory is
     * removed, unless the stored avatar still waits there: the save replaces its upload, so it
     * sends it.
     */
    private void clearAvatarDirectoryUnlessWaiting(String storedPictureUrl) {
        // Example: a stored url whose parent is the avatar directory keeps the directory. A null
        // url, or one anywhere else such as a remote address, has the directory removed through
        // deleteRecursive.
        if (storedPictureUrl == null || !StoragePaths.AVATAR_DIR.equals(new File(storedPictureUrl).getParent())) {
            ImageUtils.deleteRecursive(new File(StoragePaths.AVATAR_DIR));
        }
    }

    private void discardAndFinish() {
        // The view's drawable is cleared before recycling, so the view no longer holds the
        // recycled bitmap. The null and isRecycled checks keep a second call from recycling again.
        if(pictureBitmap != null && !pictureBitmap.isRecycled()){
            daltetiaPicture.setImageDrawable(null);
            pictureBitmap.recycle();
            pictureBitmap = null;
        }

        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On every start, including a return from a picker, the tint manager gets the shade of
        // selectedColor, or of the stored color while none is selected.
        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);

        // Read again on each start, so a friend's item falls back to its settings color rather
        // than the record color.
        String daltetiaColor = daltetia.getColor();

        if(!daltetia.isOwned()){
            DaltetiaHasFriend daltetiaSettings = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            daltetiaColor = daltetiaSettings.getColor();
        }

        tinter.setTintColor(getDarkColor(selectedColor != null ? selectedColor : daltetiaColor));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Example: PURPLE gives color_daltetia_purple_dark, while ORANGE and any key not listed give
     * the orange shade.
     */
    private int getDarkColor(String color){
        return  color.equals("PINK") ? color_daltetia_pink_dark :
                color.equals("PURPLE") ? color_daltetia_purple_dark :
                        (color.equals("YELLOW") ? color_daltetia_yellow_dark :
                                (color.equals("LACOSTE") ? color_daltetia_lacoste_dark :
                                        color_daltetia_orange_dark));
    }
}
