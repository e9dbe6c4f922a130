/*
 * Shows who a Daltetia record is shared with and lets the user share it by email, hand over
 * ownership, remove their own email from it or open a user's profile. onCreate reads the record
 * for the serial passed in the intent. onStart and onResume tint the bars, register this activity
 * on DaltetiaManager.eventBus and fill the views through refreshShareViews. share and transfer
 * validate the email, confirm in a dialog, fire a DaltetiaApiClient request and show
 * progressDialog; the @Subscribe handlers dismiss it, reload the record and show successDialog or
 * errorDialog. The six user slots and the userN click handlers both index the list returned by
 * getDaltetiaFriends.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Picasso;
import com.daltetia.android.R;
import com.daltetia.android.tools.InputValidator;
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
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.FailedResult;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.RequestInfo;
import com.daltetia.sdk.ws.request.ShareDaltetiaRequest;
import com.daltetia.sdk.ws.request.TransferOwnerRequest;
import com.daltetia.sdk.ws.request.ShareDaltetiaStringRequest;
import com.daltetia.sdk.ws.model.ErrorResponse;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onCreate sets daltetia, which onStart, onResume and every handler read. The event-bus handlers
 * only fire between onResume and onPause.
 */
public class ShareActivity extends RequestPermissionBaseActivity {

    /*******************
     * Bind des widgets
     ********************/

    @Bind(R.id.left_icon) public ImageButton     left_icon;

    /**
     * Set INVISIBLE in onCreate rather than GONE, so it still takes its space in the toolbar but
     * shows nothing.
     */
    @Bind(R.id.right_icon) public ImageButton    right_icon;

    /**
     * Hidden in onCreate; the toolbar shows middleText with the alias instead.
     */
    @Bind(R.id.middle_icon) public ImageView     middleIcon;

    /**
     * Holds the record's alias when it is owned, otherwise the friend alias from
     * getFriendSettings.
     */
    @Bind(R.id.middle_text) public TextView       middleText;

    /**
     * Installed as the support action bar and painted with colorFor of the record's or the
     * friend's color.
     */
    @Bind(R.id.toolbar) public Toolbar tb;

    /**
     * Read and trimmed by both share and transfer.
     */
    @Bind(R.id.emailField) public EditText emailField;

    /**
     * Filled by showShareInfo from one of three format strings; up to two occurrences of the alias
     * are colored.
     */
    @Bind(R.id.shareInfos1) public TextView shareInfos1;
    /**
     * Exactly one of these two menus is visible, chosen by isOwned in refreshShareViews.
     */
    @Bind(R.id.shareMenuForFriend) public LinearLayout shareMenuForFriend;
    @Bind(R.id.shareMenuForOwner) public LinearLayout shareMenuForOwner;

    /**
     * The six slots are fixed. populateUsers fills them from getDaltetiaFriends in list order, and
     * the userN click handlers read index N-1 of the same list, so both must use the same
     * ordering.
     */
    @Bind(R.id.user_1) public LinearLayout user1;
    @Bind(R.id.user_2) public LinearLayout user2;
    @Bind(R.id.user_3) public LinearLayout user3;
    @Bind(R.id.user_4) public LinearLayout user4;
    @Bind(R.id.user_5) public LinearLayout user5;
    @Bind(R.id.user_6) public LinearLayout user6;

    /**
     * Visible only when the record is owned and has no friends; loadUserAvatar then fills it with
     * the owner.
     */
    @Bind(R.id.owner_picture) public CircularImageView owner_picture;
    @Bind(R.id.owner_letter) public ImageView owner_letter;

    /**
     * Each slot has an image view and a letter view. loadUserAvatar makes exactly one of the pair
     * visible, depending on whether the user has an avatar URL.
     */
    @Bind(R.id.user1_avatar_image) public CircularImageView user1_avatar_image;
    @Bind(R.id.user2_avatar_image) public CircularImageView user2_avatar_image;
    @Bind(R.id.user3_avatar_image) public CircularImageView user3_avatar_image;
    @Bind(R.id.user4_avatar_image) public CircularImageView user4_avatar_image;
    @Bind(R.id.user5_avatar_image) public CircularImageView user5_avatar_image;
    @Bind(R.id.user6_avatar_image) public CircularImageView user6_avatar_image;

    /**
     * Letter avatars are round TextDrawables showing the first character of the user's toString.
     */
    @Bind(R.id.user1_avatar_letter) public ImageView user1_avatar_letter;
    @Bind(R.id.user2_avatar_letter) public ImageView user2_avatar_letter;
    @Bind(R.id.user3_avatar_letter) public ImageView user3_avatar_letter;
    @Bind(R.id.user4_avatar_letter) public ImageView user4_avatar_letter;
    @Bind(R.id.user5_avatar_letter) public ImageView user5_avatar_letter;
    @Bind(R.id.user6_avatar_letter) public ImageView user6_avatar_letter;

