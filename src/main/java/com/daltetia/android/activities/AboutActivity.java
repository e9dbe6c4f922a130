/*
 * Shows an about screen with the app's version name and code, a back control and a link to the
 * licenses page. While the screen is in the foreground, it reports a timed page view to analytics.
 * ButterKnife.bind injects the views and the version format string, so it must run after
 * setContentView.
 */
package com.daltetia.android.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import com.orhanobut.logger.Logger;
import com.daltetia.android.R;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;

public class AboutActivity extends RequestPermissionBaseActivity {

	private static final String TAG = AboutActivity.class.getName();
	@BindString(R.string.label_about_version_data) public String description_version_data;
	@Bind(R.id.version_data) public TextView versionData;
	@Bind(R.id.toolbar) public Toolbar      tb;
	@Bind(R.id.right_icon) public ImageView rightIcon;
	@Bind(R.id.middle_icon) public ImageView middleIcon;
	@Bind(R.id.middle_text) public TextView  middleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about);
		ButterKnife.bind(this);

		this.setSupportActionBar(this.tb);

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pInfo.versionName;
			int versionCode = pInfo.versionCode;

			// Example: versionName "2.1.0" and versionCode 45 fill the format's two arguments with
			// "2.1.0" and "45". A null versionName becomes the text "null".
			String label = String.format(description_version_data, String.valueOf(versionName), String.valueOf(versionCode));
			this.versionData.setText(label);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup of the app's own package fails, the layout's default text stays. The
			// log call prints nothing, because the Logger level is set to NONE at app start.
			Logger.t(TAG).e(e.getMessage());
		}

		this.middleIcon.setVisibility(View.VISIBLE);
		this.middleText.setVisibility(View.GONE);
		// INVISIBLE keeps the right icon's space in the toolbar, unlike the GONE used for the
		// middle text.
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

		// The home case finishes the activity but still falls through to super.
		return super.onOptionsItemSelected(item);
	}

	@OnClick(R.id.license)
	public void showLicenses() {

		Intent intent = new Intent(this, HtmlActivity.class);
		// Passes the string resource id as an int, not the resolved URL text, so it is read back
		// as an int extra.
		intent.putExtra("LICENSES", R.string.url_licences_android);
		intent.putExtra("source","Legal");
		this.startActivity(intent);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Paired with endTimedEvent in onPause, so each timed event spans one resume-to-pause
		// period.
		AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.About);
	}

	@Override
	protected void onPause() {

		super.onPause();
		AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.About);
	}
}
