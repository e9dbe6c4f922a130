/*
 * Shows the signed-in user's avatar, name and email, and sends each account action to a screen, a
 * browser or a logout confirmation. onCreateView binds the views and builds the logout dialog once
 * per view. onResume registers with the event bus and fills in the user info, which logs out when
 * there is no current user. An UpdateUserRequest event fills it in again. The shop and help
 * buttons open bound URLs and log analytics; the about and settings buttons open activities.
 */
package com.daltetia.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.daltetia.android.R;
import com.daltetia.android.activities.AboutAndHelpActivity;
import com.daltetia.android.activities.EditUserActivity;
import com.daltetia.android.activities.SettingsActivity;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.ws.request.UpdateUserRequest;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyAccountFragment extends Fragment {

    @Bind(R.id.userAvatar)
    public CircularImageView userAvatar;
    @Bind(R.id.userName)
    public TextView userName;
    @Bind(R.id.userEmail)
    public TextView userEmail;
    @BindString(R.string.url_support)
    public String urlSupport;
    @BindString(R.string.url_daltetia)
    public String urlDaltetia;
    @Bind(R.id.wistikeys)
    LinearLayout wistikeysLayout;
    @Bind(R.id.wistikeys_separator)
    View wistikeys_separator;
    /**
     * Built in onCreateView and dismissed in onStop, so the dialog is not left showing after the
     * fragment stops.
     */
    private MaterialDialog logoutDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_account, null);
        ButterKnife.bind(this, rootView);
        // With autoDismiss and cancelable both off, neither a tap outside nor a button closes the
        // dialog by itself. Cancel dismisses it explicitly. OK only calls logout, so closing the
        // dialog is left to onStop.
        logoutDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.label_myAccount_logout)
                .content(R.string.dialog_message_myAccount_logout)
                .autoDismiss(false)
                .cancelable(false)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        DaltetiaManager.getInstance().logout();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();
        updateWistikeysVisibility();
        return rootView;
    }

    public void updateWistikeysVisibility() {
        if (Locale.getDefault().getLanguage().compareTo("fr") == 0) {
            wistikeysLayout.setVisibility(View.GONE);
            wistikeys_separator.setVisibility(View.GONE);
        } else {
            wistikeysLayout.setVisibility(View.GONE);
            wistikeys_separator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard prevents a repeat registration, which greenrobot EventBus rejects with an
        // exception.
        if (!DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.register(this);
        }
        updateUserInfo();
        updateWistikeysVisibility();
    }

    @Override
    public void onPause() {
        DaltetiaManager.eventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        logoutDialog.dismiss();
        super.onStop();
    }

    private void updateUserInfo() {
        User user = DaltetiaManager.getInstance().getCurrentUser();
        // With no current user, logout is requested and the views keep whatever they showed
        // before.
        if (user == null) {
            DaltetiaManager.getInstance().logout();
        } else {
            String userAvatarPath = user.getAvatar_url();
            // A missing avatar may arrive as null or as the literal text "null"; both skip
            // loading, so userAvatar keeps its previous image.
            if (userAvatarPath != null && !userAvatarPath.equals("null")) {
                // a locally stored avatar is loaded from its file, any other value as a URL
                if (new File(new File(user.getAvatar_url()).getParent()).getAbsolutePath().equals(StoragePaths.USER_AVATAR_DIR))
                    Picasso.with(getActivity()).load(new File(user.getAvatar_url())).fit().centerCrop().into(userAvatar);
                else
                    Picasso.with(getActivity()).load(userAvatarPath).fit().centerCrop().into(userAvatar);
            }
            // The shown name is whatever User.toString returns.
            userName.setText(user.toString());
            userEmail.setText(user.getEmail());
        }
    }

    @OnClick(R.id.wistikeys)
    public void openBrowser() {
        // An implicit ACTION_VIEW intent; startActivity throws ActivityNotFoundException when no
        // installed app can open the URI.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.tracker-shop.example/fr/content/26-keys"));
        startActivity(i);
    }

    @OnClick(R.id.editUserAvatar)
    public void editUserAvatarClick() {
        // The avatar tap and this button share openEditUser, so both lead to the same screen.
        openEditUser();
    }

    @OnClick(R.id.userAvatar)
    public void userAvatarClick() {
        openEditUser();
    }

    @OnClick(R.id.buy_daltetia)
    public void buyDaltetia() {
        // The activity starts before the analytics call, so if startActivity throws, the event is
        // never logged.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlDaltetia)));
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.AccountShop);
    }

    @OnClick(R.id.help)
    public void help() {
        // Same order as buyDaltetia, with the support URL bound from resources.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlSupport)));
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.AccountHelp);
    }

    @OnClick(R.id.about)
    public void onAboutClick() {
        startActivity(new Intent(getActivity(), AboutAndHelpActivity.class));
    }



    @OnClick(R.id.settings)
    public void onSettingsClick() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @OnClick(R.id.disconnect)
    public void logout() {
        // The event is logged on the tap, before the user confirms, so a cancelled logout is
        // counted too.
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.Logout);
        showLogoutDialog();
    }

    private void showLogoutDialog() {
        logoutDialog.show();
    }

    private void openEditUser() {
        // Launched with the host activity as context, so the fragment must be attached when this
        // runs.
        Intent i = new Intent(getActivity(), EditUserActivity.class);
        startActivity(i);
    }

    //TODO:add errors management
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdateEvent(UpdateUserRequest request) {
        // Any UpdateUserRequest reloads the user from DaltetiaManager; the request's own contents
        // are not read.
        updateUserInfo();
    }

}
