/*
 * Connects an EditNewDaltetiaPictureActivity to its layout and resources. bind looks up each
 * required view by id and casts it into the matching field. It then hangs debounced click handlers
 * on three buttons that call next, setDaltetiaPicture and choosePicto, and loads colors, drawables
 * and strings from the source's resources into fields. unbind later clears only the view fields.
 * ButterKnife.bind in onCreate runs bind, so the activity must not touch any bound field before
 * that call.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

/**
 * Generic over T so the same binding serves any subclass of the activity. It can write
 * package-private fields such as daltetiaPicture and color_daltetia_yellow_dark because it sits in
 * the same package.
 */
public class EditNewDaltetiaPictureActivity$$ViewBinder<T extends EditNewDaltetiaPictureActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time, with the quoted description in its message, when the
    // layout has no view with this id. A missing view therefore shows up immediately and not at
    // first use.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
    // castView converts the view to the field's declared type, here a Toolbar, and fails with the
    // same description if the view is of another class.
    target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
    view = finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'");
    target.rightIcon = finder.castView(view, R.id.right_icon, "field 'rightIcon'");
    view = finder.findRequiredView(source, R.id.left_icon, "field 'leftIcon'");
    target.leftIcon = finder.castView(view, R.id.left_icon, "field 'leftIcon'");
    view = finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'");
    target.middleIcon = finder.castView(view, R.id.middle_icon, "field 'middleIcon'");
    view = finder.findRequiredView(source, R.id.middle_text, "field 'middleText'");
    target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
    view = finder.findRequiredView(source, R.id.daltetia_picto, "field 'daltetiaPicto'");
    target.daltetiaPicto = finder.castView(view, R.id.daltetia_picto, "field 'daltetiaPicto'");
    view = finder.findRequiredView(source, R.id.label_choose_picture, "field 'labelChoosePicture'");
    target.labelChoosePicture = finder.castView(view, R.id.label_choose_picture, "field 'labelChoosePicture'");
    view = finder.findRequiredView(source, R.id.daltetia_picture, "field 'daltetiaPicture'");
    target.daltetiaPicture = finder.castView(view, R.id.daltetia_picture, "field 'daltetiaPicture'");
    // For method bindings the view is kept only in the local variable. No field holds the button,
    // which is why unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.next, "method 'next'");
    // The debouncing listener drops a second tap that arrives before the first has been handled,
    // so one quick double tap on next does not run saveDaltetia twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.next();
      }
    });
    view = finder.findRequiredView(source, R.id.choosePicture, "method 'setDaltetiaPicture'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.setDaltetiaPicture();
      }
    });
    view = finder.findRequiredView(source, R.id.chooseIcon, "method 'choosePicto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.choosePicto();
      }
    });
    // All resource values are read once, at bind time, from the context of source, which is the
    // activity itself.
    Resources res = finder.getContext(source).getResources();
    target.daltetiaColorLacoste = res.getColor(R.color.color_daltetia_lacoste);
    target.daltetiaColorPurple = res.getColor(R.color.color_daltetia_purple);
    target.daltetiaColorOrange = res.getColor(R.color.color_daltetia_orange);
    target.daltetiaColorPink = res.getColor(R.color.color_daltetia_pink);
    target.daltetiaColorYellow = res.getColor(R.color.color_daltetia_yellow);
    target.color_daltetia_yellow_dark = res.getColor(R.color.color_daltetia_yellow_dark);
    target.color_daltetia_pink_dark = res.getColor(R.color.color_daltetia_pink_dark);
    target.color_daltetia_purple_dark = res.getColor(R.color.color_daltetia_purple_dark);
    target.color_daltetia_orange_dark = res.getColor(R.color.color_daltetia_orange_dark);
    target.color_daltetia_lacoste_dark = res.getColor(R.color.color_daltetia_lacoste_dark);
    target.orangeStroke = res.getDrawable(R.drawable.white_rounded_button_with_orange_stroke);
    target.yellowStroke = res.getDrawable(R.drawable.white_rounded_button_with_yellow_stroke);
    target.pinkStroke = res.getDrawable(R.drawable.white_rounded_button_with_pink_stroke);
    target.purpleStroke = res.getDrawable(R.drawable.white_rounded_button_with_purple_stroke);
    target.lacosteStroke = res.getDrawable(R.drawable.white_rounded_button_with_lacoste_stroke);
    target.pictoCar = res.getDrawable(R.drawable.picto_car);
    target.pictoBag = res.getDrawable(R.drawable.picto_bag);
    target.pictoKey = res.getDrawable(R.drawable.picto_key);
    target.pictoBike = res.getDrawable(R.drawable.picto_bike);
    target.pictoSuitcase = res.getDrawable(R.drawable.picto_suitcase);
    target.pictoLaptop = res.getDrawable(R.drawable.picto_laptop);
    target.pictoPet = res.getDrawable(R.drawable.picto_pet);
    target.pictoWallet = res.getDrawable(R.drawable.picto_wallet);
    target.pictoLacoste = res.getDrawable(R.drawable.lacoste_final_pub);
    target.addDaltetiaPicture = res.getString(R.string.label_addDaltetia_picture);
    target.voila = res.getString(R.string.daltetia_name_voila);
  }

  /**
   * Nulls exactly the eight view fields. Colors, drawables and strings keep their values, and the
   * click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.tb = null;
    target.rightIcon = null;
    target.leftIcon = null;
    target.middleIcon = null;
    target.middleText = null;
    target.daltetiaPicto = null;
    target.labelChoosePicture = null;
    target.daltetiaPicture = null;
  }
}
