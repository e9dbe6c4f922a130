package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

/**
 * Binds the TutorialActivity views. The start button doubles as a field and the skip trigger, and
 * findRequiredView throws if any view is missing from the layout.
 */
public class TutorialActivity$$ViewBinder<T extends TutorialActivity>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, final T t, final Object o) {
    final View pagerView = finder.findRequiredView(o, R.id.pager, "field 'pager'");
    t.pager = finder.castView(pagerView, R.id.pager, "field 'pager'");
    final View circlesView = finder.findRequiredView(o, R.id.circles, "field 'circles'");
    t.circles = finder.castView(circlesView, R.id.circles, "field 'circles'");
    final View startView = finder.findRequiredView(o, R.id.start, "field 'start' and method 'skip'");
    t.start = finder.castView(startView, R.id.start, "field 'start'");
    startView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            t.skip();
        }
    });
  }
  
  @Override
  public void unbind(final T t) {
    t.pager = null;
    t.circles = null;
    t.start = null;
  }
}
