/*
 * Binds a DaltetiaListFragment's view fields and click handlers to the views under source, and
 * clears the view fields again on unbind. bind looks up each view by resource id through the
 * Finder, casts it to the field's type and stores it. It attaches debounced click listeners that
 * call the fragment's handlers, then reads one dimension and one string from resources. bind must
 * run before the fragment reads any bound field, and after unbind those view fields are null until
 * the next bind.
 */
package com.daltetia.android.fragments;

import android.content.res.Resources;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.ads.AdView;
import com.daltetia.android.R;

/**
 * The bound T extends DaltetiaListFragment, so the binder also works for subclasses. It writes the
 * package-private fields directly, which only works because it lives in the same package.
 */
public class DaltetiaListFragment$$ViewBinder<T extends DaltetiaListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error that carries the description string if the id is absent
   * from source, so every id below must exist in the inflated layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.noDaltetiaLayout, "field 'noDaltetiaLayout'");
    target.noDaltetiaLayout = finder.castView(view, R.id.noDaltetiaLayout, "field 'noDaltetiaLayout'");
    view = finder.findRequiredView(source, R.id.oneOrTwoDaltetiaLayut, "field 'oneOrTwoDaltetiaLayut'");
    target.oneOrTwoDaltetiaLayut = finder.castView(view, R.id.oneOrTwoDaltetiaLayut, "field 'oneOrTwoDaltetiaLayut'");
    // One lookup feeds both the field and the listener. The listener goes on this view because the
    // local is only reassigned later, so each setOnClickListener must stay right after its own
    // lookup.
    view = finder.findRequiredView(source, R.id.fab, "field 'fab' and method 'addDaltetia'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    // The debouncing listener drops repeated taps that arrive before its reset runs, so a double
    // tap does not start addDaltetia twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.addDaltetia();
      }
    });
    view = finder.findRequiredView(source, R.id.swipeToRefresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeToRefresh, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listDaltetia, "field 'listDaltetia'");
    target.listDaltetia = finder.castView(view, R.id.listDaltetia, "field 'listDaltetia'");
    view = finder.findRequiredView(source, R.id.use_suggestion0, "field 'use_suggestion0' and method 'openBrowser'");
    target.use_suggestion0 = finder.castView(view, R.id.use_suggestion0, "field 'use_suggestion0'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.openBrowser();
      }
    });
    view = finder.findRequiredView(source, R.id.separator_suggestion0, "field 'separator_suggestion0'");
    // The separator field is declared as a plain View, so it needs no cast.
    target.separator_suggestion0 = view;
    view = finder.findRequiredView(source, R.id.use_suggestion1, "field 'use_suggestion1' and method 'onUseSuggestion1Clicked'");
    target.use_suggestion1 = finder.castView(view, R.id.use_suggestion1, "field 'use_suggestion1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onUseSuggestion1Clicked();
      }
    });
    view = finder.findRequiredView(source, R.id.separator_suggestion1, "field 'separator_suggestion1'");
    target.separator_suggestion1 = view;
    view = finder.findRequiredView(source, R.id.adView, "field 'mAdView'");
    target.mAdView = finder.castView(view, R.id.adView, "field 'mAdView'");
    // This view and the next two get only a click listener and no field, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.buy_daltetia_main, "method 'buyDaltetia'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.buyDaltetia();
      }
    });
    view = finder.findRequiredView(source, R.id.addDaltetia, "method 'addFirstDaltetia'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.addFirstDaltetia();
      }
    });
    view = finder.findRequiredView(source, R.id.use_suggestion2, "method 'onUseSuggestion2Clicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onUseSuggestion2Clicked();
      }
    });
    // Resources come from the context of source, the same object the views were looked up in.
    final Resources res = finder.getContext(source).getResources();
    // getDimensionPixelSize converts to whole pixels, so a 16dp value at density 2.0 gives 32.
    target.cellDimen = res.getDimensionPixelSize(R.dimen.list_bottom_padding);
    target.urlDaltetia = res.getString(R.string.url_daltetia);
  }

  /**
   * Only view fields are cleared. cellDimen and urlDaltetia keep their values after unbinding.
   */
  @Override public void unbind(T target) {
    // The references are nulled in the same order bind assigned them.
    target.noDaltetiaLayout = null;
    target.oneOrTwoDaltetiaLayut = null;
    target.fab = null;
    target.swipeRefreshLayout = null;
    target.listDaltetia = null;
    target.use_suggestion0 = null;
    target.separator_suggestion0 = null;
    target.use_suggestion1 = null;
    target.separator_suggestion1 = null;
    target.mAdView = null;
  }
}
