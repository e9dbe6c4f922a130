/*
 * Connects AboutActivity's annotated fields and click methods to its inflated layout. bind looks
 * up each view by id, casts it into the matching field, wires the back and license taps through
 * debounced listeners and loads the version format string. unbind clears only the view fields.
 */
package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.versionData = finder.castView(finder.findRequiredView(source, R.id.version_data, "field 'versionData'"), R.id.version_data, "field 'versionData'");
    target.tb = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'tb'"), R.id.toolbar, "field 'tb'");
    target.rightIcon = finder.castView(finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'"), R.id.right_icon, "field 'rightIcon'");
    target.middleIcon = finder.castView(finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'"), R.id.middle_icon, "field 'middleIcon'");
    target.middleText = finder.castView(finder.findRequiredView(source, R.id.middle_text, "field 'middleText'"), R.id.middle_text, "field 'middleText'");
    // Each findRequiredView fails with the quoted description if the id is absent, so a layout
    // without these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.left_icon, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.license, "method 'showLicenses'");
    // The debouncing listener ignores a second tap that arrives before the first has been handled,
    // so a quick double tap opens the licenses page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.showLicenses();
      }
    });
    // This string is not reset in unbind, so it keeps its value after the views are released.
    target.description_version_data = finder.getContext(source).getResources().getString(R.string.label_about_version_data);
  }

  @Override public void unbind(T target) {
    target.versionData = null;
    target.tb = null;
    target.rightIcon = null;
    target.middleIcon = null;
    target.middleText = null;
  }
}
