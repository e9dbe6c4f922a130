/*
 * Hands the main screen's pager a newly built fragment for each position it asks for; the pager
 * keeps fragments it has already created, and getCount limits the positions it may request to 0
 * through 2.
 */
package com.daltetia.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.daltetia.android.activities.MainActivity;
import com.daltetia.android.fragments.CommunityFragment;
import com.daltetia.android.fragments.DaltetiaListFragment;
import com.daltetia.android.fragments.MyAccountFragment;

/**
 * The three pages of MainActivity: 0 account, 1 daltetia list, 2 community.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm, MainActivity activity) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MyAccountFragment();
            case 2:
                return new CommunityFragment();
            // Position 1 reaches this default branch rather than a case of its own.
            default:
                return new DaltetiaListFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
