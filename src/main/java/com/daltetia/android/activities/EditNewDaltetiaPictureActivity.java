/*
 * Final step of adding a Daltetia, where the user attaches a photo or a picto icon and the choice
 * is saved. onCreate loads the Daltetia by the serial-number extra, themes the screen from its
 * color and starts in picto mode. Replies come back through onActivityResult under request codes 1
 * (camera), 2 (gallery) and 3 (picto). Each reply switches the mode by setting one of
 * pictureBitmap and selectedPictoName and clearing the other. next then saves through saveDaltetia
 * before discardAndFinish recycles the bitmap, and that order matters because saving reads the
 * bitmap field.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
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

import java.io.File;
import java.io.IOException;

/**
 * Lets the user give a newly added Daltetia a photo (camera or gallery) or a picto icon, themed by
 * the Daltetia's color. A photo and a picto exclude each other: pictureBitmap being non-null means
 * a photo is chosen, and selectedPictoName holds the picto otherwise.
 */
public class EditNewDaltetiaPictureActivity extends RequestPermissionBaseActivity {

    /**
     * Visible only in photo mode. Every mode switch sets this view and daltetiaPicto to opposite
     * visibilities together.
     */
    @Bind(R.id.daltetia_picture)
    CircularImageView daltetiaPicture;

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
    @Bind(R.id.daltetia_picto)
    public ImageButton daltetiaPicto;
    @Bind(R.id.label_choose_picture)
    public TextView labelChoosePicture;

    /**
     * The base colors fill the toolbar and the picture border. The _dark variants below are used
     * only through getDarkColor, for the status bar tint.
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

    /**
     * Background for daltetiaPicto, one per theme, set by the matching apply method.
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
     * Read by getPictoDrawable, where pictoKey is the fallback for every unmatched name.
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

    @BindString(R.string.label_addDaltetia_picture)
    public String addDaltetiaPicture;
    @BindString(R.string.daltetia_name_voila)
    public String voila;

    /**
     * Loaded once in onCreate and changed in place by saveDaltetia before it is handed to
     * DaltetiaManager.
     */
    private Daltetia daltetia;
    private long daltetiaSn;
    /**
     * Picto key as sent back by ChoosePictoActivity, for example PET or CAR. It is null at start
     * and again after a photo is chosen.
     */
    private String selectedPictoName;
    /**
     * Non-null only while a photo is chosen; saveDaltetia relies on this to choose between saving
     * the picture and saving the icon.
     */
    private Bitmap pictureBitmap;
    /**
     * Absolute path of the avatar JPEG written in onActivityResult. It keeps its last value after
     * a picto is picked, but saveDaltetia reads it only while pictureBitmap is set.
     */
    private String pictureFilePath;


