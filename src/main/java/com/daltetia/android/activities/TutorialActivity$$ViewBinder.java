/*
 * Binds TutorialActivity's pager, dot container and start button by id, and sends clicks on the
 * start button to skip; unbind clears those three fields. Each lookup is required, so a layout
 * missing any of these ids makes bind throw.
 */
package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class TutorialActivity$$ViewBinder<T extends TutorialActivity>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
    final View pagerView = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(pagerView, R.id.pager, "field 'pager'");
    final View circlesView = finder.findRequiredView(source, R.id.circles, "field 'circles'");
    target.circles = finder.castView(circlesView, R.id.circles, "field 'circles'");
    final View startView = finder.findRequiredView(source, R.id.start, "field 'start' and method 'skip'");
    target.start = finder.castView(startView, R.id.start, "field 'start'");
    // The debouncing listener drops rapid repeat taps, so skip runs once per burst.
    startView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(final View view) {
            target.skip();
        }
    });
  }
  
  @Override
  public void unbind(final T target) {
    target.pager = null;
    target.circles = null;
    target.start = null;
  }
}
