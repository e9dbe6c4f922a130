/*
 * Connects a ScanActivity to its layout. bind finds each required view by resource id under
 * source, casts it to its field's type and stores it, hooks the back icon's click to onBackClick,
 * and then reads slideOffset from a dimension resource. unbind clears the view fields again. The
 * quoted descriptions name the field or method in the error raised when an id is missing.
 */
package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class ScanActivity$$ViewBinder<T extends com.daltetia.android.activities.ScanActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The local view is reused for every lookup; each one holds a view only until castView has
    // stored it in its field.
    view = finder.findRequiredView(source, R.id.ScanProgress, "field 'scanProgress'");
    target.scanProgress = finder.castView(view, R.id.ScanProgress, "field 'scanProgress'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
    target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
    view = finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'");
    target.rightIcon = finder.castView(view, R.id.right_icon, "field 'rightIcon'");
    view = finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'");
    target.middleIcon = finder.castView(view, R.id.middle_icon, "field 'middleIcon'");
    view = finder.findRequiredView(source, R.id.middle_text, "field 'middleText'");
    target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
    view = finder.findRequiredView(source, R.id.icon_voila, "field 'icon_voila'");
    target.icon_voila = finder.castView(view, R.id.icon_voila, "field 'icon_voila'");
    view = finder.findRequiredView(source, R.id.titleAddDaltetia, "field 'titleAddDaltetia'");
    target.titleAddDaltetia = finder.castView(view, R.id.titleAddDaltetia, "field 'titleAddDaltetia'");
    view = finder.findRequiredView(source, R.id.trouseLacoste, "field 'trouseLacoste'");
    target.trouseLacoste = finder.castView(view, R.id.trouseLacoste, "field 'trouseLacoste'");
    view = finder.findRequiredView(source, R.id.cercularImage, "field 'cercularImage'");
    target.cercularImage = finder.castView(view, R.id.cercularImage, "field 'cercularImage'");
    // left_icon is looked up only to attach a listener, so it has no field and unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.left_icon, "method 'onBackClick'");
    // The debouncing listener drops a repeat click that arrives before the first one has been
    // handled, so one tap runs onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // slideOffset is read in pixels from the translation_y dimension, even though the slide it
    // drives is horizontal.
    target.slideOffset = finder.getContext(source).getResources().getDimension(R.dimen.translation_y);
  }

  /**
   * Only view fields are cleared. slideOffset keeps its value.
   */
  @Override public void unbind(final T target) {
    // After unbind the activity must no longer use these fields; onPause, for example,
    // dereferences scanProgress.
    target.scanProgress = null;
    target.tb = null;
    target.rightIcon = null;
    target.middleIcon = null;
    target.middleText = null;
    target.icon_voila = null;
    target.titleAddDaltetia = null;
    target.trouseLacoste = null;
    target.cercularImage = null;
  }
}
