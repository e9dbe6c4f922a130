/*
 * Binds LegalActivity's toolbar, right and middle icons and middle text into fields. It also
 * attaches debounced click listeners on the left icon, privacy row and terms row, and each
 * listener calls the matching handler on the activity. The three clickable views are found only
 * for their listeners, so unbind nulls just the four field views.
 */
package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class LegalActivity$$ViewBinder<T extends LegalActivity> implements ButterKnife.ViewBinder<T> {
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
    // Debouncing drops a click that follows another too closely, so a fast double tap on back
    // finishes the activity once.
    view = finder.findRequiredView(source, R.id.left_icon, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View v
      ) {
        target.onBackClick();
      }
    });
    // The privacy and termsOfUSe ids must exist in the layout, spelled as here, or bind fails;
    // each click starts HtmlActivity through the target.
    view = finder.findRequiredView(source, R.id.privacy, "method 'onPrivacyClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View v
      ) {
        target.onPrivacyClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.termsOfUSe, "method 'onTermsOfUseClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View v
      ) {
        target.onTermsOfUseClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tb = null;
    target.rightIcon = null;
    target.middleIcon = null;
    target.middleText = null;
  }
}
