/*
 * Binds the views and resources of a BondingActivity into its fields. Each id is looked up as a
 * required view and cast to the field's type. The retry button also gets a debounced click handler
 * that calls the activity's retryActivation. The accent color and the fail drawable are read from
 * the source's resources. unbind clears only the five view fields.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class BondingActivity$$ViewBinder<T extends com.daltetia.android.activities.BondingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if the layout lacks the id, and the quoted text names the field in that
   * error, so every id below must exist in the content view set before binding.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activationLayout, "field 'activationLayout'");
    target.activationLayout = finder.castView(view, R.id.activationLayout, "field 'activationLayout'");
    view = finder.findRequiredView(source, R.id.bondingLayout, "field 'bondingLayout'");
    target.bondingLayout = finder.castView(view, R.id.bondingLayout, "field 'bondingLayout'");
    view = finder.findRequiredView(source, R.id.retryActivation, "field 'retryActivation' and method 'retryActivation'");
    target.retryActivation = finder.castView(view, R.id.retryActivation, "field 'retryActivation'");
    // The same retry view serves as both a field and a click source. Quick repeated taps are
    // collapsed by the debouncing listener, so a fast double tap does not restart the flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.retryActivation();
      }
    });
    view = finder.findRequiredView(source, R.id.bounding_state, "field 'bounding_state'");
    target.bounding_state = finder.castView(view, R.id.bounding_state, "field 'bounding_state'");
    view = finder.findRequiredView(source, R.id.daltetia_bonding_state, "field 'daltetiaBondingState'");
    target.daltetiaBondingState = finder.castView(view, R.id.daltetia_bonding_state, "field 'daltetiaBondingState'");
    Resources res = finder.getContext(source).getResources();
    target.orangeColor = res.getColor(R.color.accent);
    target.failImage = res.getDrawable(R.drawable.add_daltetia_fail);
  }

  /**
   * orangeColor and failImage are plain values, not views, so they are left as they are.
   */
  @Override public void unbind(T target) {
    target.activationLayout = null;
    target.bondingLayout = null;
    target.retryActivation = null;
    target.bounding_state = null;
    target.daltetiaBondingState = null;
  }
}
