/*
 * Wires a DetailsActivity to its inflated layout. bind looks up each view by resource id, casts it
 * to its field's type, stores it on the target and attaches click forwarders for the handler
 * methods. It then reads colours, drawables and strings from the context's resources into the
 * target's fields. ButterKnife.bind(this) in DetailsActivity.onCreate reaches this class, so every
 * field is set before onCreate touches any view. unbind clears only the view fields; the colour,
 * drawable and string fields keep their values.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.rey.material.widget.Slider;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.daltetia.android.R;
import com.daltetia.android.tools.AVLoadingIndicatorView;
import com.daltetia.android.ui.DaltetiaRelativeTimeTextView;

/**
 * The type parameter lets the same binder serve DetailsActivity or any subclass, since every
 * access goes through fields and methods declared on DetailsActivity.
 */
public class DetailsActivity$$ViewBinder<T extends DetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are searched in, here the activity itself, and finder resolves
   * views and the context from it. Each lookup is required: a missing id or a view of the wrong
   * type ends bind with an exception that quotes the description string. A layout change that
   * drops or retypes one of these ids therefore fails here, not later in the activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup; after each pair of lines it holds the view just bound, and that is
    // the view the click listeners below are attached to.
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
    target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
    view = finder.findRequiredView(source, R.id.rssiLayout, "field 'rssiLayout'");
    target.rssiLayout = finder.castView(view, R.id.rssiLayout, "field 'rssiLayout'");
    // The layout id rssi is stored in rssiProgress, a Slider; the activity consumes its touches
    // and only moves it from RSSI readings.
    view = finder.findRequiredView(source, R.id.rssi, "field 'rssiProgress'");
    target.rssiProgress = finder.castView(view, R.id.rssi, "field 'rssiProgress'");
    // daltetiaRssi is the icon that the activity slides along the rssi slider in refreshHeader and
    // onRssiUpdateEvent.
    view = finder.findRequiredView(source, R.id.daltetiaRssi, "field 'daltetiaRssi'");
    target.daltetiaRssi = finder.castView(view, R.id.daltetiaRssi, "field 'daltetiaRssi'");
    view = finder.findRequiredView(source, R.id.ConnectedViaLayout, "field 'connectedViaLayout'");
    target.connectedViaLayout = finder.castView(view, R.id.ConnectedViaLayout, "field 'connectedViaLayout'");
    view = finder.findRequiredView(source, R.id.ringStateRotationLayout, "field 'ringStateRotationLayout'");
    target.ringStateRotationLayout = finder.castView(view, R.id.ringStateRotationLayout, "field 'ringStateRotationLayout'");
    view = finder.findRequiredView(source, R.id.sharesRotationLayout, "field 'sharesRotationLayout'");
    target.sharesRotationLayout = finder.castView(view, R.id.sharesRotationLayout, "field 'sharesRotationLayout'");
    view = finder.findRequiredView(source, R.id.lostRotationLayout, "field 'lostRotationLayout'");
    target.lostRotationLayout = finder.castView(view, R.id.lostRotationLayout, "field 'lostRotationLayout'");
    // The description names both the field and the handler because this one lookup serves both;
    // the listener is set on the same view object stored in sharesImg.
    view = finder.findRequiredView(source, R.id.sharesImg, "field 'sharesImg' and method 'onSharesImgClick'");
    target.sharesImg = finder.castView(view, R.id.sharesImg, "field 'sharesImg'");
    // DebouncingOnClickListener drops clicks on any debounced view until it re-enables itself on
    // the main thread, so a quick double tap calls onSharesImgClick once and opens one share
    // screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        // The handler takes no argument; the clicked view v is not passed on.
        target.onSharesImgClick();
      }
    });
    // refreshRingButton toggles this view's enabled state. While it is disabled Android delivers no
    // click, so onRingStateClick runs only for a connected tag.
    view = finder.findRequiredView(source, R.id.ringStateImg, "field 'ringStateImg' and method 'onRingStateClick'");
    target.ringStateImg = finder.castView(view, R.id.ringStateImg, "field 'ringStateImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onRingStateClick();
      }
    });
    // lostImg both shows the lost icon that setLostMode swaps and triggers declareLost, which
    // opens the confirm dialog.
    view = finder.findRequiredView(source, R.id.lostImg, "field 'lostImg' and method 'declareLost'");
    target.lostImg = finder.castView(view, R.id.lostImg, "field 'lostImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.declareLost();
      }
    });
    // mapButtonOpen gets no click handler here; only the panel listener in onCreate shows or hides
    // it.
    view = finder.findRequiredView(source, R.id.mapButtonOpen, "field 'mapButtonOpen'");
    target.mapButtonOpen = finder.castView(view, R.id.mapButtonOpen, "field 'mapButtonOpen'");
    // closeMap collapses the sliding panel, and the panel listener then swaps back to
    // mapButtonOpen.
    view = finder.findRequiredView(source, R.id.mapButtonClose, "field 'mapButtonClose' and method 'closeMap'");
    target.mapButtonClose = finder.castView(view, R.id.mapButtonClose, "field 'mapButtonClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.closeMap();
      }
    });
    // left_icon forwards to onBackClick, which finishes the activity.
    view = finder.findRequiredView(source, R.id.left_icon, "field 'left_icon' and method 'onBackClick'");
    target.left_icon = finder.castView(view, R.id.left_icon, "field 'left_icon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onBackClick();
      }
    });
    // right_icon forwards to onEditDaltetiaClick, which opens the customise screen for the same
    // serial.
    view = finder.findRequiredView(source, R.id.right_icon, "field 'right_icon' and method 'onEditDaltetiaClick'");
    target.right_icon = finder.castView(view, R.id.right_icon, "field 'right_icon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onEditDaltetiaClick();
      }
    });
    // These are the toolbar title slots: onCreate hides the icon and shows the text, and
    // refreshHeader fills the text with the alias.
    view = finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'");
    target.middleIcon = finder.castView(view, R.id.middle_icon, "field 'middleIcon'");
    view = finder.findRequiredView(source, R.id.middle_text, "field 'middleText'");
    target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
    view = finder.findRequiredView(source, R.id.lastSeen, "field 'lastSeen'");
    target.lastSeen = finder.castView(view, R.id.lastSeen, "field 'lastSeen'");
    view = finder.findRequiredView(source, R.id.lastAddress, "field 'lastAddress'");
    target.lastAddress = finder.castView(view, R.id.lastAddress, "field 'lastAddress'");
    view = finder.findRequiredView(source, R.id.shareInfos1, "field 'shareInfos1'");
    target.shareInfos1 = finder.castView(view, R.id.shareInfos1, "field 'shareInfos1'");
    view = finder.findRequiredView(source, R.id.shareInfos2, "field 'shareInfos2'");
    target.shareInfos2 = finder.castView(view, R.id.shareInfos2, "field 'shareInfos2'");
    view = finder.findRequiredView(source, R.id.imageDaltetia, "field 'imageDaltetia'");
    target.imageDaltetia = finder.castView(view, R.id.imageDaltetia, "field 'imageDaltetia'");
    // slidingLayout holds the map panel, whose state changes drive the open and close buttons.
    view = finder.findRequiredView(source, R.id.sliding_layout, "field 'slidingLayout'");
    target.slidingLayout = finder.castView(view, R.id.sliding_layout, "field 'slidingLayout'");
    view = finder.findRequiredView(source, R.id.connectedVia, "field 'connectedVia'");
    target.connectedVia = finder.castView(view, R.id.connectedVia, "field 'connectedVia'");
    // connectingState is the spinner that showConnecting shows and hideConnecting hides.
    view = finder.findRequiredView(source, R.id.connecting_state, "field 'connectingState'");
    target.connectingState = finder.castView(view, R.id.connecting_state, "field 'connectingState'");
    view = finder.findRequiredView(source, R.id.imageDaltetiaShadow, "field 'imageDaltetiaShadow'");
    // The field's declared type is plain View, so no cast is needed and any view type under this
    // id is accepted.
    target.imageDaltetiaShadow = view;
    view = finder.findRequiredView(source, R.id.lostText, "field 'lostText'");
    target.lostText = finder.castView(view, R.id.lostText, "field 'lostText'");
    view = finder.findRequiredView(source, R.id.daltetia_picto, "field 'daltetiaPicto'");
    target.daltetiaPicto = finder.castView(view, R.id.daltetia_picto, "field 'daltetiaPicto'");
    view = finder.findRequiredView(source, R.id.imageLayout, "field 'imageLayout'");
    target.imageLayout = finder.castView(view, R.id.imageLayout, "field 'imageLayout'");
    // shareScreen is looked up only to receive a click listener. No field keeps it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.shareScreen, "method 'openShareScreen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.openShareScreen();
      }
    });
    // Resources come from the context behind source. Each value is read once per bind and not
    // refreshed afterwards.
    Resources res = finder.getContext(source).getResources();
    // These colour ints feed colorForName, transparentColorFor and darkColorFor in the activity:
    // the plain shades colour the toolbar and marker, the dark ones the status bar, and the
    // transparent ones the map circle.
    target.white = res.getColor(R.color.white);
    target.very_light_grey = res.getColor(R.color.very_light_grey);
    target.color_daltetia_yellow_dark = res.getColor(R.color.color_daltetia_yellow_dark);
    target.color_daltetia_pink_dark = res.getColor(R.color.color_daltetia_pink_dark);
    target.color_daltetia_purple_dark = res.getColor(R.color.color_daltetia_purple_dark);
    target.color_daltetia_orange_dark = res.getColor(R.color.color_daltetia_orange_dark);
    target.color_daltetia_lacoste_dark = res.getColor(R.color.color_daltetia_lacoste_dark);
    target.color_daltetia_yellow = res.getColor(R.color.color_daltetia_yellow);
    target.color_daltetia_pink = res.getColor(R.color.color_daltetia_pink);
    target.color_daltetia_purple = res.getColor(R.color.color_daltetia_purple);
    target.color_daltetia_orange = res.getColor(R.color.color_daltetia_orange);
    target.color_daltetia_lacoste = res.getColor(R.color.color_daltetia_lacoste);
    target.color_daltetia_yellow_transparent = res.getColor(R.color.color_daltetia_yellow_transparent);
    target.color_daltetia_pink_transparent = res.getColor(R.color.color_daltetia_pink_transparent);
    target.color_daltetia_purple_transparent = res.getColor(R.color.color_daltetia_purple_transparent);
    target.color_daltetia_orange_transparent = res.getColor(R.color.color_daltetia_orange_transparent);
    target.color_daltetia_lacoste_transparent = res.getColor(R.color.color_daltetia_lacoste_transparent);
    // setLostMode swaps lost and lostSelected into lostImg. getPictoDrawable returns the picto
    // drawables, and refreshHeader sets the stroke drawables as the pictogram's background.
    target.lost = res.getDrawable(R.drawable.icon_lost);
    target.lostSelected = res.getDrawable(R.drawable.icon_lost_selected);
    target.pictoCar = res.getDrawable(R.drawable.picto_car_big);
    target.pictoBag = res.getDrawable(R.drawable.picto_bag_big);
    target.pictoKey = res.getDrawable(R.drawable.picto_key_big);
    target.pictoBike = res.getDrawable(R.drawable.picto_bike_big);
    target.pictoSuitcase = res.getDrawable(R.drawable.picto_suitcase_big);
    target.pictoLaptop = res.getDrawable(R.drawable.picto_laptop_big);
    target.pictoPet = res.getDrawable(R.drawable.picto_pet_big);
    target.pictoWallet = res.getDrawable(R.drawable.picto_wallet_big);
    target.pictoLacoste = res.getDrawable(R.drawable.lacoste_final_pub);
    target.orangeStroke = res.getDrawable(R.drawable.white_rounded_button_with_orange_stroke);
    target.yellowStroke = res.getDrawable(R.drawable.white_rounded_button_with_yellow_stroke);
    target.pinkStroke = res.getDrawable(R.drawable.white_rounded_button_with_pink_stroke);
    target.purpleStroke = res.getDrawable(R.drawable.white_rounded_button_with_purple_stroke);
    target.lacosteStroke = res.getDrawable(R.drawable.white_rounded_button_with_lacoste_stroke);
    // These strings feed refreshLastSeen and refreshSharing. share_sharedWith_many is used as a
    // String.format pattern that takes a first name and a count.
    target.noLocationFound = res.getString(R.string.label_location_notFound);
    target.share_sharedWith_many = res.getString(R.string.share_sharedWith_many_android);
    target.separator = res.getString(R.string.share_sharedWith_separator);
    target.separatorLast = res.getString(R.string.share_sharedWith_separator_last);
    target.nearbyLabel = res.getString(R.string.label_nearby);
    target.connectedSinceLabel = res.getString(R.string.label_connectedSince);
    target.connectedSinceSecondesLabel = res.getString(R.string.label_connectedSince_seconds);
    target.lastSeenLabel = res.getString(R.string.label_lastSeen);
    target.lastSeenSecondsLabel = res.getString(R.string.label_lastSeen_seconds);
  }

  /**
   * Clears each view field once the activity's views go away, so the activity object no longer
   * holds them. Resource fields are left as they are, and the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.tb = null;
    target.rssiLayout = null;
    target.rssiProgress = null;
    target.daltetiaRssi = null;
    target.connectedViaLayout = null;
    target.ringStateRotationLayout = null;
    target.sharesRotationLayout = null;
    target.lostRotationLayout = null;
    target.sharesImg = null;
    target.ringStateImg = null;
    target.lostImg = null;
    target.mapButtonOpen = null;
    target.mapButtonClose = null;
    target.left_icon = null;
    target.right_icon = null;
    target.middleIcon = null;
    target.middleText = null;
    target.lastSeen = null;
    target.lastAddress = null;
    target.shareInfos1 = null;
    target.shareInfos2 = null;
    target.imageDaltetia = null;
    target.slidingLayout = null;
    target.connectedVia = null;
    target.connectingState = null;
    target.imageDaltetiaShadow = null;
    target.lostText = null;
    target.daltetiaPicto = null;
    target.imageLayout = null;
  }
}
