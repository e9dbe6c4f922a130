/*
 * Connects MainActivity's toolbar, pager and four toolbar icons from the inflated layout. bind
 * looks up each required view, stores it in the matching public field and routes the icon clicks
 * to the activity's page-switching methods. unbind clears all six fields.
 */
package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {


    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup fails with its description when the id is missing from activity_main.
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.pager = finder.castView(finder.findRequiredView(source, R.id.pager, "field 'pager'"), R.id.pager, "field 'pager'");
        // click methods
        View view = finder.findRequiredView(source, R.id.account_icon, "field 'accountIcon' and method 'showAccountFrag'");
        target.accountIcon = finder.castView(view, R.id.account_icon, "field 'accountIcon'");
        // Clicks go through DebouncingOnClickListener, which ignores taps that arrive before it
        // re-enables itself.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.showAccountFrag();
            }
        });
        view = finder.findRequiredView(source, R.id.daltetia_icon, "field 'daltetiaIcon' and method 'showDaltetiaListFrag'");
        target.daltetiaIcon = finder.castView(view, R.id.daltetia_icon, "field 'daltetiaIcon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.showDaltetiaListFrag();
            }
        });
        // Both daltetia icons lead to page 1. The page transformer crossfades them while swiping.
        view = finder.findRequiredView(source, R.id.daltetia_icon_i, "field 'daltetiaIconI' and method 'showDaltetiaListFragI'");
        target.daltetiaIconI = finder.castView(view, R.id.daltetia_icon_i, "field 'daltetiaIconI'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.showDaltetiaListFragI();
            }
        });
        // The community icon leads to page 2, and the account icon above leads to page 0.
        view = finder.findRequiredView(source, R.id.community_icon, "field 'community_icon' and method 'showCommunityFrag'");
        target.community_icon = finder.castView(view, R.id.community_icon, "field 'community_icon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.showCommunityFrag();
            }
        });
    }

    /**
     * Nulls every view field so that the activity no longer holds the views after unbinding.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.pager = null;
        target.accountIcon = null;
        target.daltetiaIcon = null;
        target.daltetiaIconI = null;
        target.community_icon = null;
    }
}
