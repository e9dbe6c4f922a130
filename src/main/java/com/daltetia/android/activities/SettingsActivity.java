/*
 * Shows and edits four notification preferences kept through PreferenceManager. Each pair of radio
 * buttons stands for one boolean, for the leash and for the inverted leash: true chooses system
 * notifications and false chooses full-screen ones. Each checkbox stores its own boolean. A radio
 * click writes its value and then calls syncRadioButtons, which rereads both stored booleans and
 * checks exactly one button of each pair. onCreate loads the screen with the same method plus the
 * checkbox reads, with true as the default for every key.
 */
package com.daltetia.android.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;
import com.daltetia.android.R;
import com.daltetia.android.tools.PreferenceManager;

public class SettingsActivity extends RequestPermissionBaseActivity {

    @Bind(R.id.toolbar)
    public Toolbar tb;

    @Bind(R.id.right_icon)
    public ImageView rightIcon;

    @Bind(R.id.middle_icon)
    public ImageView middleIcon;

    @Bind(R.id.middle_text)
    public TextView middleText;
    
    @Bind(R.id.btnElectronicLeashFullScreenNotifications)
    RadioButton btnElectronicLeashFullScreenNotifications;

    @Bind(R.id.btnElectronicLeashSystemNotifications)
    RadioButton btnElectronicLeashSystemNotifications;

    @Bind(R.id.btnInvertedElectronicLeashFullScreenNotifications)
    RadioButton btnInvertedElectronicLeashFullScreenNotifications;

    @Bind(R.id.btnInvertedElectronicLeashSystemNotifications)
    RadioButton btnInvertedElectronicLeashSystemNotifications;

    @Bind(R.id.btnBluetoothNotifications)
    CheckBox btnBluetoothNotifications;

    @Bind(R.id.btnBluetoothReset)
    CheckBox btnBluetoothReset;

    @OnClick(R.id.btnElectronicLeashFullScreenNotifications)
    void chooseElectronicLeashFullScreenNotif() {
        // The key literals are used as spelled here and in syncRadioButtons, so a rename must
        // change both places. Writing false selects full-screen, and the sync then unchecks the
        // system button.
        PreferenceManager.getExistingInstance().putBoolean("PREFERENCE_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS", false);
        syncRadioButtons();
    }

    @OnClick(R.id.btnElectronicLeashSystemNotifications)
    void chooseElectronicLeashSystemNotif() {
        PreferenceManager.getExistingInstance().putBoolean("PREFERENCE_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS", true);
        syncRadioButtons();
    }

    @OnClick(R.id.btnInvertedElectronicLeashFullScreenNotifications)
    void chooseInvertedElectronicLeashFullScreenNotif() {
        // Same scheme for the inverted leash, under its own key.
        PreferenceManager.getExistingInstance().putBoolean("PREFERENCE_INVERTED_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS", false);
        syncRadioButtons();
    }

    @OnClick(R.id.btnInvertedElectronicLeashSystemNotifications)
    void chooseInvertedElectronicLeashSystemNotif() {
        PreferenceManager.getExistingInstance().putBoolean("PREFERENCE_INVERTED_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS", true);
        syncRadioButtons();
    }


    @OnClick(R.id.btnBluetoothNotifications)
    void manageBleNotif() {
        // Stores the checkbox's state after the click has toggled it; no resync is needed, since
        // the checkbox already shows that state.
        PreferenceManager.getExistingInstance().putBoolean("PREFERENCE_BLUETOOTH_NOTIFICATIONS", btnBluetoothNotifications.isChecked());
    }

    @OnClick(R.id.btnBluetoothReset)
    void allowResetBle() {
        PreferenceManager.getExistingInstance().putBoolean("PREFERENCE_BLUETOOTH_ALLOW_RESET", btnBluetoothReset.isChecked());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must precede loadPreferences, which reads and sets the bound controls.
        ButterKnife.bind(this);
        setSupportActionBar(tb);

        // Loads the stored preferences into the controls.
        loadPreferences();

        middleIcon.setVisibility(View.VISIBLE);
        middleText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Closes the screen without passing anything back; each preference was already saved when its
     * control was clicked.
     */
    @OnClick(R.id.left_icon)
    public void onBackClick() {
        finish();
    }

    private void loadPreferences() {
        syncRadioButtons();

        // A key that was never written reads as true, so the checkbox starts checked.
        btnBluetoothNotifications.setChecked(PreferenceManager.getExistingInstance().getBoolean("PREFERENCE_BLUETOOTH_NOTIFICATIONS", true));
        btnBluetoothReset.setChecked(PreferenceManager.getExistingInstance().getBoolean("PREFERENCE_BLUETOOTH_ALLOW_RESET", true));
    }

    private void syncRadioButtons() {
        // Buttons
        boolean isSystemNotificationsChecked = PreferenceManager.getExistingInstance().getBoolean("PREFERENCE_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS", true);

        // When nothing is stored, the value is true: the system button is checked and the
        // full-screen one unchecked. After chooseElectronicLeashFullScreenNotif it reads false and
        // the two flip.
        btnElectronicLeashSystemNotifications.setChecked(isSystemNotificationsChecked);
        btnElectronicLeashFullScreenNotifications.setChecked(!isSystemNotificationsChecked);

        // The variable is reused for the second, independent pair.
        isSystemNotificationsChecked = PreferenceManager.getExistingInstance().getBoolean("PREFERENCE_INVERTED_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS", true);

        btnInvertedElectronicLeashSystemNotifications.setChecked(isSystemNotificationsChecked);
        btnInvertedElectronicLeashFullScreenNotifications.setChecked(!isSystemNotificationsChecked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item finishes the screen; the return value still comes from the
        // superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
