/*
 * Connects EditUserActivity's view fields, listeners and colors to the views found through the
 * ButterKnife Finder. bind looks up each required view by id and casts it into the matching public
 * field on the target. It then attaches text-change, focus and debounced click listeners that call
 * back into the activity's handler methods, and finally reads two colors from resources. bind must
 * run after the layout holding these ids is in place, because every lookup is required. unbind
 * clears only the view fields.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class EditUserActivity$$ViewBinder<T extends EditUserActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every lookup. Each description string names the field and
   * methods tied to that id, so a missing required view can be reported by name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatar'");
    target.userAvatar = finder.castView(view, R.id.userAvatar, "field 'userAvatar'");
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = finder.castView(view, R.id.userName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.userPhoneNumber, "field 'userPhoneNumber'");
    target.userPhoneNumber = finder.castView(view, R.id.userPhoneNumber, "field 'userPhoneNumber'");
    view = finder.findRequiredView(source, R.id.userEmail, "field 'userEmail'");
    target.userEmail = finder.castView(view, R.id.userEmail, "field 'userEmail'");
    view = finder.findRequiredView(source, R.id.lastname, "field 'lastName' and method 'lastNameChanged'");
    target.lastName = finder.castView(view, R.id.lastname, "field 'lastName'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
          CharSequence text,
          int start,
          int before,
          int count
      ) {
        target.lastNameChanged();
      }

      @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable editable) {
      }
    });
    view = finder.findRequiredView(source, R.id.firstname, "field 'firstName' and method 'firstNameChanged'");
    target.firstName = finder.castView(view, R.id.firstname, "field 'firstName'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
          CharSequence text,
          int start,
          int before,
          int count
      ) {
        target.firstNameChanged();
      }

      @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable editable) {
      }
    });
    view = finder.findRequiredView(source, R.id.phoneNumber, "field 'phoneNumber', method 'onPhoneNumberFocus', and method 'phoneNumberChanged'");
    target.phoneNumber = finder.castView(view, R.id.phoneNumber, "field 'phoneNumber'");
    // The phone field gets both a focus listener and a text watcher. hasFocus is passed through so
    // the activity can set a hint on gaining focus and validate on losing it.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        target.onPhoneNumberFocus(hasFocus);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(
          CharSequence text,
          int start,
          int before,
          int count
      ) {
        target.phoneNumberChanged();
      }

      @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable editable) {
      }
    });
    view = finder.findRequiredView(source, R.id.editUserInfosLayout, "field 'editUserInfosLayout'");
    target.editUserInfosLayout = finder.castView(view, R.id.editUserInfosLayout, "field 'editUserInfosLayout'");
    view = finder.findRequiredView(source, R.id.seeUserInfosLayout, "field 'seeUserInfosLayout'");
    target.seeUserInfosLayout = finder.castView(view, R.id.seeUserInfosLayout, "field 'seeUserInfosLayout'");
    view = finder.findRequiredView(source, R.id.phoneNumberLayout, "field 'phoneNumberLayout'");
    target.phoneNumberLayout = finder.castView(view, R.id.phoneNumberLayout, "field 'phoneNumberLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
    target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
    view = finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'");
    target.rightIcon = finder.castView(view, R.id.right_icon, "field 'rightIcon'");
    view = finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'");
    target.middleIcon = finder.castView(view, R.id.middle_icon, "field 'middleIcon'");
    view = finder.findRequiredView(source, R.id.middle_text, "field 'middleText'");
    target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
    view = finder.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'saveUserInfos'");
    target.confirm = finder.castView(view, R.id.confirm, "field 'confirm'");
    // DebouncingOnClickListener drops repeated clicks that arrive before its posted reset runs, so
    // a quick double tap on confirm calls saveUserInfos once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.saveUserInfos();
      }
    });
    // left_icon and the other ids below have only a click handler and no field, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.left_icon, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.editUserAvatar, "method 'editUserAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.editUserAvatar();
      }
    });
    view = finder.findRequiredView(source, R.id.editUserInfos, "method 'editUserInfos'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.editUserInfos();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel, "method 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.cancel();
      }
    });
    // Colors are resolved once, from the context of the bound source. They are stored as plain
    // ints that enableButton and disableButton later apply as text colors.
    Resources res = finder.getContext(source).getResources();
    target.gray = res.getColor(R.color.gray);
    target.accent = res.getColor(R.color.accent);
  }

  /**
   * Only reference fields are nulled. gray and accent keep their int values, and the listeners set
   * in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.userAvatar = null;
    target.userName = null;
    target.userPhoneNumber = null;
    target.userEmail = null;
    target.lastName = null;
    target.firstName = null;
    target.phoneNumber = null;
    target.editUserInfosLayout = null;
    target.seeUserInfosLayout = null;
    target.phoneNumberLayout = null;
    target.tb = null;
    target.rightIcon = null;
    target.middleIcon = null;
    target.middleText = null;
    target.confirm = null;
  }
}
