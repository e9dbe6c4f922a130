/*
 * Connects MyAccountFragment's fields and click handlers to the account layout's views, then loads
 * the support and shop URLs from string resources. Three views are both fields and click targets,
 * and six others have listeners only. Each listener forwards to a same-named fragment method.
 */
package com.daltetia.android.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.daltetia.android.R;

// Generated code from Butter Knife. Do not modify!
public class MyAccountFragment$$ViewBinder<T extends MyAccountFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * All lookups are required, including the click-only ids editUserAvatar, buy_daltetia, help,
   * about, settings and disconnect. A layout lacking any of them fails at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // userAvatar both fills a field and receives clicks, so one lookup serves both the cast and
    // the listener.
    view = finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatar' and method 'userAvatarClick'");
    target.userAvatar = finder.castView(view, R.id.userAvatar, "field 'userAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.userAvatarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = finder.castView(view, R.id.userName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.userEmail, "field 'userEmail'");
    target.userEmail = finder.castView(view, R.id.userEmail, "field 'userEmail'");
    // The wistikeys layout is bound the same way: a field plus the openBrowser listener.
    view = finder.findRequiredView(source, R.id.wistikeys, "field 'wistikeysLayout' and method 'openBrowser'");
    target.wistikeysLayout = finder.castView(view, R.id.wistikeys, "field 'wistikeysLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openBrowser();
      }
    });
    view = finder.findRequiredView(source, R.id.wistikeys_separator, "field 'wistikeys_separator'");
    // The field is a plain View, so it is assigned without castView.
    target.wistikeys_separator = view;
    // The avatar itself (above) and this button both lead to EditUserActivity, through different
    // fragment methods.
    view = finder.findRequiredView(source, R.id.editUserAvatar, "method 'editUserAvatarClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editUserAvatarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.buy_daltetia, "method 'buyDaltetia'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.buyDaltetia();
      }
    });
    view = finder.findRequiredView(source, R.id.help, "method 'help'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.help();
      }
    });
    view = finder.findRequiredView(source, R.id.about, "method 'onAboutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAboutClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings, "method 'onSettingsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSettingsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.disconnect, "method 'logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logout();
      }
    });
    // The URLs are read from the context of source, so they follow the current locale's string
    // resources.
    Resources res = finder.getContext(source).getResources();
    target.urlSupport = res.getString(R.string.url_support);
    target.urlDaltetia = res.getString(R.string.url_daltetia);
  }

  /**
   * Only view fields are cleared; urlSupport and urlDaltetia keep their values. Touching a view
   * after unbind meets null.
   */
  @Override public void unbind(T target) {
    target.userAvatar = null;
    target.userName = null;
    target.userEmail = null;
    target.wistikeysLayout = null;
    target.wistikeys_separator = null;
  }
}
