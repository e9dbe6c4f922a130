/*
 * Attaches AboutAndHelpActivity's toolbar views and its eight tap handlers to the inflated layout,
 * and copies four URL strings from resources into the activity. Every lookup is required, so bind
 * must run after the layout is set. unbind nulls only the four view fields and leaves the URL
 * strings in place.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class AboutAndHelpActivity$$ViewBinder<T extends AboutAndHelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each clickable view; only the listener is kept, and the view itself is not stored
    // on the target.
    View view;
    target.tb = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'tb'"), R.id.toolbar, "field 'tb'");
    target.rightIcon = finder.castView(finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'"), R.id.right_icon, "field 'rightIcon'");
    target.middleIcon = finder.castView(finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'"), R.id.middle_icon, "field 'middleIcon'");
    target.middleText = finder.castView(finder.findRequiredView(source, R.id.middle_text, "field 'middleText'"), R.id.middle_text, "field 'middleText'");
    view = finder.findRequiredView(source, R.id.left_icon, "method 'onBackClick'");
    // The debouncing listener drops a click that arrives while a previous one is still pending, so
    // a quick double tap starts one activity, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBackClick();
      }
    });
    // Each id here must exist in the bound layout; a missing one makes bind fail with the quoted
    // description.
    view = finder.findRequiredView(source, R.id.facebookLike, "method 'onFacebookLike'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onFacebookLike();
      }
    });
    view = finder.findRequiredView(source, R.id.rateApp, "method 'rateApp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.rateApp();
      }
    });
    view = finder.findRequiredView(source, R.id.tutorial, "method 'onTutorialClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onTutorialClick();
      }
    });
    view = finder.findRequiredView(source, R.id.about, "method 'onAboutClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onAboutClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.aboutDaltetia, "method 'onAboutDaltetiaClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onAboutDaltetiaClicked();
      }
    });
    // The handler name differs from the id: a tap on R.id.legal calls onPrivacyClicked.
    view = finder.findRequiredView(source, R.id.legal, "method 'onPrivacyClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onPrivacyClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.bugReport, "method 'onBugReportClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBugReportClicked();
      }
    });
    // Resources are fetched once from the source's context and reused for all four strings. They
    // resolve for the configuration current at bind time.
    Resources res = finder.getContext(source).getResources();
    target.urlRateApp = res.getString(R.string.url_rateApp_android);
    target.urlFacebook = res.getString(R.string.url_facebook);
    target.urlDaltetia = res.getString(R.string.url_daltetia);
    target.urlSupportMikimoto = res.getString(R.string.url_mikimoto);
  }

  @Override public void unbind(T target) {
    target.tb = null;
    target.rightIcon = null;
    target.middleIcon = null;
    target.middleText = null;
  }
}
