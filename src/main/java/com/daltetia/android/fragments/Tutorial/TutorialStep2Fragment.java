/*
 * Inflates the third tutorial page's layout and returns it unchanged, so all its content lives in
 * the resource.
 */
package com.daltetia.android.fragments.Tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetia.android.R;

/**
 * Page 2 of the tutorial pager.
 */
public class TutorialStep2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The framework adds this view to the container, so it is not attached here.
        return inflater.inflate(R.layout.fragment_tutorial_step2, container, false);
    }
}
