/*
 * Fills CommunityAdapter's resource fields from the Resources of the context that the finder
 * returns for the source: white, the four color_daltetia_* colours, and the foundedBy and me
 * strings. Unbind releases nothing.
 */
package com.daltetia.android.adapters;

import android.content.res.Resources;

import butterknife.ButterKnife;

import com.daltetia.android.R;

public class CommunityAdapter$$ViewBinder<T extends CommunityAdapter> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        Resources res = finder.getContext(source).getResources();
        //COLORS
        target.white = res.getColor(R.color.white);
        target.color_daltetia_yellow = res.getColor(R.color.color_daltetia_yellow);
        target.color_daltetia_pink = res.getColor(R.color.color_daltetia_pink);
        target.color_daltetia_purple = res.getColor(R.color.color_daltetia_purple);
        target.color_daltetia_orange = res.getColor(R.color.color_daltetia_orange);
        //STRINGS
        target.foundedBy = res.getString(R.string.label_discussions_foundBy);
        target.me = res.getString(R.string.generic_me);

    }

    @Override public void unbind(T target) {
    }
}
