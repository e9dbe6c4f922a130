package com.daltetia.android.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Implementers must agree with callers on what the two int flags mean.
 */
public interface ItemActionListener {
	void onItemMove(int isItemMoved ,int isMoveUp,RecyclerView.ViewHolder holder);

}
