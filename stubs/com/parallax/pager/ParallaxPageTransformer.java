// Stand-in for the parallax page transformer library (com.parallax.pager, not served by any
// registry): while a page scrolls, the view with the given id inside it moves at half the page's
// rate, so it lags behind the page.
package com.parallax.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    private static final float RATE = 0.5f;

    private final int viewId;

    public ParallaxPageTransformer(int viewId) {
        this.viewId = viewId;
    }

    /** position is the page's offset from the centre in page widths: 0 shown, -1 left, 1 right. */
    @Override
    public void transformPage(View page, float position) {
        View view = page.findViewById(viewId);
        if (view == null) {
            return;
        }
        if (position <= -1 || position >= 1) {
            view.setTranslationX(0);
        } else {
            view.setTranslationX(position * page.getWidth() * RATE);
        }
    }
}
