/*
 * Inflates whichever layout resource id newInstance stored under "layoutid" in the fragment
 * arguments, which the platform keeps when the fragment is recreated.
 */
package com.daltetia.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutIdFragment extends Fragment {

	public static LayoutIdFragment newInstance(int layoutId){
		final LayoutIdFragment instance = new LayoutIdFragment();
		Bundle args = new Bundle();
		args.putInt("layoutid", layoutId);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// getArguments is null unless arguments were set, as newInstance does.
		return inflater.inflate(getArguments().getInt("layoutid", -1), container, false);
	}
}
