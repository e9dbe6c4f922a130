/*
 * Gives the pager the fourth tutorial page, built from its layout with no state or logic of its
 * own.
 */
package com.daltetia.android.fragments.Tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetia.android.R;

/**
 * Page 3 of the tutorial pager.
 */
public class TutorialStep3Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With false, the inflater only borrows the container's layout parameters.
        return inflater.inflate(R.layout.fragment_tutorial_step3, container, false);
    }
}
