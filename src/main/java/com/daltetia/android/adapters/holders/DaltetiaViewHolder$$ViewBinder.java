/*
 * Wires a DaltetiaViewHolder to its row layout. bind looks up each required view by resource id in
 * source and casts it into the matching holder field. It attaches debounced click listeners that
 * forward to the holder's six click methods. It then copies colors, drawables and strings from the
 * resources of source's context into plain fields, and unbind clears the view fields again.
 * Nothing in the holder may touch these fields before bind has run, which is why the holder's
 * constructor binds before it configures ringState or rssiProgress.
 */
package com.daltetia.android.adapters.holders;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

/**
 * The type bound lets the binder serve the holder or any subclass of it, since every field and
 * click method is reached only through target.
 */
public class DaltetiaViewHolder$$ViewBinder<T extends DaltetiaViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * finder abstracts how views are found inside source, and target receives every result. Each
   * lookup is required: a missing id or a view of the wrong type stops binding with an error that
   * carries the description string. A layout change that drops one of these ids therefore fails
   * here rather than later on a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the click method because this view gets both. The
    // single view local is reused for every lookup below, so each listener has to be attached
    // before the next assignment overwrites view.
    view = finder.findRequiredView(source, R.id.rssiLayout, "field 'rssiLayout' and method 'rssiLayoutOnClick'");
    target.rssiLayout = finder.castView(view, R.id.rssiLayout, "field 'rssiLayout'");
    // The listener captures the final target, so a tap reaches the holder's method; the debouncing
    // base class filters rapid repeat taps before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rssiLayoutOnClick();
      }
    });
    // Field and id names differ for several entries (rssiProgress on id rssi, connectedViaLayout
    // on ConnectedViaLayout, infosShare1 on infoPartage1); the description always quotes the field
    // name.
    view = finder.findRequiredView(source, R.id.rssi, "field 'rssiProgress'");
    target.rssiProgress = finder.castView(view, R.id.rssi, "field 'rssiProgress'");
    view = finder.findRequiredView(source, R.id.daltetiaRssi, "field 'daltetiaRssi'");
    target.daltetiaRssi = finder.castView(view, R.id.daltetiaRssi, "field 'daltetiaRssi'");
    view = finder.findRequiredView(source, R.id.infosDaltetia, "field 'infosDaltetia'");
    target.infosDaltetia = finder.castView(view, R.id.infosDaltetia, "field 'infosDaltetia'");
    view = finder.findRequiredView(source, R.id.sharesImg, "field 'sharesImg'");
    target.sharesImg = finder.castView(view, R.id.sharesImg, "field 'sharesImg'");
    view = finder.findRequiredView(source, R.id.daltetia_offline, "field 'daltetia_offline'");
    target.daltetia_offline = finder.castView(view, R.id.daltetia_offline, "field 'daltetia_offline'");
    view = finder.findRequiredView(source, R.id.lastLocation, "field 'lastLocation' and method 'lastLocationOnClick'");
    target.lastLocation = finder.castView(view, R.id.lastLocation, "field 'lastLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lastLocationOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.lastSeen, "field 'lastSeen' and method 'lastSeenOnClick'");
    target.lastSeen = finder.castView(view, R.id.lastSeen, "field 'lastSeen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lastSeenOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.daltetiaName, "field 'daltetiaName' and method 'daltetiaNameOnClick'");
    target.daltetiaName = finder.castView(view, R.id.daltetiaName, "field 'daltetiaName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.daltetiaNameOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.shareLayout, "field 'shareLayout'");
    target.shareLayout = finder.castView(view, R.id.shareLayout, "field 'shareLayout'");
    view = finder.findRequiredView(source, R.id.connectedVia, "field 'connectedVia'");
    target.connectedVia = finder.castView(view, R.id.connectedVia, "field 'connectedVia'");
    view = finder.findRequiredView(source, R.id.ConnectedViaLayout, "field 'connectedViaLayout'");
    target.connectedViaLayout = finder.castView(view, R.id.ConnectedViaLayout, "field 'connectedViaLayout'");
    view = finder.findRequiredView(source, R.id.lostText, "field 'lostText'");
    target.lostText = finder.castView(view, R.id.lostText, "field 'lostText'");
    view = finder.findRequiredView(source, R.id.daltetiaImageLayout, "field 'daltetiaImageLayout'");
    target.daltetiaImageLayout = finder.castView(view, R.id.daltetiaImageLayout, "field 'daltetiaImageLayout'");
    view = finder.findRequiredView(source, R.id.connecting_state, "field 'connectingState'");
    target.connectingState = finder.castView(view, R.id.connecting_state, "field 'connectingState'");
    view = finder.findRequiredView(source, R.id.imageDaltetiaAavtar, "field 'daltetiaAvatar' and method 'daltetiaAvatarOnClick'");
    target.daltetiaAvatar = finder.castView(view, R.id.imageDaltetiaAavtar, "field 'daltetiaAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.daltetiaAvatarOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.daltetia_firmware_notification, "field 'daltetiaFirmwareUpdateNotification'");
    target.daltetiaFirmwareUpdateNotification = finder.castView(view, R.id.daltetia_firmware_notification, "field 'daltetiaFirmwareUpdateNotification'");
    view = finder.findRequiredView(source, R.id.infoPartage1, "field 'infosShare1'");
    target.infosShare1 = finder.castView(view, R.id.infoPartage1, "field 'infosShare1'");
    view = finder.findRequiredView(source, R.id.infoPartage2, "field 'infosShare2'");
    target.infosShare2 = finder.castView(view, R.id.infoPartage2, "field 'infosShare2'");
    view = finder.findRequiredView(source, R.id.imageDaltetiaAvatarShadow, "field 'imageDaltetiaAvatarShadow'");
    // No cast is needed here because the target field is declared as plain View.
    target.imageDaltetiaAvatarShadow = view;
    view = finder.findRequiredView(source, R.id.imageRingState, "field 'ringState' and method 'ringStateOnClick'");
    target.ringState = finder.castView(view, R.id.imageRingState, "field 'ringState'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ringStateOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.debug_layout, "field 'debugLayout'");
    target.debugLayout = finder.castView(view, R.id.debug_layout, "field 'debugLayout'");
    view = finder.findRequiredView(source, R.id.textView_RSSI, "field 'debugRSSI'");
    target.debugRSSI = finder.castView(view, R.id.textView_RSSI, "field 'debugRSSI'");
    view = finder.findRequiredView(source, R.id.textView_FastMoy, "field 'debugFastMoy'");
    target.debugFastMoy = finder.castView(view, R.id.textView_FastMoy, "field 'debugFastMoy'");
    view = finder.findRequiredView(source, R.id.textView_SlowMoy, "field 'debugSlowMoy'");
    target.debugSlowMoy = finder.castView(view, R.id.textView_SlowMoy, "field 'debugSlowMoy'");
    view = finder.findRequiredView(source, R.id.textView_delta, "field 'debugDelta'");
    target.debugDelta = finder.castView(view, R.id.textView_delta, "field 'debugDelta'");
    view = finder.findRequiredView(source, R.id.textView_Measurements, "field 'debugMeasurements'");
    target.debugMeasurements = finder.castView(view, R.id.textView_Measurements, "field 'debugMeasurements'");
    // Resource values are read once per bind from the context of source; the holder then works
    // with these copies instead of querying resources again.
    Resources res = finder.getContext(source).getResources();
    target.transparent = res.getColor(android.R.color.transparent);
    target.white = res.getColor(R.color.white);
    target.very_light_grey = res.getColor(R.color.very_light_grey);
    target.color_daltetia_yellow = res.getColor(R.color.color_daltetia_yellow);
    target.color_daltetia_pink = res.getColor(R.color.color_daltetia_pink);
    target.color_daltetia_purple = res.getColor(R.color.color_daltetia_purple);
    target.color_daltetia_orange = res.getColor(R.color.color_daltetia_orange);
    target.color_daltetia_lacoste = res.getColor(R.color.color_daltetia_lacoste);
    // The field named grey receives the divider color and circleMarkerColor the accent_translucent
    // color, so the field names alone do not tell which resource backs them.
    target.grey = res.getColor(R.color.divider);
    target.circleMarkerColor = res.getColor(R.color.accent_translucent);
    target.lightGray = res.getColor(R.color.light_gray);
    target.pictoCar = res.getDrawable(R.drawable.picto_car);
    target.pictoBag = res.getDrawable(R.drawable.picto_bag);
    target.pictoKey = res.getDrawable(R.drawable.picto_key);
    target.pictoBike = res.getDrawable(R.drawable.picto_bike);
    target.pictoSuitcase = res.getDrawable(R.drawable.picto_suitcase);
    target.pictoLaptop = res.getDrawable(R.drawable.picto_laptop);
    target.pictoPet = res.getDrawable(R.drawable.picto_pet);
    target.pictoWallet = res.getDrawable(R.drawable.picto_wallet);
    target.pictoLacoste = res.getDrawable(R.drawable.lacoste_final_pub);
    // Several of these strings are templates the holder fills in later, for example
    // share_sharedWith_many with a first name and a count.
    target.noLocationFound = res.getString(R.string.label_location_notFound);
    target.share_sharedWith_many = res.getString(R.string.share_sharedWith_many_android);
    target.separator = res.getString(R.string.share_sharedWith_separator);
    target.separatorLast = res.getString(R.string.share_sharedWith_separator_last);
    target.connectedLabel = res.getString(R.string.label);
    target.nearbyLabel = res.getString(R.string.label_nearby);
    target.connectedSinceLabel = res.getString(R.string.label_connectedSince);
    target.connectedSinceSecondesLabel = res.getString(R.string.label_connectedSince_seconds);
    target.lastSeenLabel = res.getString(R.string.label_lastSeen);
    target.lastSeenSecondsLabel = res.getString(R.string.label_lastSeen_seconds);
  }

  /**
   * Clears only the 27 view references. The colors, drawables and strings copied in bind stay on
   * the holder, and the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.rssiLayout = null;
    target.rssiProgress = null;
    target.daltetiaRssi = null;
    target.infosDaltetia = null;
    target.sharesImg = null;
    target.daltetia_offline = null;
    target.lastLocation = null;
    target.lastSeen = null;
    target.daltetiaName = null;
    target.shareLayout = null;
    target.connectedVia = null;
    target.connectedViaLayout = null;
    target.lostText = null;
    target.daltetiaImageLayout = null;
    target.connectingState = null;
    target.daltetiaAvatar = null;
    target.daltetiaFirmwareUpdateNotification = null;
    target.infosShare1 = null;
    target.infosShare2 = null;
    target.imageDaltetiaAvatarShadow = null;
    target.ringState = null;
    target.debugLayout = null;
    target.debugRSSI = null;
    target.debugFastMoy = null;
    target.debugSlowMoy = null;
    target.debugDelta = null;
    target.debugMeasurements = null;
  }
}
