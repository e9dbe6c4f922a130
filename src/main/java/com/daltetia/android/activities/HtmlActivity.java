/*
 * Loads a web page into a WebView, choosing it from intent extras. An int extra under TERMS_OF_USE
 * or PRIVACY holds a string resource id whose value is the URL, and with neither the licences URL
 * is used. The terms and privacy choices each log a page-view analytics event tagged with the
 * caller's source extra, and onPause ends both of these timed events.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltetia.android.R;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsEvent;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;

public class HtmlActivity extends RequestPermissionBaseActivity {

    @Bind(R.id.html_txt)
    WebView html_txt;

    /**
     * A string resource id, not a URL; zero or below means no page has been chosen yet.
     */
    private int pageResId;

    // layout
    @Bind(R.id.toolbar)
    public Toolbar tb;

    @Bind(R.id.right_icon)
    public ImageView rightIcon;

    @Bind(R.id.middle_icon)
    public ImageView middleIcon;

    @Bind(R.id.middle_text)
    public TextView middleText;

    @BindString(R.string.label_legal_privacyPolicy)
    public String title_privacy;

    @BindString(R.string.label_legal_termsOfUse)
    public String title_termsOfUse;

    @BindString(R.string.label_about_license_android)
    public String title_licenses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        ButterKnife.bind(this);
        setSupportActionBar(tb);

        Intent intent = getIntent();

        pageResId = intent.getIntExtra("TERMS_OF_USE", -1);
        String title = title_termsOfUse;

        String source = intent.getStringExtra("source");
        AnalyticsEvent event = new AnalyticsEvent("from", source);

        // Privacy is used only when no positive terms id was found; for example, an intent
        // carrying only PRIVACY gets -1 from the terms lookup, so this branch runs.
        if (pageResId <= 0 && intent.hasExtra("PRIVACY")) {
            //Privacy policy data
            pageResId = intent.getIntExtra("PRIVACY", -1);
            title = title_privacy;
            AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.PrivacyPolicy, event);
        }

        // When TERMS_OF_USE is present it overrides pageResId and title, even if the privacy
        // branch just ran.
        if (intent.hasExtra("TERMS_OF_USE")) {
            pageResId = intent.getIntExtra("TERMS_OF_USE", -1);
            title = title_termsOfUse;
            AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.TermsOfUse, event);
        }

        // For example, an intent with neither key leaves -1 here and shows the licences page, and
        // no page-view event is logged.
        if (pageResId <= 0) {
            //Open Source Licences data
            pageResId = R.string.url_licences_android;
            title = title_licenses;
        }

        // Resources.getString throws for an id that is not a string resource, so the extras must
        // carry string resource ids.
        String url = getResources().getString(pageResId);
        html_txt.getSettings().setJavaScriptEnabled(true); // enable javascript
        html_txt.loadUrl(url);

        middleIcon.setVisibility(View.VISIBLE);
        middleText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.left_icon)
    public void onBackClick() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both timed events are ended whichever page was shown.
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.PrivacyPolicy);
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.TermsOfUse);
    }
}
