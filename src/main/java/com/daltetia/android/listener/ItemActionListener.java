package com.daltetia.android.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Told which view of a list row was tapped: the row's adapter position and the view's id.
 */
public interface ItemActionListener {
	void onItemAction(int position, int viewId, RecyclerView.ViewHolder holder);

}
