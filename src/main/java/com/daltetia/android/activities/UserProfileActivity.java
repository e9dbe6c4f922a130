/*
 * Shows one user's profile for one daltetia, with the toolbar and status bar colored by the
 * daltetia's tag color. onCreate loads the daltetia and the user from DaoManager using the intent
 * extras. onResume registers on the event bus and calls refreshProfile, which reloads both records
 * and fills the avatar, header and info text for the owner or friend view. Transfer is
 * asynchronous: transfer() sends the request and shows a wait dialog, then onDaltetiaTransfered or
 * the network failure handlers close it and either refresh the profile or show errorDialog.
 * Confirming an unshare calls the manager at once and leaves the screen.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.daltetia.android.R;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.FailedResult;
import com.daltetia.sdk.ws.RequestInfo;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.ErrorResponse;
import com.daltetia.sdk.ws.request.TransferOwnerRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Profile of one user as seen for one Daltetia. The launching intent must carry "DALTETIA_SN" and
 * "USER_EMAIL". Whether the daltetia is owned picks the owner view (transfer, unshare a friend) or
 * the friend view (leave the share).
 */
public class UserProfileActivity extends RequestPermissionBaseActivity {
    /**
     * Its serial number is the key for every DAO, API and analytics call here. It is reloaded in
     * refreshProfile and after a successful transfer, so isOwned may change while the screen is
     * open.
     */
    private Daltetia daltetia;
    /**
     * The user whose profile is shown, reloaded by email in refreshProfile.
     */
    private User user;

    /**
     * Light tag shades used by pickColor for the toolbar background.
     */
    @BindColor(R.color.color_daltetia_yellow)
    int color_daltetia_yellow;
    @BindColor(R.color.color_daltetia_pink)
    int color_daltetia_pink;
    @BindColor(R.color.color_daltetia_purple)
    int color_daltetia_purple;
    @BindColor(R.color.color_daltetia_orange)
    int color_daltetia_orange;

    /**
     * Dark shades used by pickDarkColor for the status bar tint.
     */
    @BindColor(R.color.color_daltetia_yellow_dark)
    int color_daltetia_yellow_dark;
    @BindColor(R.color.color_daltetia_pink_dark)
    int color_daltetia_pink_dark;
    @BindColor(R.color.color_daltetia_purple_dark)
    int color_daltetia_purple_dark;
    @BindColor(R.color.color_daltetia_orange_dark)
    int color_daltetia_orange_dark;

    @BindColor(R.color.white)
    public int white;

    /**
     * Bound fields must not be private: UserProfileActivity$$ViewBinder in this package assigns
     * them directly.
     */
    @Bind(R.id.toolbar)
    public Toolbar tb;

    @Bind(R.id.left_icon)
    public ImageButton left_icon;
    @Bind(R.id.middle_icon)
    public ImageView middleIcon;
    @Bind(R.id.middle_text)
    public TextView middleText;
    @Bind(R.id.right_icon)
    public ImageButton right_icon;

    /**
     * Owner view: removes the displayed user from the share. Friend view: the current user leaves
     * the share.
     */
    @Bind(R.id.unshare)
    public Button unshare;
    /**
     * Hidden by refreshProfile whenever the daltetia is not owned.
     */
    @Bind(R.id.transfer)
    public Button transfer;


    @Bind(R.id.userInfos)
    public TextView userInfos;

    @Bind(R.id.userAvatar)
    public ImageView userAvatar;

    /**
     * The owner template is filled with email, alias and first name. The friend template is filled
     * with email, friend-share alias and formatted share start date.
     */
    @BindString(R.string.label_shareDetail_sharedWith_android)
    public String ownerShareInfos;
    @BindString(R.string.label_shareDetail_sharedBy_android)
    public String friendShareInfos;

    @BindString(R.string.error_message_email_wrongFormat)
    public String error_email_invalid;

    //Dialog unshare
    @BindString(R.string.dialog_message_unshare_confirm)
    public String dialog_message_unshareFriendRequest;

    //Date format

    private SimpleDateFormat dateFormat;

