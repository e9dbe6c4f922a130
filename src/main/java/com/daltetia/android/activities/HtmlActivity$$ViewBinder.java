/*
 * Binds HtmlActivity's toolbar, icons, header text and web view, and routes clicks on the left
 * icon to onBackClick. It also copies three title strings from the source's resources. bind
 * resolves all views before reading resources, and unbind nulls only the five view fields, so the
 * titles stay set.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class HtmlActivity$$ViewBinder<T extends HtmlActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
    target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
    view = finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'");
    target.rightIcon = finder.castView(view, R.id.right_icon, "field 'rightIcon'");
    view = finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'");
    target.middleIcon = finder.castView(view, R.id.middle_icon, "field 'middleIcon'");
    view = finder.findRequiredView(source, R.id.middle_text, "field 'middleText'");
    target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
    view = finder.findRequiredView(source, R.id.html_txt, "field 'html_txt'");
    target.html_txt = finder.castView(view, R.id.html_txt, "field 'html_txt'");
    // The left icon is looked up only to attach the click listener; it has no field on the target.
    view = finder.findRequiredView(source, R.id.left_icon, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View v
      ) {
        target.onBackClick();
      }
    });
    // The three titles are read once here, during ButterKnife.bind in onCreate, so the code that
    // follows in onCreate can choose among them without touching resources.
    Resources res = finder.getContext(source).getResources();
    target.title_privacy = res.getString(R.string.label_legal_privacyPolicy);
    target.title_termsOfUse = res.getString(R.string.label_legal_termsOfUse);
    target.title_licenses = res.getString(R.string.label_about_license_android);
  }

  @Override public void unbind(T target) {
    target.tb = null;
    target.rightIcon = null;
    target.middleIcon = null;
    target.middleText = null;
    target.html_txt = null;
  }
}
