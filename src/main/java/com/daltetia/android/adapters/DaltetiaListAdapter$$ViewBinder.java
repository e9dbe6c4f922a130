/*
 * Sets DaltetiaListAdapter's noLocationFound text from the source context's Resources; the adapter
 * shows it when a device has no address. Unbind does nothing.
 */
package com.daltetia.android.adapters;

import android.content.res.Resources;

import butterknife.ButterKnife;

import com.daltetia.android.R;

public class DaltetiaListAdapter$$ViewBinder<T extends DaltetiaListAdapter> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        Resources res = finder.getContext(source).getResources();
        //Strings
        target.noLocationFound = res.getString(R.string.label_location_notFound);
    }

    @Override public void unbind(T target) {
    }
}
