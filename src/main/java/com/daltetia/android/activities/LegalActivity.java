/*
 * Menu of legal pages that opens HtmlActivity for either the privacy policy or the terms of use.
 * The source extra read in onCreate is forwarded with each request so that HtmlActivity can tag
 * its page-view event.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltetia.android.R;

public class LegalActivity extends RequestPermissionBaseActivity {

    // layout
    @Bind(R.id.toolbar)
    public Toolbar tb;

    @Bind(R.id.right_icon)
    public ImageView rightIcon;

    @Bind(R.id.middle_icon)
    public ImageView middleIcon;

    @Bind(R.id.middle_text)
    public TextView middleText;

    /**
     * Defaults to "empty" when the extra is absent, but getExtras() is used without a null check,
     * so the intent needs some extras bundle.
     */
    private String source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        ButterKnife.bind(this);
        setSupportActionBar(tb);

        middleIcon.setVisibility(View.VISIBLE);
        middleText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.INVISIBLE);

        Bundle extras = getIntent().getExtras();
        source = extras.getString("source", "empty");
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

    @OnClick(R.id.privacy)
    public void onPrivacyClicked() {

        Intent intent = new Intent(LegalActivity.this, HtmlActivity.class);
        // The value is a string resource id that HtmlActivity resolves to the URL; only PRIVACY is
        // set here, so the privacy branch there runs.
        intent.putExtra("PRIVACY", R.string.url_privacyPolicy_android);
        intent.putExtra("source", source);
        startActivity(intent);
    }

    @OnClick(R.id.termsOfUSe)
    public void onTermsOfUseClicked() {

        Intent intent = new Intent(LegalActivity.this, HtmlActivity.class);
        // HtmlActivity gives TERMS_OF_USE priority, so this intent always shows the terms page.
        intent.putExtra("TERMS_OF_USE", R.string.url_termsOfUse_android);
        intent.putExtra("source", source);
        startActivity(intent);
    }
}
