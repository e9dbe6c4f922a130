/*
 * bind does one required lookup per id in a fixed order and stores each cast view on the target.
 * The left-icon view also gets its click listener before the next lookup reuses the local view
 * variable. unbind clears every field that bind set.
 */
package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

/**
 * Binds the toolbar, back button, community icon and list into ListDaltetiaChoiceActivity. A
 * missing id makes bind throw.
 */
public class ListDaltetiaChoiceActivity$$ViewBinder<T extends ListDaltetiaChoiceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.left_icon, "field 'leftIcon' and method 'onBackClick'");
    target.leftIcon = finder.castView(view, R.id.left_icon, "field 'leftIcon'");
    // The listener captures target rather than the view, so onBackClick runs on the bound
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View v
      ) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.community_icon, "field 'communityIcon'");
    target.communityIcon = finder.castView(view, R.id.community_icon, "field 'communityIcon'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.listChoiceDaltetia, "field 'listChoiceDaltetia'");
    target.listChoiceDaltetia = finder.castView(view, R.id.listChoiceDaltetia, "field 'listChoiceDaltetia'");
  }

  @Override public void unbind(T target) {
    target.leftIcon = null;
    target.communityIcon = null;
    target.toolbar = null;
    target.listChoiceDaltetia = null;
  }
}
