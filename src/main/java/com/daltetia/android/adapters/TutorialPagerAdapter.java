/*
 * Supplies the seven pages of the tutorial pager: six step fragments, then a page built from a
 * transparent layout. FragmentStatePagerAdapter calls getItem whenever it needs a page, which
 * includes building one again after it was destroyed.
 */
package com.daltetia.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.daltetia.android.R;
import com.daltetia.android.fragments.LayoutIdFragment;
import com.daltetia.android.fragments.Tutorial.TutorialStep0Fragment;
import com.daltetia.android.fragments.Tutorial.TutorialStep1Fragment;
import com.daltetia.android.fragments.Tutorial.TutorialStep2Fragment;
import com.daltetia.android.fragments.Tutorial.TutorialStep3Fragment;
import com.daltetia.android.fragments.Tutorial.TutorialStep4Fragment;
import com.daltetia.android.fragments.Tutorial.TutorialStep5Fragment;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Step 0 is the default, so index 0 and any index outside 1 to 6 both give the first step.
        Fragment fragment = new TutorialStep0Fragment();

        switch (i) {
            case 1:
                fragment = new TutorialStep1Fragment();
                break;
            case 2:
                fragment = new TutorialStep2Fragment();
                break;
            case 3:
                fragment = new TutorialStep3Fragment();
                break;
            case 4:
                fragment = new TutorialStep4Fragment();
                break;
            case 5:
                fragment = new TutorialStep5Fragment();
                break;
            case 6:
                fragment = LayoutIdFragment.newInstance(R.layout.fragment_transparent);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the switch. With 7 pages the last index, 6, is the transparent page.
        return 7;
    }
}
