/*
 * Shows the current user's profile and lets them edit their names, phone number and avatar.
 * onCreate binds the views, then loadUserInfos fills both the read-only panel and the edit form
 * from DaltetiaManager's current user; the activity finishes if there is no current user.
 * editUserInfos switches to the edit form, and cancel or saveUserInfos switch back. Every text
 * change and every loss of focus on the phone field re-checks whether the confirm button may be
 * enabled. onActivityResult handles request codes 1 (camera) and 2 (gallery): it saves the image
 * into the avatar directory and sends the user to updateUser at once, without waiting for confirm.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.daltetia.android.R;
import com.daltetia.android.tools.ImageUtils;
import com.daltetia.android.tools.InputValidator;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.dao.model.User;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class EditUserActivity extends RequestPermissionBaseActivity {

    @Bind(R.id.userAvatar)
    public ImageView userAvatar;
    @Bind(R.id.userName)
    public TextView userName;
    @Bind(R.id.userPhoneNumber)
    public TextView userPhoneNumber;
    @Bind(R.id.userEmail)
    public TextView userEmail;
    @Bind(R.id.lastname)
    public EditText lastName;
    @Bind(R.id.firstname)
    public EditText firstName;
    @Bind(R.id.phoneNumber)
    public EditText phoneNumber;

    /**
     * Read from DaltetiaManager in loadUserInfos; the activity finishes if it is null.
     */
    private User user;

    /**
     * Last decoded avatar image. It is recycled and cleared when the back key or the home item is
     * used.
     */
    private Bitmap bitmap;

    /**
     * Absolute path of the most recently saved avatar file. It stays null until a photo is taken
     * or picked, and is passed to updateUser both on avatar change and on save.
     */
    private String avatarPath;

    @Bind(R.id.editUserInfosLayout)
    public LinearLayout editUserInfosLayout;
    @Bind(R.id.seeUserInfosLayout)
    public RelativeLayout seeUserInfosLayout;
    @Bind(R.id.phoneNumberLayout)
    public TextInputLayout phoneNumberLayout;

    @Bind (R.id.toolbar)
    public Toolbar tb;
    @Bind (R.id.right_icon)
    public ImageView rightIcon;
    @Bind(R.id.middle_icon)
    public ImageView middleIcon;
    @Bind(R.id.middle_text)
    public TextView middleText;

    @BindColor(R.color.gray)
    public int gray;

    @BindColor(R.color.accent)
    public int accent;

    @Bind(R.id.confirm)
    public Button confirm;

    /**
     * ButterKnife.bind must come before setSupportActionBar, because tb is null until bound. If
     * loadUserInfos calls finish, onCreate still goes on to set the toolbar icon visibility.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        ButterKnife.bind(this);

        setSupportActionBar(tb);

        loadUserInfos();

        middleIcon.setVisibility(View.VISIBLE);
        middleText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.INVISIBLE);

    }

    @OnClick(R.id.left_icon)
    public void onBackClick() {
        finish();
    }

    /**
     * Both panels are filled from the same user object, and it is kept in the user field for later
     * edits and saves.
     */
    private void loadUserInfos() {

        user = DaltetiaManager.getInstance().getCurrentUser();

        if (user == null)
            finish();
        else {

            // The literal text "null" is treated the same as a missing avatar URL.
            if (user.getAvatar_url() != null && !user.getAvatar_url().equals("null")) {

                // Load user avatar
                File path = new File(user.getAvatar_url());
                File parent = new File(path.getParent());

                // An avatar stored directly in USER_AVATAR_DIR is a file written by
                // onActivityResult and is loaded as a File. Any other value is given to Picasso as
                // a path or URL string. For example, USER_AVATAR_DIR/user_avatar42.jpg has that
                // directory as its parent, so it takes the File branch.
                if (parent.getAbsolutePath().equals(StoragePaths.USER_AVATAR_DIR)) {
                    Picasso.with(this)
                            .load(new File(user
                                    .getAvatar_url()))
                            .fit()
                            .centerCrop()
                            .into(userAvatar);
                } else {
                    Picasso.with(this)
                            .load(user.getAvatar_url())
                            .fit()
                            .centerCrop()
                            .into(userAvatar);
                }

            }

            userName.setText(user.toString());
            // A null phone number is shown as an empty string in the read-only panel.
            userPhoneNumber.setText(user.getPhone_number() != null ? user.getPhone_number() : "");
            userEmail.setText(user.getEmail());

            lastName.setText(user.getLast_name());
            firstName.setText(user.getFirst_name());

            // The edit field is only written when a phone number exists, so otherwise it keeps
            // whatever text it already had.
            if (user.getPhone_number() != null)
                phoneNumber.setText(user.getPhone_number());
        }
    }


    /**
     * The home item frees the bitmap and finishes, yet still defers to the superclass for the
     * return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Recycle bitmap
                if (bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                    bitmap = null;
                }

                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the back key frees the bitmap. Back handling itself is left to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Recycle bitmap
            if (bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
                bitmap = null;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests storage permission through the base class, then logs the ProfilePhoto action.
     */
    @OnClick(R.id.editUserAvatar)
    public void editUserAvatar() {
        ensureStoragePermission();
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ProfilePhoto);

    }

    /**
     * Reloads the form from the in-memory user, so text left behind by an earlier cancel is
     * discarded. These setText calls trigger the text watchers, which leave confirm disabled while
     * the names still match the stored user.
     */
    @OnClick(R.id.editUserInfos)
    public void editUserInfos() {
        editUserInfosLayout.setVisibility(View.VISIBLE);
        seeUserInfosLayout.setVisibility(View.GONE);

        userName.setText(user.toString());
        userPhoneNumber.setText(user.getPhone_number() != null ? user.getPhone_number() : "");
        userEmail.setText(user.getEmail());

        lastName.setText(user.getLast_name());
        firstName.setText(user.getFirst_name());

        if (user.getPhone_number() != null)
            phoneNumber.setText(user.getPhone_number());

        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ProfileEdit);
    }

    /**
     * Blank names (for example "   ") are ignored and the old value is kept, while non-blank text
     * is stored untrimmed. Names are saved before the phone check, so they are kept even when the
     * phone number is rejected.
     */
    @OnClick(R.id.confirm)
    public void saveUserInfos() {

        String lastNameText = lastName.getText().toString();
        if (lastNameText.trim().length() > 0) {
            user.setLast_name(lastNameText);
            lastName.setText(lastNameText);
        }

        String firstNameText = firstName.getText().toString();
        if (firstNameText.trim().length() > 0) {
            user.setFirst_name(firstNameText);
            firstName.setText(firstNameText);
        }

        userName.setText(user.toString());

        String phoneNumberText = phoneNumber.getText().toString();
        // With default region FR, "0612345678" parses to country code 33 and national number
        // 612345678, and is stored as "+33612345678". Empty text makes parse throw, so the catch
        // stores an empty string. Non-empty text that fails isValidPhoneNumber leaves the stored
        // phone unchanged.
        if (InputValidator.isValidPhoneNumber(phoneNumberText) || phoneNumber.length() == 0) {
            try {
                Phonenumber.PhoneNumber phoneNumberParsed = PhoneNumberUtil.getInstance().parse(phoneNumberText, Locale.getDefault().getCountry());
                user.setPhone_number("+" + phoneNumberParsed.getCountryCode() + phoneNumberParsed.getNationalNumber());
                phoneNumber.setText("+" + phoneNumberParsed.getCountryCode() + phoneNumberParsed.getNationalNumber());
                userPhoneNumber.setText("+" + phoneNumberParsed.getCountryCode() + phoneNumberParsed.getNationalNumber());
            } catch (NumberParseException e) {
                user.setPhone_number(phoneNumberText);
                phoneNumber.setText(phoneNumberText);
                userPhoneNumber.setText(phoneNumberText);
            }
        }

        // The user is sent even if only the names changed. avatarPath is null unless an avatar was
        // chosen in this session.
        DaltetiaManager.getInstance().updateUser(user, avatarPath);

        showUserInfosView();
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ProfileValidateEdit);
    }

    /**
     * Only switches panels. The form text stays until editUserInfos reloads it.
     */
    @OnClick(R.id.cancel)
    public void cancel() {
        showUserInfosView();
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ProfileCancelEdit);
    }

    /**
     * Deletes the avatar directory and its contents, then recreates it. It runs before each new
     * avatar path is built, so earlier avatar files in that directory are removed.
     */
    private void prepareAvatarDir() {
        // Prepare avatar dir
        File avatarDir = new File(StoragePaths.USER_AVATAR_DIR);

        // Remove all files in the avatar folder
        ImageUtils.deleteRecursive(avatarDir);

        avatarDir.mkdirs();
    }

    private void showUserInfosView() {
        seeUserInfosLayout.setVisibility(View.VISIBLE);
        editUserInfosLayout.setVisibility(View.GONE);
    }

    /**
     * The disabled state is also signalled by the gray text color.
     */
    private void disableButton(Button button) {
        button.setEnabled(false);
        button.setTextColor(gray);
    }

    private void enableButton(Button button) {
        button.setEnabled(true);
        button.setTextColor(accent);
    }

    @OnTextChanged(R.id.lastname)
    public void lastNameChanged() {
        updateConfirmButton();
    }

    @OnTextChanged(R.id.firstname)
    public void firstNameChanged() {
        updateConfirmButton();
    }

    @OnTextChanged(R.id.phoneNumber)
    public void phoneNumberChanged() {
        updateConfirmButton();
    }

    /**
     * The hint is only managed when the user has no stored phone number. On focus it shows "+" and
     * the device region's calling code, for example "+33" for FR. On losing focus, non-empty
     * invalid text disables confirm and sets an error on the layout. Otherwise the error is
     * cleared, but the button is not re-enabled here.
     */
    @OnFocusChange(R.id.phoneNumber)
    public void onPhoneNumberFocus(boolean hasFocus) {
        User user = DaltetiaManager.getInstance().getCurrentUser();
        if (user.getPhone_number() == null || "".equals(user.getPhone_number())) {
            if (hasFocus)
                phoneNumber.setHint("+"
                        + PhoneNumberUtil.getInstance().getCountryCodeForRegion(Locale.getDefault().getCountry()));
            else
                phoneNumber.setHint(null);
        }

        if (!hasFocus) {
            String phoneNumberText = phoneNumber.getText().toString();
            if (!InputValidator.isValidPhoneNumber(phoneNumberText) && phoneNumber.getText().length() > 0) {
                disableButton(confirm);
                phoneNumberLayout.setError("Error");
            } else {
                phoneNumberLayout.setError(null);
            }
        }
    }

    /**
     * Confirm is enabled only when the first or last name differs from the current user's and the
     * phone field is valid or empty. A change to the phone number alone leaves it disabled. For
     * example, with stored first name "Ana", typing "Anna" with an empty phone field enables
     * confirm. Returns whether either name differs.
     */
    private boolean updateConfirmButton() {
        User user = DaltetiaManager.getInstance().getCurrentUser();
        boolean isUpdated =
                (!lastName.getText().toString().equals(user.getLast_name())
                        || !firstName.getText().toString().equals(user.getFirst_name()));

        if (isUpdated) {
            // Check that the phone number is OK
            String phoneNumberText = phoneNumber.getText().toString();
            if (InputValidator.isValidPhoneNumber(phoneNumberText) || phoneNumber.getText().length() == 0) {
                enableButton(confirm);
            } else {
                disableButton(confirm);
            }
        } else {
            disableButton(confirm);
        }

        return isUpdated;
    }

	/**
	 * Starts the Profile page-view event each time the activity resumes. onPause ends the same
	 * timed event, so it covers the time the screen is visible.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.Profile);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.Profile);
    }

    /**
     * The local user shadows the field. Results with request code 1 or 2 and RESULT_OK update the
     * avatar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        User user = DaltetiaManager.getInstance().getCurrentUser();

        // Take photo
        if (requestCode == 1 && resultCode == RESULT_OK) {
            AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ProfileTakePhoto);
            // The camera result carries the picture path in the "PICTURE_PATH" extra. The rotated
            // load is tried first, and a plain decode is used if it returns null.
            if (data.getStringExtra("PICTURE_PATH") != null) {
                // Load rotated bitmap
                bitmap = ImageUtils.loadRotatedBitmap(data.getStringExtra("PICTURE_PATH"));
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeFile(data.getStringExtra("PICTURE_PATH"));

                prepareAvatarDir();
                // The file name is "user_avatar" followed by the current milliseconds and ".jpg",
                // and is placed in the directory that prepareAvatarDir has just emptied.
                avatarPath = new File(StoragePaths.USER_AVATAR_DIR, "user_avatar" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
                ImageUtils.saveBitmap(bitmap, avatarPath);

                Picasso.with(EditUserActivity.this)
                        .load(new File(avatarPath))
                        .fit()
                        .centerInside()
                        .into(userAvatar);

                // Delete picture from camera
                (new File(data.getStringExtra("PICTURE_PATH"))).delete();

                // The camera file is deleted after its copy is saved. The user is then updated
                // immediately with the new path.
                user.setAvatar_url(avatarPath);
                DaltetiaManager.getInstance().updateUser(user, avatarPath);

                Answers.getInstance().logCustom(new CustomEvent("NewPictureFromCamera")
                        .putCustomAttribute("item", "UserAvatar"));
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) { // Pick photo from gallery
            AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ProfileFromGallery);
            // The gallery result is read as a content URI. If reading it throws IOException, the
            // error is logged and the avatar is left unchanged.
            if (data.getData() != null) {
                try {
                    // Load bitmap
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());

                    prepareAvatarDir();
                    avatarPath = new File(StoragePaths.USER_AVATAR_DIR, "user_avatar" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
                    ImageUtils.saveBitmap(bitmap, avatarPath);

                    Picasso.with(EditUserActivity.this)
                            .load(new File(avatarPath))
                            .fit()
                            .centerInside()
                            .into(userAvatar);

                    user.setAvatar_url(avatarPath);
                    DaltetiaManager.getInstance().updateUser(user, avatarPath);

                    Answers.getInstance().logCustom(new CustomEvent("NewPictureFromGallery")
                            .putCustomAttribute("item", "UserAvatar"));


                } catch (IOException e) {
                    Logger.e("EditUserActivity", e.getMessage());
                }
            }
        } else if (requestCode == 1) {
            AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ProfileCancelPhoto);
        }
    }
}
