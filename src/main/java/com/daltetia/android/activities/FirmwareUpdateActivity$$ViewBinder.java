/*
 * Connects a FirmwareUpdateActivity to its layout and resources through ButterKnife's Finder. bind
 * first finds each view by id, casts it to its field's type and stores it. It then reads colors,
 * drawables and one string from the Resources of the source's context into the activity's fields.
 * unbind clears only the ten view fields, so the resource values stay set. bind needs the layout
 * already in place, which is why the activity binds right after setContentView.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.daltetia.android.R;

/**
 * The type bound lets the same binder fill the fields of the activity or of any subclass of it.
 */
public class FirmwareUpdateActivity$$ViewBinder<T extends FirmwareUpdateActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the id is absent from the inflated layout, and the quoted field
   * name is the text used in that failure. castView then converts the view to the field's declared
   * type, so a widget of the wrong class fails here rather than at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
    target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
    view = finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'");
    target.rightIcon = finder.castView(view, R.id.right_icon, "field 'rightIcon'");
    view = finder.findRequiredView(source, R.id.left_icon, "field 'leftIcon'");
    target.leftIcon = finder.castView(view, R.id.left_icon, "field 'leftIcon'");
    view = finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'");
    target.middleIcon = finder.castView(view, R.id.middle_icon, "field 'middleIcon'");
    view = finder.findRequiredView(source, R.id.middle_text, "field 'middleText'");
    target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
    view = finder.findRequiredView(source, R.id.firmware_update_header_text, "field 'firmwareUpdateHeaderText'");
    target.firmwareUpdateHeaderText = finder.castView(view, R.id.firmware_update_header_text, "field 'firmwareUpdateHeaderText'");
    view = finder.findRequiredView(source, R.id.firmware_update_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.firmware_update_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.firmware_update_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.firmware_update_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.daltetia_picto, "field 'daltetiaPicto'");
    target.daltetiaPicto = finder.castView(view, R.id.daltetia_picto, "field 'daltetiaPicto'");
    view = finder.findRequiredView(source, R.id.daltetia_picture, "field 'daltetiaPicture'");
    target.daltetiaPicture = finder.castView(view, R.id.daltetia_picture, "field 'daltetiaPicture'");
    // Each resource value is read once per bind call, so it reflects the configuration in effect
    // when bind ran.
    Resources res = finder.getContext(source).getResources();
    target.daltetiaColorLacoste = res.getColor(R.color.color_daltetia_lacoste);
    target.daltetiaColorPurple = res.getColor(R.color.color_daltetia_purple);
    target.daltetiaColorOrange = res.getColor(R.color.color_daltetia_orange);
    target.daltetiaColorPink = res.getColor(R.color.color_daltetia_pink);
    target.daltetiaColorYellow = res.getColor(R.color.color_daltetia_yellow);
    target.gray = res.getColor(R.color.gray);
    target.accent = res.getColor(R.color.accent);
    target.color_daltetia_yellow_dark = res.getColor(R.color.color_daltetia_yellow_dark);
    target.color_daltetia_pink_dark = res.getColor(R.color.color_daltetia_pink_dark);
    target.color_daltetia_purple_dark = res.getColor(R.color.color_daltetia_purple_dark);
    target.color_daltetia_orange_dark = res.getColor(R.color.color_daltetia_orange_dark);
    target.color_daltetia_lacoste_dark = res.getColor(R.color.color_daltetia_lacoste_dark);
    target.pictoCar = res.getDrawable(R.drawable.picto_car);
    target.pictoBag = res.getDrawable(R.drawable.picto_bag);
    target.pictoKey = res.getDrawable(R.drawable.picto_key);
    target.pictoBike = res.getDrawable(R.drawable.picto_bike);
    target.pictoSuitcase = res.getDrawable(R.drawable.picto_suitcase);
    target.pictoLaptop = res.getDrawable(R.drawable.picto_laptop);
    target.pictoPet = res.getDrawable(R.drawable.picto_pet);
    target.pictoWallet = res.getDrawable(R.drawable.picto_wallet);
    target.pictoLacoste = res.getDrawable(R.drawable.lacoste_final_pub);
    target.error_daltetiaNameCouldNotBeEmpty = res.getString(R.string.dialog_message_name_empty);
  }

  /**
   * Nulls the view references so the views can be released, while the bound colors, drawables and
   * string are left as they are.
   */
  @Override public void unbind(T target) {
    target.tb = null;
    target.rightIcon = null;
    target.leftIcon = null;
    target.middleIcon = null;
    target.middleText = null;
    target.firmwareUpdateHeaderText = null;
    target.progressBar = null;
    target.progress = null;
    target.daltetiaPicto = null;
    target.daltetiaPicture = null;
  }
}
