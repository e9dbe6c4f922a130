/*
 * Only the constructor differs from LinearLayoutManager.
 */
package com.daltetia.android.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager that measures its children, so a RecyclerView set to wrap_content takes
 * the height of its rows.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Auto-measure makes the RecyclerView have the manager lay out rows while measuring, so
        // wrap_content sees their height.
        setAutoMeasureEnabled(true);
    }
}
