/*
 * Wires the picto picker's views to its activity. bind looks up nine picto buttons in the given
 * source, keeps only the Lacoste button in a field of the activity, and gives every button a
 * debounced click listener that calls the matching choose method. unbind clears that one field,
 * and the listeners stay on the views. findRequiredView throws when an id is missing from the
 * layout, and its description string names what needed the view.
 */
package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class ChoosePictoActivity$$ViewBinder<T extends ChoosePictoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so a missing pictoLacoste view reports
    // both uses.
    view = finder.findRequiredView(source, R.id.pictoLacoste, "field 'pictoLacoste' and method 'chooseLacoste'");
    // castView checks the found view against the field's declared ImageButton type before storing
    // it.
    target.pictoLacoste = finder.castView(view, R.id.pictoLacoste, "field 'pictoLacoste'");
    // The debouncing listener drops a click that arrives before an earlier one has been handled,
    // so a double tap cannot call chooseLacoste twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseLacoste();
      }
    });
    // This view and the seven after it are only looked up to attach listeners, so the activity
    // keeps no field for them.
    view = finder.findRequiredView(source, R.id.pictoKey, "method 'chooseKey'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseKey();
      }
    });
    view = finder.findRequiredView(source, R.id.pictoPet, "method 'choosePet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.choosePet();
      }
    });
    view = finder.findRequiredView(source, R.id.pictoWallet, "method 'chooseWallet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseWallet();
      }
    });
    view = finder.findRequiredView(source, R.id.pictoSuitcase, "method 'chooseSuitcase'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseSuitcase();
      }
    });
    view = finder.findRequiredView(source, R.id.pictoCar, "method 'chooseCar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseCar();
      }
    });
    view = finder.findRequiredView(source, R.id.pictoBag, "method 'chooseBag'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseBag();
      }
    });
    view = finder.findRequiredView(source, R.id.pictoBike, "method 'chooseBike'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseBike();
      }
    });
    view = finder.findRequiredView(source, R.id.pictoLaptop, "method 'chooseLaptop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseLaptop();
      }
    });
  }

  /**
   * Only pictoLacoste is nulled, because it is the only field bind assigned.
   */
  @Override public void unbind(T target) {
    target.pictoLacoste = null;
  }
}
