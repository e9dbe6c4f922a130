/*
 * Binds the notification screen's description, title, icon and toolbar views into
 * FullScreenNotificationActivity and nulls them again on unbind. Every lookup is required, so a
 * layout lacking any of these ids makes bind fail, and no listeners are attached.
 */
package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.daltetia.android.R;

public class FullScreenNotificationActivity$$ViewBinder<T extends FullScreenNotificationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notif_description, "field 'notif_description'");
    target.notif_description = finder.castView(view, R.id.notif_description, "field 'notif_description'");
    view = finder.findRequiredView(source, R.id.notif_title, "field 'notif_title'");
    target.notif_title = finder.castView(view, R.id.notif_title, "field 'notif_title'");
    view = finder.findRequiredView(source, R.id.notif_icon, "field 'notif_icon'");
    target.notif_icon = finder.castView(view, R.id.notif_icon, "field 'notif_icon'");
    // The toolbar id is stored in the field named tb, so the id and the field name differ here.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
    target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
  }

  @Override public void unbind(T target) {
    target.notif_description = null;
    target.notif_title = null;
    target.notif_icon = null;
    target.tb = null;
  }
}
