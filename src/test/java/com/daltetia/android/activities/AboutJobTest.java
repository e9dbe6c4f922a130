/*
 * Checks where the help screen's links lead. Each tap is made on a real view, and the intent it
 * starts is captured through Robolectric's shadow. That intent is used to build the next screen,
 * down to the URL each link gives its web view. The test only needs a fresh SDK, not a server.
 */
package com.daltetia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.daltetia.android.JobTests;
import com.daltetia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    /** The screen that a tap on this view of that screen opens. */
    private static Intent open(Activity screen, int id) {
        // click idles the main looper, so the start has been recorded before
        // getNextStartedActivity reads it; it returns null if the tap started nothing.
        JobTests.click(screen.findViewById(id));
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String page(Intent intent) {
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
        // getLastLoadedUrl reports what the screen asked its web view to load, so the test
        // compares URLs from resources without fetching any page.
        return shadowOf((WebView) html.findViewById(R.id.html_txt)).getLastLoadedUrl();
    }

    /** J17: help leads to the tutorial, the version, the licences, the privacy policy and the terms of use. */
    @Test
    public void helpLeadsToVersionLicencesPrivacyAndTerms() throws Exception {
        JobTests.freshSdk();
        AboutAndHelpActivity help = Robolectric.buildActivity(AboutAndHelpActivity.class).setup().get();
        // The tutorial is only checked through its intent: its source extra is expected to be "Mon
        // Compte".
        assertEquals("Mon Compte", open(help, R.id.tutorial).getStringExtra("source"));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open(help, R.id.about)).setup().get();
        assertEquals("Version 1.0 (build 1)", about.versionData.getText().toString());
        assertEquals(about.getString(R.string.url_licences_android), page(open(about, R.id.license)));

        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class, open(help, R.id.legal)).setup().get();
        assertEquals(legal.getString(R.string.url_privacyPolicy_android), page(open(legal, R.id.privacy)));
        assertEquals(legal.getString(R.string.url_termsOfUse_android), page(open(legal, R.id.termsOfUSe)));
    }
}