    /**
     * Set to the user's first name. The owner placeholder has no name view.
     */
    @Bind(R.id.user1_name) public TextView user1_name;
    @Bind(R.id.user2_name) public TextView user2_name;
    @Bind(R.id.user3_name) public TextView user3_name;
    @Bind(R.id.user4_name) public TextView user4_name;
    @Bind(R.id.user5_name) public TextView user5_name;
    @Bind(R.id.user6_name) public TextView user6_name;


    /**
     * Fill color of the letter circle when the record is owned.
     */
    @BindColor(R.color.white) public int white;
    /**
     * Base palette chosen by colorFor from a color name. It colors the toolbar, the letter avatars
     * and the alias spans.
     */
    @BindColor(R.color.color_daltetia_yellow) int color_daltetia_yellow;
    @BindColor(R.color.color_daltetia_pink) int  color_daltetia_pink;
    @BindColor(R.color.color_daltetia_purple) int  color_daltetia_purple;
    @BindColor(R.color.color_daltetia_orange) int  color_daltetia_orange;
    @BindColor(R.color.color_daltetia_lacoste) public int color_daltetia_lacoste;
    /**
     * Dark palette chosen by darkColorFor; in this class only the status bar tint in onStart uses
     * it.
     */
    @BindColor(R.color.color_daltetia_yellow_dark) int  color_daltetia_yellow_dark;
    @BindColor(R.color.color_daltetia_pink_dark) int  color_daltetia_pink_dark;
    @BindColor(R.color.color_daltetia_purple_dark) int  color_daltetia_purple_dark;
    @BindColor(R.color.color_daltetia_orange_dark) int  color_daltetia_orange_dark;
    @BindColor(R.color.color_daltetia_lacoste_dark) public int color_daltetia_lacoste_dark;

    /**
     * Used when the owned record has no friends; String.format is given the alias as both
     * arguments.
     */
    @BindString(R.string.label_share_notSharedYet) public String shareRequest;
    /**
     * Used for a record this user does not own, formatted with the friend alias.
     */
    @BindString(R.string.label_share_sharedBy) public String sharedBy;
    /**
     * Used when the owned record has at least one friend, formatted with its alias.
     */
    @BindString(R.string.label_share_sharedWith) public String sharedWith;

    /**
     * Set in onCreate and re-read from DaoManager after a successful share or transfer, so views
     * rebuilt by refreshShareViews see the new friend list.
     */
    private Daltetia daltetia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // bind must follow setContentView, because it looks up every required view in the content
        // and throws on the first id it cannot find.
        ButterKnife.bind(this);

        // tb is only set after bind, hence this order.
        setSupportActionBar(tb);
        // The starting intent must carry extras with a long "DALTETIA_SN". Without extras this
        // throws before any view is filled.
        long id = getIntent().getExtras().getLong("DALTETIA_SN");
        // Every other method reads this field. It must be set before onStart and onResume, which
        // Android calls after onCreate returns.
        daltetia = DaoManager.getInstance().getDaltetia(id);
        // DISPLAY Daltetia Alias
        middleIcon.setVisibility(View.GONE);
        middleText.setVisibility(View.VISIBLE);
        right_icon.setVisibility(View.INVISIBLE);
        // For a record someone else owns, the alias and color come from this user's friend
        // settings for the serial, not from the record itself.
        if(daltetia.isOwned()) {
            middleText.setText(daltetia.getAlias());
            tb.setBackgroundColor(colorFor(daltetia.getColor()));
        } else {
            DaltetiaHasFriend friend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            middleText.setText(friend.getAlias());
            tb.setBackgroundColor(colorFor(friend.getColor()));
        }
        // SRC_ATOP keeps the icon's shape and paints it white over the colored toolbar.
        left_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        colorGenerator = ColorGenerator.MATERIAL;

        // Built once and reused by share and transfer, which set its title before each show.
        // progress(true, 0) makes it indeterminate, and cancelable(false) keeps it up until a
        // result or network-error handler dismisses it.
        progressDialog = new MaterialDialog.Builder(this)
                .title("")
                .content(R.string.generic_wait)
                .progress(true, 0)
                .cancelable(false).build();

