/*
 * Connects ReturnBackADaltetiaActivity to its layout. bind looks up each required view in source
 * and casts it into the target's public fields. It then attaches click listeners that call the
 * target's handlers and reads slideOffset from resources. ButterKnife.bind in onCreate runs it
 * right after setContentView, so every id below must already be inflated. unbind undoes only the
 * field assignments.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

/**
 * Binds views and click handlers by id for ReturnBackADaltetiaActivity. Every id must exist in the
 * layout or findRequiredView fails, and the quoted names appear in that failure message.
 */
public class ReturnBackADaltetiaActivity$$ViewBinder<T extends com.daltetia.android.activities.ReturnBackADaltetiaActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two calls. findRequiredView locates the view, and castView converts it to
    // the field's declared type, such as Toolbar, ImageView or TextView.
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
    view = finder.findRequiredView(source, R.id.left_icon, "method 'onBackClick'");
    // DebouncingOnClickListener filters rapid repeat clicks, so a double tap on back reaches
    // onBackClick once. The handlers take no arguments, so clickedView goes unused.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.buttonContinue, "method 'onContinueClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onContinueClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.infos, "method 'onInfosClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onInfosClicked();
      }
    });
    // getDimension returns pixels for the screen density; for example, 10dp on a density 3.0
    // screen gives 30.0f.
    Resources res = finder.getContext(source).getResources();
    target.slideOffset = res.getDimension(R.dimen.translation_y);
  }

  /**
   * Only the view fields are cleared. slideOffset and the click listeners stay.
   */
  @Override public void unbind(T target) {
    target.tb = null;
    target.rightIcon = null;
    target.middleIcon = null;
    target.middleText = null;
    target.icon_voila = null;
  }
}
