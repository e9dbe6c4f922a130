/*
 * Shows a swipeable tutorial with six dot indicators that follow the selected page. The start
 * button appears on page 5, and both a tap on it and scrolling on to page 6 call skip. When the
 * tutorial runs as the first start, skip clears the first-start preference and opens
 * LoginActivity; otherwise it only closes, returning to whatever opened it. The source extra from
 * the launching intent goes with the analytics events, and the Flurry timed event runs from each
 * resume to the next pause.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.parallax.pager.ParallaxPageTransformer;
import com.daltetia.android.R;
import com.daltetia.android.adapters.TutorialPagerAdapter;
import com.daltetia.android.tools.PreferenceManager;

import java.util.HashMap;

public class TutorialActivity extends RequestPermissionBaseActivity
{
    /**
     * Where the tutorial was opened from, read from the intent extra; "empty" when that key is
     * absent.
     */
    private String source;
    private PagerAdapter pagerAdapter;
    /**
     * Read once in onCreate, so the value for this session is fixed before skip changes the stored
     * preference.
     */
    private boolean firstStart;
    @Bind(R.id.circles)
    public LinearLayout circles;
    @Bind(R.id.pager)
    public ViewPager pager;
    @Bind(R.id.start)
    public Button start;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public TutorialActivity() {
        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // scrolling past the last dot page closes the tutorial
                if (position == 6) {
                    TutorialActivity.this.skip();
                }
            }

            @Override
            public void onPageSelected(final int position) {
                TutorialActivity.this.selectCircle(position);
                // Page 5 is the last page with a dot, and the start button is shown only there.
                if (position == 5) {
                    TutorialActivity.this.start.setVisibility(View.VISIBLE);
                }
                else {
                    TutorialActivity.this.start.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        };
    }

    @OnClick(R.id.start)
    public void skip() {
        // Only a first-start session hands over to LoginActivity and clears the flag; other
        // sessions just finish back to their caller.
        if (this.firstStart) {
            PreferenceManager.getExistingInstance().putBoolean("PREFERENCE_FIRST_START", false);
            this.startActivity(new Intent(this, LoginActivity.class));
        }
        this.finish();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_tutorial);
        ButterKnife.bind(this);
        this.pager.setPageTransformer(false, new ParallaxPageTransformer(R.id.parallaxContent));
        this.pagerAdapter = new TutorialPagerAdapter(this.getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.addOnPageChangeListener(this.pageChangeListener);
        this.firstStart = PreferenceManager.getExistingInstance().getBoolean("PREFERENCE_FIRST_START", true);
        // getExtras must not be null here, so the launching intent has to carry at least one
        // extra; SplashActivity supplies "source".
        this.source = this.getIntent().getExtras().getString("source", "empty");
        this.addCircles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("from", this.source);
        // The third argument makes this a timed event, which onPause ends with endTimedEvent.
        FlurryAgent.logEvent("Tutorial", hashMap, true);
        Answers.getInstance().logCustom(new CustomEvent("PV Tutorial").putCustomAttribute("from", this.source));
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Tutorial");
    }

    private void addCircles() {
        // Converts about 1.8 dp to pixels and truncates after adding 0.3: density 2.0 gives 3.9,
        // so 3 px, and density 3.0 gives 5.7, so 5 px, on each side of each dot.
        final int padding = (int)(this.getResources().getDisplayMetrics().density * 0.9f * 2.0f + 0.3f);
        for (int i = 0; i < 6; ++i) {
            final ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.dot_selected);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(padding, 0, padding, 0);
            this.circles.addView(imageView);
        }
        // All dots start with the same drawable; selectCircle then tints dot 0 black and the rest
        // light gray.
        this.selectCircle(0);
    }

    private void selectCircle(final int position) {
        // Positions 6 and above have no dot, so the current tints are left as they are.
        if (position < 6) {
            for (int i = 0; i < 6; ++i) {
                final ImageView imageView = (ImageView)this.circles.getChildAt(i);
                if (i == position) {
                    imageView.setColorFilter(this.getResources().getColor(R.color.black));
                }
                else {
                    imageView.setColorFilter(this.getResources().getColor(R.color.light_gray));
                }
            }
        }
    }
}