    /**
     * Null until transfer() has run on this instance, which is why onDaltetiaTransfered checks it.
     */
    private MaterialDialog transferDialog;
    /**
     * Not cancelable and shows an indeterminate spinner while a transfer request is pending. It is
     * closed only by the result or failure handlers.
     */
    private MaterialDialog waitDialog;
    /**
     * One dialog reused for every transfer failure.
     */
    private MaterialDialog errorDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Must follow setContentView, because the binder looks up views in the inflated layout and
        // throws if a required one is missing.
        ButterKnife.bind(this);
        setSupportActionBar(tb);
        // getExtras must be non-null. getLong returns 0 if DALTETIA_SN is absent.
        final Bundle bundle = this.getIntent().getExtras();


        long serialNumber = bundle.getLong("DALTETIA_SN");
        String userEmail = bundle.getString("USER_EMAIL");

        // onStart, onResume and refreshProfile dereference both records, so these lookups must
        // find them.
        daltetia = DaoManager.getInstance().getDaltetia(serialNumber);
        user = DaoManager.getInstance().getUser(userEmail);

        middleIcon.setVisibility(View.GONE);
        middleText.setVisibility(View.VISIBLE);
        right_icon.setVisibility(View.INVISIBLE);
        // SRC_ATOP keeps the icon's shape and paints it opaque white.
        left_icon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);


        // Day/month/year with Locale.US, so the share start date uses the same digits and layout
        // on every device locale.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);


        // The title is set through setTitle in transfer() before each show.
        waitDialog = new MaterialDialog.Builder(this)
                .title("")
                .content(R.string.generic_wait)
                .progress(true, 0)
                .cancelable(false)
                .build();

        // Shared error dialog. onDaltetiaTransfered sets its title and content for each failure.
        errorDialog = new MaterialDialog.Builder(UserProfileActivity.this)
                .cancelable(false)
                .positiveText(R.string.button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                    }

                })
                .build();
    }


    @OnClick(R.id.left_icon)
    public void onBackClick() {
        // Back goes to ShareActivity for the same daltetia instead of the default back behavior.
        openShareActivity();
    }

    /**
     * finish() removes this profile from the back stack, so the user does not return to it from
     * ShareActivity.
     */
    private void openShareActivity() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //attach listeners
        if (!DaltetiaManager.eventBus.isRegistered(this))
            DaltetiaManager.eventBus.register(this);
        // Reloads on every resume so changes made while the screen was hidden are shown. Needs
        // daltetia and user from onCreate.
        refreshProfile();

        // Starts a page-view event keyed by serial number. onPause closes it with endTimedEvent.
        AnalyticsEvent props = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.ShareWisitkiProfile, props);
    }

    @Override
    protected void onPause() {

        super.onPause();
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.ShareWisitkiProfile);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The status bar uses the dark shade of the tag color. For a daltetia that is not owned,
        // the color comes from the friend-share record, not from daltetia.getColor(), so that
        // record must exist.
        SystemBarTintManager tinter = new SystemBarTintManager(this);

        tinter.setStatusBarTintEnabled(true);
        String colorName = daltetia.getColor();
        if (!daltetia.isOwned()) {
            DaltetiaHasFriend friendSettings = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            colorName = friendSettings.getColor();
        }
        // Example: a friend-share color "PINK" gives color_daltetia_pink_dark, whatever the
        // daltetia's own color is.
        tinter.setTintColor(pickDarkColor(colorName));

    }

    /**
     * Case-sensitive exact match: "PINK", "PURPLE" and "YELLOW" pick their dark shade, and any
     * other value, such as "ORANGE" or "pink", falls back to orange dark. txtColor must be
     * non-null because equals is called on it.
     */
    private int pickDarkColor(String txtColor) {
        int color_get = color_daltetia_orange_dark;
        if (txtColor.equals("PINK")) {
            color_get = color_daltetia_pink_dark;
        } else if (txtColor.equals("PURPLE")) {
            color_get = color_daltetia_purple_dark;
        } else if (txtColor.equals("YELLOW")) {
            color_get = color_daltetia_yellow_dark;
        }
        return color_get;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void refreshProfile() {

        // Both records are re-read by key so changes made elsewhere, such as a completed transfer,
        // change which branch below runs.
        daltetia = DaoManager.getInstance().getDaltetia(daltetia.getSerial_number());
        user = DaoManager.getInstance().getUser(user.getEmail());
        //UserAvatar
        String useravatar = user.getAvatar_url();
        // Nothing is loaded when the URL is null or the literal text "null", so the avatar view
        // keeps what it had.
        if (useravatar != null && !useravatar.equals("null")) {
            String parentPath = new File(user.getAvatar_url()).getParent();
            File f = new File(parentPath);
            // A path whose parent directory is the app's user avatar directory is loaded as a
            // local File. Anything else is handed to Picasso as a URI string.
            if (f.getAbsolutePath().equals(StoragePaths.USER_AVATAR_DIR)) {
                // fit() waits until the view is measured and scales the image to its bounds.
                // centerCrop trims whatever overflows.
                Picasso.with(this).load(new File(user.getAvatar_url()))
                        .fit()
                        .centerCrop()
                        .into(userAvatar);
            } else {
                Picasso.with(this).load(useravatar)
                        .fit()
                        .centerCrop()
                        .into(userAvatar);
            }
        }


        // Owner view: the header shows user.toString() and the toolbar uses the daltetia's color.
        // Friend view: both the header and the info text use the friend-share alias, the color
        // comes from the friend-share record, and the transfer button is hidden.
        if (daltetia.isOwned()) {
            //Details

            middleText.setText(user.toString());
            userInfos.setText(String.format(ownerShareInfos, user.getEmail(), daltetia.getAlias(), user.getFirst_name()));
            tb.setBackgroundColor(pickColor(daltetia.getColor()));

        } else {
            DaltetiaHasFriend friendSettings = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            middleText.setText(friendSettings.getAlias());
            // The friend-share record must exist and have a share start date, since both are
            // dereferenced.
            userInfos.setText(String.format(friendShareInfos, user.getEmail(), friendSettings.getAlias(), dateFormat.format(friendSettings.getShare_start_date())));
            transfer.setVisibility(View.GONE);
            tb.setBackgroundColor(pickColor(friendSettings.getColor()));
        }

    }

    @OnClick(R.id.unshare)
    public void unshare() {
        // The owner removes the friend shown on screen. Otherwise the user returned by getCurrentUser is
        // removed from the share.
        if (daltetia.isOwned()) {
            confirmUnshare(user);
        } else {
            confirmDeleteUnshare(DaltetiaManager.getInstance().getCurrentUser());
        }

        // Logged when the confirmation dialog opens, whether or not the user then confirms.
        AnalyticsEvent props = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
        props.put("from", "Profile");
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.UnshareDaltetia, props);
    }

    //Private methods
    private int pickColor(String txtColor) {
        // Same matching rules as pickDarkColor, but returns the light shade. Unknown values give
        // orange.
        int color_get = color_daltetia_orange;
        if (txtColor.equals("PINK")) {
            color_get = color_daltetia_pink;
        } else if (txtColor.equals("PURPLE")) {
            color_get = color_daltetia_purple;
        } else if (txtColor.equals("YELLOW")) {
            color_get = color_daltetia_yellow;
        }
        return color_get;
    }

    /**
     * OK asks the manager to unshare this daltetia for the friend's email, then returns to
     * ShareActivity without waiting for the outcome. Cancel only closes the dialog.
     */
    private void confirmUnshare(final User friend) {

        String shareInfosText = String.format(dialog_message_unshareFriendRequest, friend.toString());

        new MaterialDialog.Builder(this)
                .title(R.string.button_unshare)
                .content(shareInfosText)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                    }

                })
                .positiveText(R.string.button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        DaltetiaManager.getInstance().unshareDaltetia(daltetia.getSerial_number(), friend.getEmail());

                        openShareActivity();
                        dialog.cancel();
                    }

                })
                .build().show();
    }

    /**
     * Friend view: after the unshare call, MainActivity is started and finishAffinity closes this
     * activity and those below it in the task with the same affinity.
     */
    private void confirmDeleteUnshare(final User friend) {


        new MaterialDialog.Builder(UserProfileActivity.this)
                .title(R.string.button_unshare)
                .content(R.string.dialog_message_delete_confirm)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                    }

                })
                .positiveText(R.string.button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        DaltetiaManager.getInstance().unshareDaltetia(daltetia.getSerial_number(), friend.getEmail());

                        Intent intent = new Intent(UserProfileActivity.this, MainActivity.class);

                        startActivity(intent);
                        finishAffinity();
                        dialog.cancel();

                    }

                })
                .build().show();

    }

    /**
     * Three outcomes: neutral closes the dialog. Positive (keep friends label) calls transferOwner
     * with false. Negative (remove friends label) calls it with true. Both transfer buttons then
     * show the wait dialog until a result or failure event arrives.
     */
    @OnClick(R.id.transfer)
    public void transfer() {

        transferDialog = new MaterialDialog.Builder(UserProfileActivity.this)
                .title(R.string.button_give)
                .content(R.string.dialog_message_share_give_info)
                .cancelable(false)
                .neutralText(R.string.button_cancel)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                    }

                })
                .positiveText(R.string.button_give_keepFriends)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The result arrives later as a TransferOwnerRequest event handled by
                        // onDaltetiaTransfered.
                        DaltetiaApiClient.getInstance().transferOwner(daltetia.getSerial_number(), user.getEmail(), false);
                        dialog.cancel();
                        // The title is set before every show, because the dialog was built with no
                        // title in onCreate.
                        waitDialog.setTitle(R.string.notification_title_give);
                        waitDialog.show();

                    }

                })
                .negativeText(R.string.button_give_removeFriends)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        DaltetiaApiClient.getInstance().transferOwner(daltetia.getSerial_number(), user.getEmail(), true);
                        dialog.cancel();
                        waitDialog.setTitle(R.string.notification_title_give);
                        waitDialog.show();

                    }

                })
                .build();

        transferDialog.show();
    }

    /**
     * Runs on the main thread because it updates dialogs and views. Priority 1 means EventBus
     * delivers the event here before lower-priority subscribers on the same posting thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onDaltetiaTransfered(TransferOwnerRequest transferResult) {

        // The dialogs are closed first for every result, whether success, failure or another
        // daltetia's success.
        if (transferDialog != null) {
            transferDialog.dismiss();
        }
        waitDialog.dismiss();
        // A success for another serial number only closes the dialogs. A failure shows
        // errorDialog: code "400" gives the already-owner message, "404" gives the invite title
        // and message, and anything else, including an unreadable error body, gives the generic
        // error.
        if (transferResult.isSuccess() && transferResult.getDaltetiaId().equals(daltetia.getSerial_number())) {
            daltetia = DaoManager.getInstance().getDaltetia(daltetia.getSerial_number());
            refreshProfile();
        } else {

            if (!transferResult.isSuccess()) {

                int message = R.string.error_message;

                ErrorResponse error = transferResult.parseErrorResponse();
                // The title is reset on every failure because the 404 branch changes it. Without
                // the reset, a later non-404 failure would keep the invite title.
                errorDialog.setTitle(R.string.error_title);
                if (error != null) {
                    String code = error.getCode();
                    if (code.equals("400")) {
                        message = R.string.dialog_message_give_alreadyOwner;
                    } else {
                        if (code.equals("404")) {
                            message = R.string.dialog_message_give_invite;
                            errorDialog.setTitle(R.string.dialog_title_give_invite);
                        }
                    }
                }
                errorDialog.setContent(message);
                errorDialog.show();

                AnalyticsEvent props = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
                // The server's error as parsed above ("null" when it could not be read).
                props.put("from", "Profile").put("server_error", String.valueOf(error));
                AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ShareDaltetiaInformation, props);
            }
        }
    }

    @Subscribe
    public void onNetworkError(RequestInfo failure) {
        // A SHARE_DALTETIA failure reloads the profile before closing the wait dialog. A
        // TRANSFER_OWNER failure only closes it.
        if (failure.getMethod().equals(ApiMethod.SHARE_DALTETIA)) {
            // The null check only guards waitDialog, but waitDialog is always built in onCreate
            // before the bus is registered.
            if (waitDialog != null) {
                refreshProfile();
                waitDialog.dismiss();
            }
        } else if (failure.getMethod().equals(ApiMethod.TRANSFER_OWNER)) {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Unlike onNetworkError, this failure type never reloads the profile. Both methods only close
     * the wait dialog.
     */
    @Subscribe
    public void onUnhandledNetworkError(FailedResult failure) {
        if (failure.getRequest().equals(ApiMethod.SHARE_DALTETIA)) {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
        } else if (failure.getRequest().equals(ApiMethod.TRANSFER_OWNER)) {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
        }
    }
}