        // Shared by every error path. Handlers overwrite its title and content before each show,
        // because the 404 branches leave a different title behind.
        errorDialog = new MaterialDialog.Builder(this)
                .title(R.string.error_title)
                .cancelable(false)
                .positiveText(R.string.button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();

                    }
                })
                .build();

        // The share or transfer handler sets its content before each show.
        successDialog = new MaterialDialog.Builder(this)
                .title(R.string.generic_success)
                .cancelable(false)
                .positiveText(R.string.button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();

                    }
                })
                .build();

        // The "source" extra is optional; getString falls back to "empty" when the caller did not
        // pass one.
        AnalyticsEvent props = new AnalyticsEvent("serial Number",daltetia.getSerial_number());
        props.put("from", getIntent().getExtras().getString("source","empty"));
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.DaltetiaDetailShare,props);

    }

    @OnClick(R.id.left_icon)
    public void onBackClick() {
        // Only closes this screen. onPause then unregisters, so results of requests still in
        // flight are no longer handled here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // greenrobot EventBus throws if the same subscriber registers twice, so the check keeps
        // repeated resumes from failing.
        if(!DaltetiaManager.eventBus.isRegistered(this))
            DaltetiaManager.eventBus.register(this);

       // Re-reads the friend list and ownership from DaoManager on every resume.
       refreshShareViews();

        // Starts the page view that onPause ends as a timed event.
        AnalyticsEvent props = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.ShareDaltetia,props);
    }

    /**
     * Refreshes the share text, the user slots and which menu is visible, and runs again after
     * each successful share or transfer.
     */
    private void refreshShareViews() {
        // INIT TEXT DISPLAY
        showShareInfo(daltetia);

        // POPULATE USERS
        populateUsers();

        // SHOW MENU FOR OWNER OR FRIEND
        if(daltetia.isOwned()) {
            // The owner sees the owner menu; any other user sees the friend menu.
            shareMenuForFriend.setVisibility(View.GONE);
            shareMenuForOwner.setVisibility(View.VISIBLE);
        } else {
            shareMenuForFriend.setVisibility(View.VISIBLE);
            shareMenuForOwner.setVisibility(View.GONE);
        }
    }

    private void loadUserAvatar(CircularImageView userAvatar, ImageView letterContainer, @Nullable TextView user_name, User user) {
        // A null URL means there is no picture, so the letter avatar is drawn instead.
        String serverUrl = user.getAvatar_url();
        if(serverUrl != null) {
            letterContainer.setVisibility(View.GONE);
            userAvatar.setVisibility(View.VISIBLE);
            // CHECK IF FILE OR URL
            File parentDir = new File(new File(serverUrl).getParent());
            // The parent directory decides the source. A path whose parent is exactly
            // StoragePaths.AVATAR_DIR is loaded as a local File; anything else is handed to
            // Picasso as a URL string.
            if(parentDir.getAbsolutePath().equals(StoragePaths.AVATAR_DIR)) {
                // fit() waits for the view's measured size, and centerCrop() fills the circle
                // without stretching.
                Picasso.with(this).load(new File(serverUrl)).fit().centerCrop().into(userAvatar);
            } else {
                Picasso.with(this).load(serverUrl).fit().centerCrop().into(userAvatar);
            }
        } else {
            // Hiding the image view matters when refreshShareViews runs again on a slot that
            // earlier showed a picture.
            letterContainer.setVisibility(View.VISIBLE);
            userAvatar.setVisibility(View.GONE);

            // Owned: a white circle with a border of width 5 and the letter in the record's color.
            // Not owned: the letter on a circle filled with the friend's color.
            if(daltetia.isOwned()) {
                // user.toString() must be non-empty, because substring(0, 1) takes its first
                // character; a user whose toString is "Ana" shows "A".
                letterContainer.setImageDrawable(TextDrawable.builder().beginConfig().withBorder(5).textColor(colorFor(daltetia.getColor())).bold().endConfig().buildRound(user.toString().substring(0, 1), white));
            } else {
                DaltetiaHasFriend friend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
                letterContainer.setImageDrawable(TextDrawable.builder().beginConfig().bold().endConfig().buildRound(user.toString().substring(0, 1), colorFor(friend.getColor())));
            }
        }

        // The owner placeholder passes null here, so only friend slots get a name.
        if(user_name != null)
            user_name.setText(user.getFirst_name());
    }

    @Override
    protected void onPause() {
        // Unregistering here means share and transfer results are only handled while this screen
        // is in front; onResume registers again.
        if(DaltetiaManager.eventBus.isRegistered(this))
            DaltetiaManager.eventBus.unregister(this);
        super.onPause();

        // Closes the timed page view that onResume started.
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.ShareDaltetia);
    }

    /*********************
     * BUTTONS FUNCTIONS
     *********************/

    @OnClick(R.id.infoShare)
    public void seeInfoShare() {
        // Shows information only. The analytics event is logged only when OK is pressed.
        new MaterialDialog.Builder(this)
                .title(R.string.button_share)
                .content(R.string.dialog_message_share_info)
                .positiveText(R.string.button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AnalyticsEvent properties = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
                        properties.put("from", "List");
                        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ShareDaltetiaInformation, properties);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @OnClick(R.id.infoTransfer)
    public void seeInfoTransfer() {
        // Same pattern as seeInfoShare, for the transfer explanation.
        new MaterialDialog.Builder(this)
                .title(R.string.button_give)
                .content(R.string.dialog_message_share_give_info)
                .positiveText(R.string.button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AnalyticsEvent properties = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
                        properties.put("from", "List");
                        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.GiveWisitkiInformation, properties);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Validates the trimmed email, then asks for confirmation. The request goes out only on OK,
     * and the progress dialog stays up until onDaltetiaShareEvent or a network error handler
     * dismisses it.
     */
    @OnClick(R.id.share)
    public void share() {
        final String email;
        // A null Editable becomes an empty string, which then fails validation below.
        if (emailField.getText() != null) {
            email = emailField.getText().toString().trim();
        } else {
            email = "";
        }

        if(email==null || email.length()<=0 || !InputValidator.isValidEmail(email))
            showEmailFormatError();
        else {
            shareDialog = new MaterialDialog.Builder(this)
                    .title(R.string.button_share)
                    .content(R.string.dialog_message_share_info)
                    .cancelable(false)
                    .positiveText(R.string.button_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The confirm dialog closes first, then the request goes out and the
                            // progress dialog takes its place. The title is set each time because
                            // transfer reuses the same dialog.
                            dialog.cancel();
                            // SEND REQUEST
                            DaltetiaApiClient.getInstance().shareDaltetia(daltetia.getSerial_number(), email);
                            progressDialog.setTitle(R.string.button_share);
                            progressDialog.show();
                        }
                    })
                    .negativeText(R.string.button_cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Cancelling logs a ShareDaltetia analytics event; confirming does
                            // not.
                            AnalyticsEvent properties = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
                            properties.put("from", "List");
                            AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ShareDaltetia, properties);
                            dialog.cancel();
                        }
                    }).build();
            shareDialog.show();
        }
    }

    /**
     * Built fresh on each call instead of reusing errorDialog, so its title and content never
     * carry over from another error.
     */
    private void showEmailFormatError() {
        new MaterialDialog.Builder(this)
                .title(R.string.error_title)
                .content(R.string.error_message_email_wrongFormat)
                .positiveText(R.string.button_ok).show();
    }

    @OnClick(R.id.transfer)
    public void transfer() {

        // GET EMAIL AND VALIDATE
        final String email;

        if (emailField.getText() != null) {
            email = emailField.getText().toString().trim();
        } else {
            email = "";
        }

        // Same email rule as in share.
        if(email==null || email.length()<=0 || !InputValidator.isValidEmail(email)) {
            showEmailFormatError();
        } else {
            // SHOW WARNING
            transferDialog = new MaterialDialog.Builder(this)
                    .title(R.string.button_give)
                    .content(R.string.dialog_message_share_give_info)
                    .cancelable(false)
                    .neutralText(R.string.button_cancel)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        // Neutral is the cancel button here, because both positive and negative
                        // start a transfer.
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.cancel();
                        }
                    })
                    .positiveText(R.string.button_give_keepFriends)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The last argument is false on the keep-friends button and true on
                            // the remove-friends button. Both paths show the shared progress
                            // dialog titled for giving.
                            DaltetiaApiClient.getInstance().transferOwner(daltetia.getSerial_number(), email, false);
                            // Only the keep-friends path logs analytics, under the ShareDaltetia
                            // action.
                            AnalyticsEvent properties = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
                            properties.put("from", "List");
                            AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ShareDaltetia, properties);
                            progressDialog.setTitle(R.string.notification_title_give);
                            progressDialog.show();
                        }
                    })
                    .negativeText(R.string.button_give_removeFriends)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            DaltetiaApiClient.getInstance().transferOwner(daltetia.getSerial_number(), email, true);
                            progressDialog.setTitle(R.string.notification_title_give);
                            progressDialog.show();
                        }
                    })
                    .build();
            transferDialog.show();
        }
    }

    /**
     * Picks the template by ownership and friend count. It then rebuilds the text as a
     * SpannableString so that up to two occurrences of the record's alias are colored.
     */
    private void showShareInfo(Daltetia daltetia) {
        // DISPLAY TEXT
        if(daltetia.isOwned()) {
            // Owned with friends uses sharedWith; owned with none uses shareRequest; not owned
            // uses sharedBy with the friend's alias.
            if (DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number()).size() > 0) {
                shareInfos1.setText(String.format(sharedWith, daltetia.getAlias()));
            } else {
                shareInfos1.setText(String.format(shareRequest, daltetia.getAlias(), daltetia.getAlias()));
            }
        } else {
            DaltetiaHasFriend friend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            shareInfos1.setText(String.format(sharedBy, friend.getAlias()));
        }
        // The spans go on a plain copy of the formatted text, and the TextView receives that copy
        // at the end.
        SpannableString spanString = new SpannableString(shareInfos1.getText().toString());

        //COLORIZE TEXT
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {

            }
            // Only the color is set. ClickableSpan's default draw state would also underline, so
            // overriding without calling super leaves the alias without an underline. The color is
            // the record's own color in both the owned and the friend case.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(colorFor(ShareActivity.this.daltetia.getColor()));
            }
        };
        // A second span object is needed because setting the same span again would move it rather
        // than add a second range.
        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(View textView) {

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(colorFor(ShareActivity.this.daltetia.getColor()));
            }
        };
        int i;
        // Searches for the record's alias, not the friend alias, so in the friend case the spans
        // appear only where the record's alias occurs in the text.
        i = shareInfos1.getText().toString().indexOf(daltetia.getAlias(),0);

        // Example: for the text "Kit and Kit" with alias "Kit", i is 0 and the span covers 0..3;
        // the search from 1 below finds 8 and spans 8..11. A third occurrence stays plain.
        if(i>=0)
            spanString.setSpan(clickableSpan, i, i+ daltetia.getAlias().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // When i is -1 this search starts at 0 and fails as well, so neither span is set.
        int i2 = shareInfos1.getText().toString().indexOf(daltetia.getAlias(), i + 1);
        if(i2>=0 && i2!= i)
            spanString.setSpan(clickableSpan2, i2, i2+ daltetia.getAlias().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes touches to the ClickableSpans. Their onClick bodies are empty,
        // so the visible effect is the coloring.
        shareInfos1.setMovementMethod(LinkMovementMethod.getInstance());
        shareInfos1.setText(spanString);
    }

    /**
     * Owned records show one slot per friend, up to six, or the owner placeholder when there are
     * none. Other records show only the owner, in slot 1.
     */
    private void populateUsers() {
        if(daltetia.isOwned()) {
            // This list order is the one the userN click handlers index, so both must read the
            // same DaoManager call.
            List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
            if (daltetiaFriends.size() > 0) {
                // Each case shows the first n slots, hides the rest and the owner placeholder,
                // then loads friend k into slot k+1.
                switch (daltetiaFriends.size()) {
                    case 1: {
                        user1.setVisibility(View.VISIBLE);
                        user2.setVisibility(View.GONE);
                        user3.setVisibility(View.GONE);
                        user4.setVisibility(View.GONE);
                        user5.setVisibility(View.GONE);
                        user6.setVisibility(View.GONE);
                        owner_letter.setVisibility(View.GONE);
                        owner_picture.setVisibility(View.GONE);
                        loadUserAvatar(user1_avatar_image, user1_avatar_letter, user1_name, daltetiaFriends.get(0));
                        break;
                    }
                    case 2: {
                        user1.setVisibility(View.VISIBLE);
                        user2.setVisibility(View.VISIBLE);
                        user3.setVisibility(View.GONE);
                        user4.setVisibility(View.GONE);
                        user5.setVisibility(View.GONE);
                        user6.setVisibility(View.GONE);
                        owner_letter.setVisibility(View.GONE);
                        owner_picture.setVisibility(View.GONE);
                        loadUserAvatar(user1_avatar_image, user1_avatar_letter, user1_name, daltetiaFriends.get(0));
                        loadUserAvatar(user2_avatar_image, user2_avatar_letter, user2_name, daltetiaFriends.get(1));
                        break;
                    }
                    case 3: {
                        user1.setVisibility(View.VISIBLE);
                        user2.setVisibility(View.VISIBLE);
                        user3.setVisibility(View.VISIBLE);
                        user4.setVisibility(View.GONE);
                        user5.setVisibility(View.GONE);
                        user6.setVisibility(View.GONE);
                        owner_letter.setVisibility(View.GONE);
                        owner_picture.setVisibility(View.GONE);
                        loadUserAvatar(user1_avatar_image, user1_avatar_letter, user1_name, daltetiaFriends.get(0));
                        loadUserAvatar(user2_avatar_image, user2_avatar_letter, user2_name, daltetiaFriends.get(1));
                        loadUserAvatar(user3_avatar_image, user3_avatar_letter, user3_name, daltetiaFriends.get(2));
                        break;
                    }
                    case 4: {
                        user1.setVisibility(View.VISIBLE);
                        user2.setVisibility(View.VISIBLE);
                        user3.setVisibility(View.VISIBLE);
                        user4.setVisibility(View.VISIBLE);
                        user5.setVisibility(View.GONE);
                        user6.setVisibility(View.GONE);
                        owner_letter.setVisibility(View.GONE);
                        owner_picture.setVisibility(View.GONE);
                        loadUserAvatar(user1_avatar_image, user1_avatar_letter, user1_name, daltetiaFriends.get(0));
                        loadUserAvatar(user2_avatar_image, user2_avatar_letter, user2_name, daltetiaFriends.get(1));
                        loadUserAvatar(user3_avatar_image, user3_avatar_letter, user3_name, daltetiaFriends.get(2));
                        loadUserAvatar(user4_avatar_image, user4_avatar_letter, user4_name, daltetiaFriends.get(3));
                        break;
                    }
                    case 5: {
                        user1.setVisibility(View.VISIBLE);
                        user2.setVisibility(View.VISIBLE);
                        user3.setVisibility(View.VISIBLE);
                        user4.setVisibility(View.VISIBLE);
                        user5.setVisibility(View.VISIBLE);
                        user6.setVisibility(View.GONE);
                        owner_letter.setVisibility(View.GONE);
                        owner_picture.setVisibility(View.GONE);
                        loadUserAvatar(user1_avatar_image, user1_avatar_letter, user1_name, daltetiaFriends.get(0));
                        loadUserAvatar(user2_avatar_image, user2_avatar_letter, user2_name, daltetiaFriends.get(1));
                        loadUserAvatar(user3_avatar_image, user3_avatar_letter, user3_name, daltetiaFriends.get(2));
                        loadUserAvatar(user4_avatar_image, user4_avatar_letter, user4_name, daltetiaFriends.get(3));
                        loadUserAvatar(user5_avatar_image, user5_avatar_letter, user5_name, daltetiaFriends.get(4));
                        break;
                    }
                    // default shares the case 6 block, so more than six friends fill only six
                    // slots. Example: a list of 8 fills slots 1 to 6, and items 6 and 7 are not
                    // shown.
                    default:
                    case 6: {
                        user1.setVisibility(View.VISIBLE);
                        user2.setVisibility(View.VISIBLE);
                        user3.setVisibility(View.VISIBLE);
                        user4.setVisibility(View.VISIBLE);
                        user5.setVisibility(View.VISIBLE);
                        user6.setVisibility(View.VISIBLE);
                        owner_letter.setVisibility(View.GONE);
                        owner_picture.setVisibility(View.GONE);
                        loadUserAvatar(user1_avatar_image, user1_avatar_letter, user1_name, daltetiaFriends.get(0));
                        loadUserAvatar(user2_avatar_image, user2_avatar_letter, user2_name, daltetiaFriends.get(1));
                        loadUserAvatar(user3_avatar_image, user3_avatar_letter, user3_name, daltetiaFriends.get(2));
                        loadUserAvatar(user4_avatar_image, user4_avatar_letter, user4_name, daltetiaFriends.get(3));
                        loadUserAvatar(user5_avatar_image, user5_avatar_letter, user5_name, daltetiaFriends.get(4));
                        loadUserAvatar(user6_avatar_image, user6_avatar_letter, user6_name, daltetiaFriends.get(5));
                        break;
                    }
                }

            } else {
                // No friends: every slot is hidden, and the owner placeholder shows the owner
                // without a name.
                user1.setVisibility(View.GONE);
                user2.setVisibility(View.GONE);
                user3.setVisibility(View.GONE);
                user4.setVisibility(View.GONE);
                user5.setVisibility(View.GONE);
                user6.setVisibility(View.GONE);
                owner_letter.setVisibility(View.VISIBLE);
                owner_picture.setVisibility(View.VISIBLE);
                loadUserAvatar(owner_picture, owner_letter, null, daltetia.getOwner());
            }
        } else {

            // Not owned: slot 1 shows the owner. This is why user1's click handlers switch on
            // isOwned while the other slots do not.
            user1.setVisibility(View.VISIBLE);
            user2.setVisibility(View.GONE);
            user3.setVisibility(View.GONE);
            user4.setVisibility(View.GONE);
            user5.setVisibility(View.GONE);
            user6.setVisibility(View.GONE);
            owner_letter.setVisibility(View.GONE);
            owner_picture.setVisibility(View.GONE);
            loadUserAvatar(user1_avatar_image, user1_avatar_letter, user1_name, daltetia.getOwner());
        }
    }

    private ColorGenerator colorGenerator;

    /**
     * Passes the current user from DaltetiaManager, so confirming removes that user's own email
     * from the share.
     */
    @OnClick(R.id.unshare)
    public void unshare() {
        // GET USER INFORMATION AND SHOW WARNING
        showUnshareConfirm(DaltetiaManager.getInstance().getCurrentUser());
    }

    private void showUnshareConfirm(final User user) {
        new MaterialDialog.Builder(this)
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
                        // Moves to MainActivity right after the call, without waiting for a
                        // result. finishAffinity finishes this activity and those below it in the
                        // task with the same affinity; it only schedules this, so the analytics
                        // lines after it still run.
                        DaltetiaManager.getInstance().unshareDaltetia(daltetia.getSerial_number(), user.getEmail());
                        startActivity(new Intent(ShareActivity.this, MainActivity.class));
                        finishAffinity();
                        AnalyticsEvent properties = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
                        properties.put("from", "List");
                        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.UnshareDaltetia, properties);
                        dialog.cancel();
                    }
                })
                .build().show();
    }

    /**************************
     * AVATAR CLICKS ACTIONS
     **************************/
    @OnClick(R.id.seeProfile)
    public void seeProfile() {
        // Opens the owner's profile for this serial and closes this screen, so going back from the
        // profile does not return here.
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("USER_EMAIL", daltetia.getOwner().getEmail());
        startActivity(intent);
        finish();
    }

    /**
     * Slot 1 holds friend 0 when the record is owned and the owner otherwise, matching
     * populateUsers. The friend list is read again at click time.
     */
    @OnClick(R.id.user1_avatar_image)
    public void user1_avatar_imageClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());

        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        if(daltetia.isOwned()) {
            intent.putExtra("USER_EMAIL",daltetiaFriends.get(0).getEmail());
        } else {
            intent.putExtra("USER_EMAIL",daltetia.getOwner().getEmail());
        }
        startActivity(intent);
        finish();
    }

    /**
     * Slot 2 is only visible when the record is owned with at least two friends, so index 1
     * existed when the slot was filled.
     */
    @OnClick(R.id.user2_avatar_image)
    public void user2_avatar_imageClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("USER_EMAIL",daltetiaFriends.get(1).getEmail());
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.user3_avatar_image)
    public void user3_avatar_imageClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("USER_EMAIL",daltetiaFriends.get(2).getEmail());
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.user4_avatar_image)
    public void user4_avatar_imageClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("USER_EMAIL",daltetiaFriends.get(3).getEmail());
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.user5_avatar_image)
    public void user5_avatar_imageClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("USER_EMAIL",daltetiaFriends.get(4).getEmail());
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.user6_avatar_image)
    public void user6_avatar_imageClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("USER_EMAIL",daltetiaFriends.get(5).getEmail());
        startActivity(intent);
        finish();
    }

    /**
     * Letter variant of slot 1, with the same owned-or-owner choice as user1_avatar_imageClick.
     */
    @OnClick(R.id.user1_avatar_letter)
    public void user1_avatar_letterClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        if(daltetia.isOwned()) {
            intent.putExtra("USER_EMAIL",daltetiaFriends.get(0).getEmail());
        } else {
            intent.putExtra("USER_EMAIL",daltetia.getOwner().getEmail());
        }
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.user2_avatar_letter)
    public void user2_avatar_letterClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("USER_EMAIL",daltetiaFriends.get(1).getEmail());
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.user3_avatar_letter)
    public void user3_avatar_letterClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("USER_EMAIL",daltetiaFriends.get(2).getEmail());
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.user4_avatar_letter)
    public void user4_avatar_letterClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("USER_EMAIL",daltetiaFriends.get(3).getEmail());
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.user5_avatar_letter)
    public void user5_avatar_letterClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("USER_EMAIL",daltetiaFriends.get(4).getEmail());
        startActivity(intent);
        finish();
    }

    /**
     * Letter variant of slot 6, reading index 5 like user6_avatar_imageClick.
     */
    @OnClick(R.id.user6_avatar_letter)
    public void user6_avatar_letterClick() {
        List<User> daltetiaFriends = DaoManager.getInstance().getDaltetiaFriends(daltetia.getSerial_number());
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
        intent.putExtra("USER_EMAIL",daltetiaFriends.get(5).getEmail());
        startActivity(intent);
        finish();
    }

    /**
     * Built in onCreate and reused across requests.
     */
    private MaterialDialog progressDialog;
    private MaterialDialog errorDialog;
    private MaterialDialog successDialog;
    /**
     * Built on each transfer or share click and null until then, hence the null check in
     * onDaltetiaTransfered.
     */
    private MaterialDialog transferDialog;
    private MaterialDialog shareDialog;

    /**
     * priority 1 delivers these handlers ahead of priority-0 subscribers to the same event. Here
     * only failures are logged, and nothing is shown to the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onDaltetiaUnsharedEvent(ShareDaltetiaStringRequest request) {
        if (!request.isSuccess()) {
            AnalyticsEvent properties = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
            properties.put("server_error", String.valueOf(request.parseErrorResponse())).put("from", "List");
            AnalyticsTracker.getInstance().logEvent(EventType.ERROR, AnalyticsAction.UnshareDaltetia, properties);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onDaltetiaShareEvent(ShareDaltetiaRequest request) {
        // Only results for this screen's serial are handled.
        if(request.getDaltetiaId().equals(daltetia.getSerial_number())) {
            progressDialog.dismiss();
            if (request.isSuccess()) {
                // Re-read before refreshShareViews so the new friend appears in the text and in
                // the slots.
                daltetia = DaoManager.getInstance().getDaltetia(daltetia.getSerial_number());
                successDialog.setContent(R.string.dialog_message_share_success);
                successDialog.show();
                refreshShareViews();
            } else {

                // Used when the body cannot be parsed, or when the code is neither "400" nor
                // "404".
                int messageRes = R.string.error_message;
                ErrorResponse response = request.parseErrorResponse();
                // HERE CHECK THE ERROR CODE TO SEE WHAT MESSAGE WE SHOULD SHOW TO THE USER
                if(response!=null) {
                    String code = response.getCode();
                    // The title is reset first because the 404 branch changes it on this shared
                    // dialog.
                    errorDialog.setTitle(R.string.error_title);
                    if (code.equals("400")) {
                        // Example: code "400" with message "ALREADY_SHARED" shows
                        // R.string.ALREADY_SHARED; code "400" with any other or a null message
                        // shows dialog_message_share_alreadyOwner.
                        messageRes = response.getMessage() != null && response.getMessage().equals("ALREADY_SHARED") ? R.string.ALREADY_SHARED : R.string.dialog_message_share_alreadyOwner;
                    } else if (code.equals("404")) {
                        messageRes = R.string.dialog_message_share_invite;
                        errorDialog.setTitle(R.string.dialog_title_share_invite);
                    }
                }
                errorDialog.setContent(messageRes);
                errorDialog.show();
                AnalyticsEvent properties = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
                // String.valueOf turns a null response into the text "null" instead of throwing.
                properties.put("from", "List").put("server_error", String.valueOf(response));
                AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.ShareDaltetia, properties);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onDaltetiaTransfered(TransferOwnerRequest request) {
        // Dismissed before the serial is checked, so a transfer result for any record clears both
        // dialogs.
        if(transferDialog!=null)
            transferDialog.dismiss();
        progressDialog.dismiss();
        // A successful result for another serial matches neither branch and only dismisses the
        // dialogs. A failed result shows the error whatever its serial.
        if(request.isSuccess() && request.getDaltetiaId().equals(daltetia.getSerial_number())) {
            daltetia = DaoManager.getInstance().getDaltetia(daltetia.getSerial_number());
            successDialog.setContent(R.string.dialog_message_give_success);
            successDialog.show();

            refreshShareViews();
        } else if (!request.isSuccess()){

            int messageRes = R.string.error_message;
            ErrorResponse response = request.parseErrorResponse();
            // HERE CHECK THE ERROR CODE TO SEE WHAT MESSAGE WE SHOULD SHOW TO THE USER
            errorDialog.setTitle(R.string.error_title);
            if(response!=null) {
                String code = response.getCode();
                // Example: code "404" sets the content to dialog_message_give_invite and the title
                // to dialog_title_give_invite; any code other than "400" or "404" keeps
                // error_message.
                if (code.equals("400")) {
                    messageRes = R.string.dialog_message_give_alreadyOwner;
                } else if (code.equals("404")) {
                    messageRes = R.string.dialog_message_give_invite;
                    errorDialog.setTitle(R.string.dialog_title_give_invite);
                }
            }
            errorDialog.setContent(messageRes);
            errorDialog.show();
            AnalyticsEvent properties = new AnalyticsEvent("serialNumber", daltetia.getSerial_number());
            properties.put("from", "List").put("server_error", String.valueOf(response));
            AnalyticsTracker.getInstance().logEvent(EventType.ERROR, AnalyticsAction.GiveWisitki, properties);
        }
    }

    /**
     * With no thread mode given, EventBus delivers this on the posting thread, unlike the MAIN
     * handlers above.
     */
    @Subscribe
    public void onNetworkError(RequestInfo request) {
        errorDialog.setTitle(R.string.error_title);
        // A share failure also rebuilds the share views before dismissing; a transfer failure only
        // shows the error. Requests for other methods are ignored.
        if (request.getMethod().equals(ApiMethod.SHARE_DALTETIA) && progressDialog != null) {
            refreshShareViews();
            progressDialog.dismiss();
            errorDialog.setContent(R.string.error_message);
            errorDialog.show();
        } else if (request.getMethod().equals(ApiMethod.TRANSFER_OWNER) && progressDialog != null) {
            progressDialog.dismiss();
            errorDialog.setContent(R.string.error_message);
            errorDialog.show();
        }
    }

    @Subscribe
    public void onUnhandledNetworkError(FailedResult failure) {
        errorDialog.setTitle(R.string.error_title);
        // Compares the failed request's getRequest() with the ApiMethod constants. Both branches
        // dismiss progress and show the generic error.
        if (failure.getRequest().equals(ApiMethod.SHARE_DALTETIA) && progressDialog != null) {
            progressDialog.dismiss();
            errorDialog.setContent(R.string.error_message);
            errorDialog.show();
        } else if (failure.getRequest().equals(ApiMethod.TRANSFER_OWNER) && progressDialog != null) {
            progressDialog.dismiss();
            errorDialog.setContent(R.string.error_message);
            errorDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Creates a new tint manager on each start and tints the status bar with the dark variant
        // of the color the toolbar uses.
        SystemBarTintManager mTint = new SystemBarTintManager(this);
        mTint.setStatusBarTintEnabled(true);
        String col;
        // Same owned-or-friend color choice as in onCreate.
        if(!daltetia.isOwned()) {
            DaltetiaHasFriend friend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
            col = friend.getColor();
        } else {
            col = daltetia.getColor();
        }
        int color = darkColorFor(col);
        mTint.setTintColor(color);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Maps a color name to its dark resource, and validColor must be non-null. Example: "PURPLE"
     * gives color_daltetia_purple_dark, while "ORANGE" and any unlisted name such as "BLUE" fall
     * through to color_daltetia_orange_dark.
     */
    private int darkColorFor(String validColor) {
        return validColor.equals("PINK")?color_daltetia_pink_dark:validColor.equals("PURPLE")?color_daltetia_purple_dark:validColor.equals("YELLOW")?color_daltetia_yellow_dark:validColor.equals("LACOSTE")?color_daltetia_lacoste_dark:color_daltetia_orange_dark;
    }

    /**
     * Same mapping onto the base palette; unlisted names give color_daltetia_orange.
     */
    private int colorFor(String validColor) {
        return validColor.equals("PINK")?color_daltetia_pink:validColor.equals("PURPLE")?color_daltetia_purple:validColor.equals("YELLOW")?color_daltetia_yellow:validColor.equals("LACOSTE")?color_daltetia_lacoste:color_daltetia_orange;
    }
}
