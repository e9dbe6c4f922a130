/*
 * Hub screen for help and information. Each tap either opens an in-app screen (tutorial, about,
 * legal) or hands a URL to whatever app handles ACTION_VIEW, and most external actions also log a
 * button event to analytics. The bug-report entry picks its target from the app's current locale.
 * URLs come from string resources injected at bind time, so they follow the configuration active
 * when the activity is created.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltetia.DaltetiaApplication;
import com.daltetia.android.R;
import com.daltetia.android.tools.FeedbackHelper;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;

import java.util.Locale;

public class AboutAndHelpActivity extends RequestPermissionBaseActivity {

	private static final String TAG = AboutAndHelpActivity.class.getName();
	@BindString(R.string.url_rateApp_android) public String urlRateApp;
	@BindString(R.string.url_facebook) public String         urlFacebook;
	@BindString(R.string.url_daltetia) public String          urlDaltetia;
	@BindString(R.string.url_mikimoto) public String          urlSupportMikimoto;
	@Bind(R.id.toolbar) public Toolbar                       tb;
	@Bind(R.id.right_icon) public ImageView                  rightIcon;
	@Bind(R.id.middle_icon) public ImageView                 middleIcon;
	@Bind(R.id.middle_text) public TextView                  middleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about_and_help);
		ButterKnife.bind(this);

		this.setSupportActionBar(this.tb);
		this.middleIcon.setVisibility(View.VISIBLE);
		this.middleText.setVisibility(View.GONE);
		this.rightIcon.setVisibility(View.INVISIBLE);
	}

	@OnClick(R.id.left_icon)
	public void onBackClick() {

		this.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@OnClick(R.id.facebookLike)
	public void onFacebookLike() {

		// NO_HISTORY keeps the opened page out of the back stack once the user leaves it, and
		// NEW_DOCUMENT gives it its own entry in recents.
		Intent followUs = new Intent(Intent.ACTION_VIEW, Uri.parse(this.urlFacebook));
		followUs.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		this.startActivity(followUs);
		// Logged only after startActivity returns. If no app can handle the URL, startActivity
		// throws and nothing is logged.
		AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.LikeFacebook);
	}

	@OnClick(R.id.rateApp)
	public void rateApp() {

		Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse(this.urlRateApp));
		rateApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		this.startActivity(rateApp);
		AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.RateApp);
	}

	@OnClick(R.id.tutorial)
	public void onTutorialClick() {

		Intent startTutorial = new Intent(this, TutorialActivity.class);
		// The source extra labels the screen the tutorial was opened from.
		startTutorial.putExtra("source","Mon Compte");
		this.startActivity(startTutorial);
	}

	@OnClick(R.id.about)
	public void onAboutClicked() {

		Intent startAbout = new Intent(this, AboutActivity.class);
		this.startActivity(startAbout);
	}

	@OnClick(R.id.aboutDaltetia)
	public void onAboutDaltetiaClicked() {

		// No launch flags are set here, unlike the like and rate links above.
		Intent startAbout = new Intent(Intent.ACTION_VIEW, Uri.parse(this.urlDaltetia));
		this.startActivity(startAbout);
		AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.AboutDaltetia);
	}

	@OnClick(R.id.legal)
	public void onPrivacyClicked() {

		Intent privacyClicked = new Intent(this, LegalActivity.class);
		privacyClicked.putExtra("source","Legal");
		this.startActivity(privacyClicked);
	}

	@OnClick(R.id.bugReport)
	public void onBugReportClicked() {

		Locale currentLocale = DaltetiaApplication.getInstance().getLocale();
		// Exact match only. A locale of ja or ja_JP opens the support URL, while ja_US, en_US or
		// any other locale opens the feedback screen instead.
		if(currentLocale.equals(Locale.JAPANESE)||currentLocale.equals(Locale.JAPAN)){
			Intent serviceClicked = new Intent(Intent.ACTION_VIEW, Uri.parse(urlSupportMikimoto));
			startActivity(serviceClicked);
		} else {
			FeedbackHelper.showFeedback(this);
		}
		// Logged for both branches.
		AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.BugReport);
	}
}
