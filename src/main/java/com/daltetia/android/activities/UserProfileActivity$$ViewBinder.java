/*
 * Connects UserProfileActivity to its layout in ButterKnife style. bind looks up each required
 * view from the source, casts it into the target's fields, attaches debounced click listeners that
 * call onBackClick, unshare and transfer, and copies colors and format strings from the source
 * context's resources. bind has to run after the layout is inflated, as ButterKnife.bind does in
 * onCreate. unbind clears only the view fields; the colors and strings stay in the target.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

/**
 * Typed on any subclass of UserProfileActivity, so a subclass with the same layout can reuse this
 * binder.
 */
public class UserProfileActivity$$ViewBinder<T extends UserProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each view that needs both a field assignment and a click listener.
    View view;
    // The description string is used in the error ButterKnife raises when the required view id is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.left_icon, "field 'left_icon' and method 'onBackClick'");
    target.left_icon = finder.castView(view, R.id.left_icon, "field 'left_icon'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not navigate or open a dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBackClick();
      }
    });
    target.right_icon = finder.castView(finder.findRequiredView(source, R.id.right_icon, "field 'right_icon'"), R.id.right_icon, "field 'right_icon'");
    target.middleIcon = finder.castView(finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'"), R.id.middle_icon, "field 'middleIcon'");
    target.middleText = finder.castView(finder.findRequiredView(source, R.id.middle_text, "field 'middleText'"), R.id.middle_text, "field 'middleText'");
    target.tb = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'tb'"), R.id.toolbar, "field 'tb'");
    // The unshare and transfer buttons are wired like the back icon: the field is set, then a
    // debounced click calls the method of the same name.
    view = finder.findRequiredView(source, R.id.unshare, "field 'unshare' and method 'unshare'");
    target.unshare = finder.castView(view, R.id.unshare, "field 'unshare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.unshare();
      }
    });
    view = finder.findRequiredView(source, R.id.transfer, "field 'transfer' and method 'transfer'");
    target.transfer = finder.castView(view, R.id.transfer, "field 'transfer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.transfer();
      }
    });
    target.userInfos = finder.castView(finder.findRequiredView(source, R.id.userInfos, "field 'userInfos'"), R.id.userInfos, "field 'userInfos'");
    target.userAvatar = finder.castView(finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatar'"), R.id.userAvatar, "field 'userAvatar'");
    // Resources come from the context of the source view, so colors and strings follow that
    // context's configuration.
    Resources res = finder.getContext(source).getResources();
    target.white = res.getColor(R.color.white);
    target.color_daltetia_yellow = res.getColor(R.color.color_daltetia_yellow);
    target.color_daltetia_pink = res.getColor(R.color.color_daltetia_pink);
    target.color_daltetia_purple = res.getColor(R.color.color_daltetia_purple);
    target.color_daltetia_orange = res.getColor(R.color.color_daltetia_orange);
    target.color_daltetia_yellow_dark = res.getColor(R.color.color_daltetia_yellow_dark);
    target.color_daltetia_pink_dark = res.getColor(R.color.color_daltetia_pink_dark);
    target.color_daltetia_purple_dark = res.getColor(R.color.color_daltetia_purple_dark);
    target.color_daltetia_orange_dark = res.getColor(R.color.color_daltetia_orange_dark);
    // These strings are String.format templates that refreshProfile and confirmUnshare fill in
    // later.
    target.ownerShareInfos = res.getString(R.string.label_shareDetail_sharedWith_android);
    target.friendShareInfos = res.getString(R.string.label_shareDetail_sharedBy_android);
    target.error_email_invalid = res.getString(R.string.error_message_email_wrongFormat);
    target.dialog_message_unshareFriendRequest = res.getString(R.string.dialog_message_unshare_confirm);
  }

  /**
   * Only view references are cleared, so a stopped activity holds no views through these fields.
   */
  @Override public void unbind(T target) {
    target.left_icon = null;
    target.right_icon = null;
    target.middleIcon = null;
    target.middleText = null;
    target.tb = null;
    target.unshare = null;
    target.transfer = null;
    target.userInfos = null;
    target.userAvatar = null;
  }
}