    /**
     * Holds the canonical name an apply method wrote, or the raw stored color when no branch in
     * onCreate matched. onStart and getDarkColor read it to tint the status bar.
     */
    private String daltetiaColor;
    /**
     * Read from the intent in onCreate and passed on to ChoosePictoActivity. When true,
     * saveDaltetia also overwrites the stored color.
     */
    public boolean isLacoste = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_new_daltetia_picture);
        // Must run before setSupportActionBar and every view access below, since tb and the other
        // bound fields stay null until it does.
        ButterKnife.bind(this);
        setSupportActionBar(tb);

        // The launching intent must carry DALTETIA_SN as a long extra.
        this.daltetiaSn = getIntent().getExtras().getLong("DALTETIA_SN");
        // The code treats a null result as an unknown serial number.
        this.daltetia = DaoManager.getInstance().getDaltetia(daltetiaSn);

        Logger.t("EditNewDaltetiaPictureActivity").d("sn=" + daltetiaSn);
        // Logs whether the lookup returned null, for example "mDaltetia= true" for a miss, and not
        // the Daltetia itself.
        Logger.t("EditNewDaltetiaPictureActivity").d("mDaltetia= " + (daltetia == null));
        // finish() does not return early, so the rest of onCreate still runs; this is why the
        // alias and color lookups below check daltetia for null.
        if(daltetia == null) {
            finish();
        }

        // Falls back to the voila string when there is no Daltetia or it has no alias.
        String daltetiaName = voila;
        if (daltetia != null && daltetia.getAlias() != null)
            daltetiaName = daltetia.getAlias();

        // Only the centered name is shown. The side icons are INVISIBLE, so they keep their space,
        // while the GONE middle icon takes none.
        middleIcon.setVisibility(View.GONE);
        middleText.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
        leftIcon.setVisibility(View.INVISIBLE);

        middleText.setText(daltetiaName);
        // addDaltetiaPicture is a format string whose placeholder receives the name.
        labelChoosePicture.setText(String.format(addDaltetiaPicture, daltetiaName));

        // The isLacoste extra takes precedence over whatever color is stored on the Daltetia.
        isLacoste = getIntent().getBooleanExtra("isLacoste", false);

        // Each apply method below rewrites daltetiaColor to its canonical name. A color matching
        // none of the branches applies no theme and keeps the layout defaults.
        daltetiaColor = daltetia != null ? daltetia.getColor() : "ORANGE";

        if (isLacoste) {
            applyLacosteColor();
        } else if (daltetiaColor.equals("ORANGE"))
            applyOrangeColor();
        else if (daltetiaColor.equals("PINK"))
            applyPinkColor();
        else if (daltetiaColor.equals("PURPLE"))
            applyPurpleColor();
        else if (daltetiaColor.equals("YELLOW"))
            applyYellowColor();

        else if (daltetiaColor.endsWith("LACOSTE"))
            applyLacosteColor();

        // Starts in picto mode with the KEY image, because getPictoDrawable(null) falls back to
        // pictoKey. The icon already stored on the Daltetia is not shown.
        resetPictureViews();
    }

    /**
     * Each apply method themes the toolbar, the picture border and the picto background for one
     * color, writes the canonical name, tints the status bar with the dark variant and logs a
     * changeColor event. onStart applies the same tint again after onCreate.
     */
    private void applyLacosteColor() {
        tb.setBackgroundColor(daltetiaColorLacoste);
        daltetiaPicture.setBorderColor(daltetiaColorLacoste);
        daltetiaPicto.setBackground(lacosteStroke);
        daltetiaColor = "LACOSTE";

        // getDarkColor reads the name written just above, so daltetiaColor has to be set before
        // this lookup.
        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        tinter.setTintColor(getDarkColor(daltetiaColor));

        Answers.getInstance().logCustom(new CustomEvent("changeColor").putCustomAttribute("color", "lacoste"));
    }

    /**
     * Same steps as applyLacosteColor with the orange resources. ORANGE is also the name onCreate
     * uses when there is no Daltetia.
     */
    public void applyOrangeColor() {
        tb.setBackgroundColor(daltetiaColorOrange);
        daltetiaPicture.setBorderColor(daltetiaColorOrange);
        daltetiaPicto.setBackground(orangeStroke);
        daltetiaColor = "ORANGE";

        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        tinter.setTintColor(getDarkColor(daltetiaColor));

        Answers.getInstance().logCustom(new CustomEvent("changeColor").putCustomAttribute("color", "orange"));
    }

    /**
     * Same steps with the pink resources, and pink dark for the status bar.
     */
    public void applyPinkColor() {
        tb.setBackgroundColor(daltetiaColorPink);
        daltetiaPicture.setBorderColor(daltetiaColorPink);
        daltetiaPicto.setBackground(pinkStroke);
        daltetiaColor = "PINK";

        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        tinter.setTintColor(getDarkColor(daltetiaColor));

        Answers.getInstance().logCustom(new CustomEvent("changeColor").putCustomAttribute("color", "pink"));
    }

    /**
     * Same steps with the purple resources.
     */
    public void applyPurpleColor() {
        tb.setBackgroundColor(daltetiaColorPurple);
        daltetiaPicture.setBorderColor(daltetiaColorPurple);
        daltetiaPicto.setBackground(purpleStroke);
        daltetiaColor = "PURPLE";

        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        tinter.setTintColor(getDarkColor(daltetiaColor));

        Answers.getInstance().logCustom(new CustomEvent("changeColor").putCustomAttribute("color", "purple"));
    }

    /**
     * Same steps with the yellow resources.
     */
    public void applyYellowColor() {
        tb.setBackgroundColor(daltetiaColorYellow);
        daltetiaPicture.setBorderColor(daltetiaColorYellow);
        daltetiaPicto.setBackground(yellowStroke);
        daltetiaColor = "YELLOW";

        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        tinter.setTintColor(getDarkColor(daltetiaColor));

        Answers.getInstance().logCustom(new CustomEvent("changeColor").putCustomAttribute("color", "yellow"));
    }

    /**
     * The order matters: discardAndFinish nulls pictureBitmap, and saveDaltetia uses that field to
     * take the photo branch. Swapping the two calls would always save the icon branch.
     */
    @OnClick(R.id.next)
    public void next() {
        saveDaltetia();
        discardAndFinish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a timed PAGE_VIEW for this screen, tagged with the serial number, which
        // endTimedEvent in onPause closes. The pair runs again on every resume.
        AnalyticsEvent additionalData =
                new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.AddDaltetiaChoosePicture,
                additionalData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.AddDaltetiaChoosePicture);
    }


    /**
     * Clears both choices so that saveDaltetia sees neither a stale photo nor a stale picto. Only
     * onCreate calls it.
     */
    private void resetPictureViews() {
        pictureBitmap = null;
        selectedPictoName = null;
        daltetiaPicto.setImageDrawable(getPictoDrawable(null));
        daltetiaPicture.setVisibility(View.GONE);
        daltetiaPicto.setVisibility(View.VISIBLE);
    }

    private Drawable getPictoDrawable(String pictoName) {

        // Matching is exact and case-sensitive. For example CAR gives pictoCar, while car, KEY,
        // null or any unknown name falls through to pictoKey.
        if(pictoName != null) {
            if (pictoName.equals("PET")) {
                return pictoPet ;
            }
            if (pictoName.equals("WALLET")) {
                return pictoWallet;
            }
            if (pictoName.equals("BAG")) {
                return pictoBag;
            }
            if (pictoName.equals("SUITCASE")) {
                return pictoSuitcase;
            }
            if (pictoName.equals("BIKE")) {
                return pictoBike;
            }
            if (pictoName.equals("CAR")) {
                return pictoCar;
            }
            if (pictoName.equals("LAPTOP")) {
                return pictoLaptop;
            }
            if (pictoName.equals("LACOSTE")) {
                return pictoLacoste;
            }
        }

        return pictoKey;

    }


    /*
    * Menu actions
    *
    * */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow leaves without saving and drops any picked photo. The method still
            // goes on to call super and returns its result.
            case android.R.id.home: {
                discardAndFinish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Deletes the avatar directory with its contents and creates it again empty, so each new photo
     * from this screen leaves only its own file there. The mkdirs result is only logged, for
     * example "true?".
     */
    private void createAvatarDirectory() {

        File dir = new File(StoragePaths.AVATAR_DIR);
        ImageUtils.deleteRecursive(dir);
        boolean created = dir.mkdirs();
        Log.e("EditNewDaltetiaPictureActivity", created+"?");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        //Camera
        if(requestCode == 1 && resultCode == RESULT_OK) {
            if(imageReturnedIntent.getStringExtra("PICTURE_PATH") != null) {

                pictureBitmap = ImageUtils.loadRotatedBitmap(imageReturnedIntent.getStringExtra("PICTURE_PATH"));
                if(pictureBitmap == null) {
                    pictureBitmap = BitmapFactory.decodeFile(imageReturnedIntent.getStringExtra("PICTURE_PATH"));
                }

                // Runs before the new file is written, since it wipes the directory and would
                // otherwise delete the file just saved.
                createAvatarDirectory();
                // The timestamp makes each pick a new file name, for example
                // daltetia_avatar1450000000000.jpg.
                pictureFilePath = new File(StoragePaths.AVATAR_DIR, "daltetia_avatar" +  System.currentTimeMillis() + ".jpg").getAbsolutePath();
                ImageUtils.saveBitmap(pictureBitmap, pictureFilePath);

                daltetiaPicture.setImageBitmap(pictureBitmap);
                // The temporary file is deleted only after decoding and saving, because both steps
                // read it.
                new File(imageReturnedIntent.getStringExtra("PICTURE_PATH")).delete();

                daltetiaPicture.setVisibility(View.VISIBLE);
                daltetiaPicto.setVisibility(View.GONE);
                // Clearing the picto makes saveDaltetia take the picture branch.
                selectedPictoName = null;

                Answers.getInstance().logCustom(new CustomEvent("NewPictureFromCamera").putCustomAttribute("item","NewDaltetia") );


            }
        }

        //Gallery
        else if(requestCode == 2 && resultCode == RESULT_OK) {
            // Gallery branch: reads the returned content Uri through MediaStore. Unlike the camera
            // branch there is no rotation step, and the source image is left in place.
            if(imageReturnedIntent.getData() != null) {

                try {
                    // If getBitmap throws, pictureBitmap is never assigned and the views keep
                    // their previous mode; the catch only logs.
                    pictureBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageReturnedIntent.getData());

                    createAvatarDirectory();
                    pictureFilePath = new File(StoragePaths.AVATAR_DIR, "daltetia_avatar" +  System.currentTimeMillis() + ".jpg").getAbsolutePath();
                    ImageUtils.saveBitmap(pictureBitmap, pictureFilePath);

                    daltetiaPicture.setImageBitmap(pictureBitmap);

                    daltetiaPicture.setVisibility(View.VISIBLE);
                    daltetiaPicto.setVisibility(View.GONE);
                    selectedPictoName = null;
                    Answers.getInstance().logCustom(new CustomEvent("NewPictureFromGallery").putCustomAttribute("item","NewDaltetia") );

                } catch (IOException e) {
                    Logger.e("EditNewDaltetiaPictureActivity",e.getMessage());
                    // Push this throwable to Crashlytics
                    Crashlytics.logException(e);
                }
            }
        }

        //Choose Picto
        else if(requestCode == 3 && resultCode == RESULT_OK) {
            // Picto branch: an unknown name matches no branch. The image then stays as it was and
            // the event carries no id, but the name is still stored below.
            CustomEvent answerPicto = new CustomEvent("SetPicto");
            String pictoName = imageReturnedIntent.getStringExtra("PICTO_NAME");
            if(pictoName.equals("KEY")) {
                Picasso.with(this).load(R.drawable.picto_key).into(daltetiaPicto);
                answerPicto.putCustomAttribute("id", "key");
            } else if(pictoName.equals("PET")) {
                Picasso.with(this).load(R.drawable.picto_pet).into(daltetiaPicto);
                answerPicto.putCustomAttribute("id", "pet");
            } else if(pictoName.equals("WALLET")) {
                Picasso.with(this).load(R.drawable.picto_wallet).into(daltetiaPicto);
                answerPicto.putCustomAttribute("id", "wallet");
            } else if(pictoName.equals("BAG")) {
                Picasso.with(this).load(R.drawable.picto_bag).into(daltetiaPicto);
                answerPicto.putCustomAttribute("id", "bag");
            } else if(pictoName.equals("SUITCASE")) {
                Picasso.with(this).load(R.drawable.picto_suitcase).into(daltetiaPicto);
                answerPicto.putCustomAttribute("id", "suitcase");
            } else if(pictoName.equals("BIKE")) {
                Picasso.with(this).load(R.drawable.picto_bike).into(daltetiaPicto);
                answerPicto.putCustomAttribute("id", "bike");
            } else if(pictoName.equals("CAR")) {
                Picasso.with(this).load(R.drawable.picto_car).into(daltetiaPicto);
                answerPicto.putCustomAttribute("id", "car");
            } else if(pictoName.equals("LAPTOP")) {
                Picasso.with(this).load(R.drawable.picto_laptop).into(daltetiaPicto);
                answerPicto.putCustomAttribute("id", "laptop");
            } else if(pictoName.equals("LACOSTE")) {
                Picasso.with(this).load(R.drawable.lacoste_final_pub).into(daltetiaPicto);
                answerPicto.putCustomAttribute("id", "lacoste");
            }

            // Stored as received, so saveDaltetia writes exactly this string as the icon.
            selectedPictoName = pictoName;

            // Dropping the photo makes saveDaltetia take the icon branch. The isRecycled check
            // avoids recycling a bitmap twice.
            if(pictureBitmap != null && !pictureBitmap.isRecycled()) {
                pictureBitmap.recycle();
                pictureBitmap = null;
            }
            daltetiaPicture.setVisibility(View.GONE);
            daltetiaPicto.setVisibility(View.VISIBLE);
            Answers.getInstance().logCustom(answerPicto);


        }

    }


    @OnClick(R.id.choosePicture)
    public void setDaltetiaPicture() {
        // Delegates entirely to the inherited ensureStoragePermission; this class does nothing
        // further here.
        ensureStoragePermission();
    }

    @OnClick(R.id.chooseIcon)
    public void choosePicto() {
        // Request code 3 routes the PICTO_NAME reply to the picto branch of onActivityResult.
        Intent intent = new Intent(this, ChoosePictoActivity.class);
        intent.putExtra("isLacoste",isLacoste);
        startActivityForResult(intent, 3);
    }

    /**
     * Persists the choice. With a photo, the icon becomes NO_ICON and the file path goes to
     * saveDaltetia. Without one, any avatar file left from an earlier pick is deleted. The stored
     * icon changes only if a picto was chosen.
     */
    public void saveDaltetia() {
        // Only a true flag writes the color. Otherwise the Daltetia keeps the color it was loaded
        // with.
        if(isLacoste)
            daltetia.setColor("LACOSTE");

        if(pictureBitmap != null) {
            daltetia.setPicture_url(pictureFilePath);
            daltetia.setIcon("NO_ICON");
            // The photo branch hands the file path to DaltetiaManager.saveDaltetia, while the icon
            // branch below uses updateDaltetia.
            DaltetiaManager.getInstance().saveDaltetia(daltetia, pictureFilePath);
        }
        else {
            if(selectedPictoName != null)
                daltetia.setIcon(selectedPictoName);
            ImageUtils.deleteRecursive(new File(StoragePaths.AVATAR_DIR));
            DaltetiaManager.getInstance().updateDaltetia(daltetia);
        }
    }

    private void discardAndFinish() {
        if(pictureBitmap != null && !pictureBitmap.isRecycled()) {
            // The view is cleared before recycle so that it never draws a recycled bitmap.
            daltetiaPicture.setImageDrawable(null);
            pictureBitmap.recycle();
            pictureBitmap = null;
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, for example after the picker closes, so
        // the tint is applied again each time.
        SystemBarTintManager tinter = new SystemBarTintManager(this);
        tinter.setStatusBarTintEnabled(true);
        // Reads the daltetiaColor field set by the apply methods, so the isLacoste extra takes
        // precedence here too.
        tinter.setTintColor(getDarkColor(daltetiaColor));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * An exact-match chain. PINK gives color_daltetia_pink_dark, and ORANGE or any name matching
     * no branch gives color_daltetia_orange_dark.
     */
    private int getDarkColor(String daltetiaColorId) {
        return daltetiaColorId.equals("PINK") ? color_daltetia_pink_dark :
                        daltetiaColorId.equals("PURPLE") ? color_daltetia_purple_dark :
                                daltetiaColorId.equals("YELLOW") ? color_daltetia_yellow_dark :
                                        daltetiaColorId.equals("LACOSTE") ? color_daltetia_lacoste_dark : color_daltetia_orange_dark ;
    }
}
