/*
 * Binds AddDaltetiaActivity's views, its continue and back taps, and a pixel offset read from
 * resources. Every view is required, so bind must run after the content view is set. The continue
 * button is looked up once and serves both as a field and as a click source.
 */
package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class AddDaltetiaActivity$$ViewBinder<T extends AddDaltetiaActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the continueBtn field and the onContinueClick listener, so the
    // description names both.
    view = finder.findRequiredView(source, R.id.buttonContinue, "field 'continueBtn' and method 'onContinueClick'");
    target.continueBtn = finder.castView(view, R.id.buttonContinue, "field 'continueBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onContinueClick();
      }
    });
    target.tb = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'tb'"), R.id.toolbar, "field 'tb'");
    target.rightIcon = finder.castView(finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'"), R.id.right_icon, "field 'rightIcon'");
    target.middleIcon = finder.castView(finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'"), R.id.middle_icon, "field 'middleIcon'");
    target.middleText = finder.castView(finder.findRequiredView(source, R.id.middle_text, "field 'middleText'"), R.id.middle_text, "field 'middleText'");
    // hand is the view the activity animates by slideOffset.
    target.hand = finder.castView(finder.findRequiredView(source, R.id.hand, "field 'hand'"), R.id.hand, "field 'hand'");
    // These three fields are package-private in the activity, which works because this class is in
    // the same package.
    target.titleAddDaltetia = finder.castView(finder.findRequiredView(source, R.id.titleAddDaltetia, "field 'titleAddDaltetia'"), R.id.titleAddDaltetia, "field 'titleAddDaltetia'");
    target.trouseLacoste = finder.castView(finder.findRequiredView(source, R.id.trouseLacoste, "field 'trouseLacoste'"), R.id.trouseLacoste, "field 'trouseLacoste'");
    target.cercularImage = finder.castView(finder.findRequiredView(source, R.id.cercularImage, "field 'cercularImage'"), R.id.cercularImage, "field 'cercularImage'");
    // The back control gets only a listener and is not stored on the target.
    view = finder.findRequiredView(source, R.id.left_icon, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.onBackClick();
      }
    });
    // getDimension returns pixels as a float for the current density. For example, a 48dp value on
    // a density-2.0 screen gives 96.0.
    target.slideOffset = finder.getContext(source).getResources().getDimension(R.dimen.translation_y);
  }

  /**
   * Only view fields are cleared. slideOffset and isLacoste keep their values after unbind.
   */
  @Override public void unbind(T target) {
    target.continueBtn = null;
    target.tb = null;
    target.rightIcon = null;
    target.middleIcon = null;
    target.middleText = null;
    target.hand = null;
    target.titleAddDaltetia = null;
    target.trouseLacoste = null;
    target.cercularImage = null;
  }
}
