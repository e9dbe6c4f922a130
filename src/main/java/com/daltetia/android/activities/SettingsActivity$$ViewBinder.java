/*
 * Connects SettingsActivity to its layout. bind stores the toolbar, the three header views and six
 * option controls in the activity's fields, and gives each option control a debounced click
 * listener that calls its handler on the activity. The back icon gets a listener to onBackClick
 * but no field. unbind nulls the ten view fields and leaves the listeners in place.
 */
package com.daltetia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class SettingsActivity$$ViewBinder<T extends com.daltetia.android.activities.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For each option control, a single lookup serves both roles, so the stored field and the
   * clicked view are the same object. The description string names both in the error raised when
   * the id is missing.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
    target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
    view = finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'");
    target.rightIcon = finder.castView(view, R.id.right_icon, "field 'rightIcon'");
    view = finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'");
    target.middleIcon = finder.castView(view, R.id.middle_icon, "field 'middleIcon'");
    view = finder.findRequiredView(source, R.id.middle_text, "field 'middleText'");
    target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
    view = finder.findRequiredView(source, R.id.btnElectronicLeashFullScreenNotifications, "field 'btnElectronicLeashFullScreenNotifications' and method 'chooseElectronicLeashFullScreenNotif'");
    target.btnElectronicLeashFullScreenNotifications = finder.castView(view, R.id.btnElectronicLeashFullScreenNotifications, "field 'btnElectronicLeashFullScreenNotifications'");
    // The listener goes on the same view that was just stored in the field.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The handlers and the option fields are package-private in SettingsActivity, and this
        // class reaches them because it sits in the same package.
        target.chooseElectronicLeashFullScreenNotif();
      }
    });
    view = finder.findRequiredView(source, R.id.btnElectronicLeashSystemNotifications, "field 'btnElectronicLeashSystemNotifications' and method 'chooseElectronicLeashSystemNotif'");
    target.btnElectronicLeashSystemNotifications = finder.castView(view, R.id.btnElectronicLeashSystemNotifications, "field 'btnElectronicLeashSystemNotifications'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseElectronicLeashSystemNotif();
      }
    });
    view = finder.findRequiredView(source, R.id.btnInvertedElectronicLeashFullScreenNotifications, "field 'btnInvertedElectronicLeashFullScreenNotifications' and method 'chooseInvertedElectronicLeashFullScreenNotif'");
    target.btnInvertedElectronicLeashFullScreenNotifications = finder.castView(view, R.id.btnInvertedElectronicLeashFullScreenNotifications, "field 'btnInvertedElectronicLeashFullScreenNotifications'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseInvertedElectronicLeashFullScreenNotif();
      }
    });
    view = finder.findRequiredView(source, R.id.btnInvertedElectronicLeashSystemNotifications, "field 'btnInvertedElectronicLeashSystemNotifications' and method 'chooseInvertedElectronicLeashSystemNotif'");
    target.btnInvertedElectronicLeashSystemNotifications = finder.castView(view, R.id.btnInvertedElectronicLeashSystemNotifications, "field 'btnInvertedElectronicLeashSystemNotifications'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseInvertedElectronicLeashSystemNotif();
      }
    });
    // Android compound buttons toggle before their click listener runs, so manageBleNotif reads
    // the new checked state.
    view = finder.findRequiredView(source, R.id.btnBluetoothNotifications, "field 'btnBluetoothNotifications' and method 'manageBleNotif'");
    target.btnBluetoothNotifications = finder.castView(view, R.id.btnBluetoothNotifications, "field 'btnBluetoothNotifications'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.manageBleNotif();
      }
    });
    // Same pattern for the reset checkbox; allowResetBle likewise stores isChecked after the
    // toggle.
    view = finder.findRequiredView(source, R.id.btnBluetoothReset, "field 'btnBluetoothReset' and method 'allowResetBle'");
    target.btnBluetoothReset = finder.castView(view, R.id.btnBluetoothReset, "field 'btnBluetoothReset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.allowResetBle();
      }
    });
    // left_icon has no field, so only a listener is attached and unbind skips it.
    view = finder.findRequiredView(source, R.id.left_icon, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  /**
   * Clears exactly the ten fields that bind assigned; the click listeners stay on the views.
   */
  @Override public void unbind(final T target) {
    target.tb = null;
    target.rightIcon = null;
    target.middleIcon = null;
    target.middleText = null;
    target.btnElectronicLeashFullScreenNotifications = null;
    target.btnElectronicLeashSystemNotifications = null;
    target.btnInvertedElectronicLeashFullScreenNotifications = null;
    target.btnInvertedElectronicLeashSystemNotifications = null;
    target.btnBluetoothNotifications = null;
    target.btnBluetoothReset = null;
  }
}
