/*
 * Shows a full-screen alert for one of two leash events, out of range or back in range. onCreate
 * reads the device name and notification type from the launching intent's extras into fields.
 * onResume then uses them to fill the title, the formatted description and the icon.
 */
package com.daltetia.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.daltetia.android.R;

/**
 * Full-screen alert for a leash notification. The launching intent must carry extras with the keys
 * DALTETIA_NAME and NOTIFIFCATION_TYPE, spelled exactly that way.
 */
public class FullScreenNotificationActivity extends AppCompatActivity {

    @Bind(R.id.notif_description)
    public TextView notif_description;

    @Bind(R.id.notif_title)
    public TextView notif_title;

    @Bind(R.id.notif_icon)
    public ImageView notif_icon;

    @Bind(R.id.toolbar)
    public Toolbar tb;

    /**
     * Set in onCreate and read in onResume, which always runs after it.
     */
    private String notificationType;
    private String daltetiaName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_notifications);
        ButterKnife.bind(this);
        setSupportActionBar(tb);

        Bundle extras = getIntent().getExtras();
        daltetiaName = extras.getString("DALTETIA_NAME");
        notificationType = extras.getString("NOTIFIFCATION_TYPE");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An exact string match selects the out-of-range texts; any other type value shows the
        // back-in-range title, description and icon.
        if(notificationType.equals("PREFERENCE_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS")) {
            notif_title.setText(R.string.button_electronicLeash);
            // daltetiaName fills the format placeholder in the out-of-range description.
            notif_description.setText(String.format(getResources().getString(R.string.description_outOfRange), daltetiaName));
            notif_icon.setImageResource(R.drawable.tuto5);
        }

        else {
            notif_title.setText(R.string.button_invertedElectronicLeash);
            // String.format writes a null daltetiaName as the text "null" in the description.
            notif_description.setText(String.format(getResources().getString(R.string.description_backInRange), daltetiaName));
            notif_icon.setImageResource(R.drawable.tuto6);
        }
    }
}
