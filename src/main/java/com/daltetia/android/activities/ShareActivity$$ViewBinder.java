/*
 * Binds the share screen's layout to the public fields of a ShareActivity and wires its click
 * handlers. bind looks up each view by resource id in source through finder, casts it to the
 * field's type and stores it on target. Views that also drive a method get a
 * DebouncingOnClickListener that calls that method on target. After the views, bind reads colors
 * and strings from the Resources of the context that finder gives for source. unbind clears the
 * view fields again, so bind must run before any bound field is read.
 */
package com.daltetia.android.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.daltetia.android.R;

/**
 * The bound T extends ShareActivity, so this binder also serves subclasses; every write goes
 * through fields and methods declared on ShareActivity.
 */
public class ShareActivity$$ViewBinder<T extends ShareActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws when an id is absent from source, so a layout missing any of these
     * ids fails here on the first missing one rather than later on a null field. The quoted
     * description string names the field and method in that error.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for each view that needs both a field and a listener, so the
        // listener is attached to the same instance that is stored in the field.
        View view;
        // left_icon is both a field and the back button, which calls onBackClick.
        view = finder.findRequiredView(source, R.id.left_icon, "field 'left_icon' and method 'onBackClick'");
        target.left_icon = finder.castView(view,R.id.left_icon, "field 'left_icon'");
        // DebouncingOnClickListener drops clicks that arrive before the main thread has finished
        // with the previous one, so a quick double tap on back calls onBackClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
        // Views with no listener use the nested form, finding and casting in one expression.
        // castView fails with an error naming the field if the view's class does not match the
        // field type, here ImageButton.
        target.right_icon = finder.castView(finder.findRequiredView(source,R.id.right_icon, "field 'right_icon'"),R.id.right_icon, "field 'right_icon'");
        target.middleIcon = finder.castView(finder.findRequiredView(source,R.id.middle_icon, "field 'middleIcon'"),R.id.middle_icon, "field 'middleIcon'");
        target.middleText = finder.castView(finder.findRequiredView(source,R.id.middle_text, "field 'middleText'"),R.id.middle_text, "field 'middleText'");
        target.tb = finder.castView(finder.findRequiredView(source,R.id.toolbar, "field 'tb'"),R.id.toolbar, "field 'tb'");
        target.emailField = finder.castView(finder.findRequiredView(source,R.id.emailField, "field 'emailField'"),R.id.emailField, "field 'emailField'");
        target.shareInfos1 = finder.castView(finder.findRequiredView(source,R.id.shareInfos1, "field 'shareInfos1'"),R.id.shareInfos1, "field 'shareInfos1'");
        target.shareMenuForFriend = finder.castView(finder.findRequiredView(source,R.id.shareMenuForFriend, "field 'shareMenuForFriend'"),R.id.shareMenuForFriend, "field 'shareMenuForFriend'");
        target.shareMenuForOwner = finder.castView(finder.findRequiredView(source,R.id.shareMenuForOwner, "field 'shareMenuForOwner'"),R.id.shareMenuForOwner, "field 'shareMenuForOwner'");
        // The six user containers; populateUsers switches their visibility by friend count.
        target.user1 = finder.castView(finder.findRequiredView(source, R.id.user_1, "field 'user1'"),R.id.user_1, "field 'user1'");
        target.user2 = finder.castView(finder.findRequiredView(source,R.id.user_2, "field 'user2'"),R.id.user_2, "field 'user2'");
        target.user3 = finder.castView(finder.findRequiredView(source,R.id.user_3, "field 'user3'"),R.id.user_3, "field 'user3'");
        target.user4 = finder.castView(finder.findRequiredView(source,R.id.user_4, "field 'user4'"),R.id.user_4, "field 'user4'");
        target.user5 = finder.castView(finder.findRequiredView(source,R.id.user_5, "field 'user5'"),R.id.user_5, "field 'user5'");
        target.user6 = finder.castView(finder.findRequiredView(source,R.id.user_6, "field 'user6'"),R.id.user_6, "field 'user6'");
        // Owner placeholders, shown only for an owned record with no friends.
        target.owner_picture = finder.castView(finder.findRequiredView(source,R.id.owner_picture, "field 'owner_picture'"),R.id.owner_picture, "field 'owner_picture'");
        target.owner_letter = finder.castView(finder.findRequiredView(source,R.id.owner_letter, "field 'owner_letter'"),R.id.owner_letter, "field 'owner_letter'");
        // Each avatar image gets both a field and a click handler. Slot N calls
        // userN_avatar_imageClick, which reads index N-1 of the friend list.
        view = finder.findRequiredView(source,R.id.user1_avatar_image, "field 'user1_avatar_image' and method 'user1_avatar_imageClick'");
        target.user1_avatar_image = finder.castView(view,R.id.user1_avatar_image, "field 'user1_avatar_image'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user1_avatar_imageClick();
            }
        });
        view = finder.findRequiredView(source,R.id.user2_avatar_image, "field 'user2_avatar_image' and method 'user2_avatar_imageClick'");
        target.user2_avatar_image = finder.castView(view,R.id.user2_avatar_image, "field 'user2_avatar_image'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user2_avatar_imageClick();
            }
        });
        view = finder.findRequiredView(source,R.id.user3_avatar_image, "field 'user3_avatar_image' and method 'user3_avatar_imageClick'");
        target.user3_avatar_image = finder.castView(view,R.id.user3_avatar_image, "field 'user3_avatar_image'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user3_avatar_imageClick();
            }
        });
        view = finder.findRequiredView(source,R.id.user4_avatar_image, "field 'user4_avatar_image' and method 'user4_avatar_imageClick'");
        target.user4_avatar_image = finder.castView(view,R.id.user4_avatar_image, "field 'user4_avatar_image'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user4_avatar_imageClick();
            }
        });
        view = finder.findRequiredView(source,R.id.user5_avatar_image, "field 'user5_avatar_image' and method 'user5_avatar_imageClick'");
        target.user5_avatar_image = finder.castView(view,R.id.user5_avatar_image, "field 'user5_avatar_image'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user5_avatar_imageClick();
            }
        });
        view = finder.findRequiredView(source,R.id.user6_avatar_image, "field 'user6_avatar_image' and method 'user6_avatar_imageClick'");
        target.user6_avatar_image = finder.castView(view,R.id.user6_avatar_image, "field 'user6_avatar_image'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user6_avatar_imageClick();
            }
        });
        // Letter avatars are wired the same way, so a tap works whichever view of the pair
        // loadUserAvatar made visible.
        view = finder.findRequiredView(source,R.id.user1_avatar_letter, "field 'user1_avatar_letter' and method 'user1_avatar_letterClick'");
        target.user1_avatar_letter = finder.castView(view,R.id.user1_avatar_letter, "field 'user1_avatar_letter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user1_avatar_letterClick();
            }
        });
        view = finder.findRequiredView(source,R.id.user2_avatar_letter, "field 'user2_avatar_letter' and method 'user2_avatar_letterClick'");
        target.user2_avatar_letter = finder.castView(view,R.id.user2_avatar_letter, "field 'user2_avatar_letter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user2_avatar_letterClick();
            }
        });
        view = finder.findRequiredView(source,R.id.user3_avatar_letter, "field 'user3_avatar_letter' and method 'user3_avatar_letterClick'");
        target.user3_avatar_letter = finder.castView(view,R.id.user3_avatar_letter, "field 'user3_avatar_letter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user3_avatar_letterClick();
            }
        });
        view = finder.findRequiredView(source,R.id.user4_avatar_letter, "field 'user4_avatar_letter' and method 'user4_avatar_letterClick'");
        target.user4_avatar_letter = finder.castView(view,R.id.user4_avatar_letter, "field 'user4_avatar_letter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user4_avatar_letterClick();
            }
        });
        view = finder.findRequiredView(source,R.id.user5_avatar_letter, "field 'user5_avatar_letter' and method 'user5_avatar_letterClick'");
        target.user5_avatar_letter = finder.castView(view,R.id.user5_avatar_letter, "field 'user5_avatar_letter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user5_avatar_letterClick();
            }
        });
        view = finder.findRequiredView(source,R.id.user6_avatar_letter, "field 'user6_avatar_letter' and method 'user6_avatar_letterClick'");
        target.user6_avatar_letter = finder.castView(view,R.id.user6_avatar_letter, "field 'user6_avatar_letter'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.user6_avatar_letterClick();
            }
        });
        // Name labels are plain fields with no listener.
        target.user1_name = finder.castView(finder.findRequiredView(source,R.id.user1_name, "field 'user1_name'"),R.id.user1_name, "field 'user1_name'");
        target.user2_name = finder.castView(finder.findRequiredView(source,R.id.user2_name, "field 'user2_name'"),R.id.user2_name, "field 'user2_name'");
        target.user3_name = finder.castView(finder.findRequiredView(source,R.id.user3_name, "field 'user3_name'"),R.id.user3_name, "field 'user3_name'");
        target.user4_name = finder.castView(finder.findRequiredView(source,R.id.user4_name, "field 'user4_name'"),R.id.user4_name, "field 'user4_name'");
        target.user5_name = finder.castView(finder.findRequiredView(source,R.id.user5_name, "field 'user5_name'"),R.id.user5_name, "field 'user5_name'");
        target.user6_name = finder.castView(finder.findRequiredView(source,R.id.user6_name, "field 'user6_name'"),R.id.user6_name, "field 'user6_name'");
        // These ids bind only a click method and store no field, which is why the description
        // names just the method.
        view = finder.findRequiredView(source,R.id.infoShare, "method 'seeInfoShare'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.seeInfoShare();
            }
        });
        view = finder.findRequiredView(source,R.id.infoTransfer, "method 'seeInfoTransfer'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.seeInfoTransfer();
            }
        });
        // share and transfer validate the email field and confirm before sending a request.
        view = finder.findRequiredView(source,R.id.share, "method 'share'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.share();
            }
        });
        view = finder.findRequiredView(source,R.id.transfer, "method 'transfer'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.transfer();
            }
        });
        // unshare asks for confirmation before removing the current user from the share.
        view = finder.findRequiredView(source,R.id.unshare, "method 'unshare'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.unshare();
            }
        });
        // seeProfile opens the owner's profile and closes the share screen.
        view = finder.findRequiredView(source,R.id.seeProfile, "method 'seeProfile'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.seeProfile();
            }
        });
        // Resource values are read once here, after all views are bound; the ints and strings stay
        // on target until it is bound again.
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        // The base palette feeds colorFor in the activity; white fills the owner-case letter
        // circles.
        target.white = res.getColor(R.color.white);
        target.color_daltetia_yellow = res.getColor(R.color.color_daltetia_yellow);
        target.color_daltetia_pink = res.getColor(R.color.color_daltetia_pink);
        target.color_daltetia_purple = res.getColor(R.color.color_daltetia_purple);
        target.color_daltetia_orange = res.getColor(R.color.color_daltetia_orange);
        target.color_daltetia_lacoste = res.getColor(R.color.color_daltetia_lacoste);
        // The dark variants feed darkColorFor for the status bar tint.
        target.color_daltetia_yellow_dark = res.getColor(R.color.color_daltetia_yellow_dark);
        target.color_daltetia_pink_dark = res.getColor(R.color.color_daltetia_pink_dark);
        target.color_daltetia_purple_dark = res.getColor(R.color.color_daltetia_purple_dark);
        target.color_daltetia_orange_dark = res.getColor(R.color.color_daltetia_orange_dark);
        target.color_daltetia_lacoste_dark = res.getColor(R.color.color_daltetia_lacoste_dark);
        // These three format strings are filled with aliases by showShareInfo.
        target.shareRequest = res.getString(R.string.label_share_notSharedYet);
        target.sharedBy = res.getString(R.string.label_share_sharedBy);
        target.sharedWith = res.getString(R.string.label_share_sharedWith);
    }
    /**
     * Clears only the view references set by bind; the color ints and strings bound at the end of
     * bind stay on target.
     */
    @Override
    public void unbind(T target) {
        target.left_icon = null;
        target.right_icon = null;
        target.middleIcon = null;
        target.middleText = null;
        target.tb = null;
        target.emailField = null;
        target.shareInfos1 = null;
        target.shareMenuForFriend = null;
        target.shareMenuForOwner = null;
        target.user1 = null;
        target.user2 = null;
        target.user3 = null;
        target.user4 = null;
        target.user5 = null;
        target.user6 = null;
        target.owner_picture = null;
        target.owner_letter = null;
        target.user1_avatar_image = null;
        target.user2_avatar_image = null;
        target.user3_avatar_image = null;
        target.user4_avatar_image = null;
        target.user5_avatar_image = null;
        target.user6_avatar_image = null;
        target.user1_avatar_letter = null;
        target.user2_avatar_letter = null;
        target.user3_avatar_letter = null;
        target.user4_avatar_letter = null;
        target.user5_avatar_letter = null;
        target.user6_avatar_letter = null;
        target.user1_name = null;
        target.user2_name = null;
        target.user3_name = null;
        target.user4_name = null;
        target.user5_name = null;
        target.user6_name = null;
    }
}
