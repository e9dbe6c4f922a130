/*
 * Connects an EditDaltetiaActivity to its inflated layout in one pass. Each id is looked up in
 * source, cast to the type of the matching target field and assigned. The same view then gets a
 * debounced click listener or a text watcher that forwards to a target method. After the views,
 * colors, drawables and one string are read from the resources of the context found through source
 * and stored in target fields. unbind clears only the view fields, so resource values stay on the
 * target afterwards.
 */
package com.daltetia.android.activities;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

/**
 * Wires views, click and text listeners, and resource values into an EditDaltetiaActivity. Every
 * view is required: findRequiredView throws, naming the quoted field or method, when the layout
 * lacks the id. Those strings are used only in that message, so they must be kept in step when a
 * field or method is renamed.
 */
public class EditDaltetiaActivity$$ViewBinder<T extends com.daltetia.android.activities.EditDaltetiaActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * Lookups run in a fixed order and each one throws as soon as an id is missing from the
	 * layout, so the fields after the missing id are left unset.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// One local is reused for every lookup, and each listener attaches to whichever view was
		// found just before it, so a lookup and its listener must stay next to each other.
		View view;
		view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
		// castView converts the found view to the declared type of tb, and it fails with the same
		// field message when the layout holds a view of an incompatible class.
		target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
		view = finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'");
		target.rightIcon = finder.castView(view, R.id.right_icon, "field 'rightIcon'");
		// A single lookup serves both the leftIcon field and the onBackClick handler, which is why
		// its message names both.
		view = finder.findRequiredView(source, R.id.left_icon, "field 'leftIcon' and method 'onBackClick'");
		target.leftIcon = finder.castView(view, R.id.left_icon, "field 'leftIcon'");
		// The library's debouncing listener ignores a click that arrives before clicks are
		// re-enabled on the main thread after the previous one, so a rapid double tap reaches
		// onBackClick only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onBackClick();
			}
		});
		view = finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'");
		target.middleIcon = finder.castView(view, R.id.middle_icon, "field 'middleIcon'");
		view = finder.findRequiredView(source, R.id.middle_text, "field 'middleText'");
		target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
		view = finder.findRequiredView(source, R.id.daltetia_name_editText, "field 'daltetiaName' and method 'checkForSaveEnable'");
		target.daltetiaName = finder.castView(view, R.id.daltetia_name_editText, "field 'daltetiaName'");
		((TextView) view).addTextChangedListener(new TextWatcher() {
			// The watcher is attached through a TextView cast because addTextChangedListener is
			// declared there. It fires on every change, including text set by code. Only
			// onTextChanged does work: it asks the target to re-evaluate the save button, and the
			// other two callbacks are empty.
			@Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
				target.checkForSaveEnable();
			}

			@Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
			}

			@Override public void afterTextChanged(Editable p0) {
			}
		});
		// Each of the four color buttons follows the same pattern: assign the field, then attach a
		// click listener that calls the matching choose method on the target.
		view = finder.findRequiredView(source, R.id.daltetia_yellow, "field 'daltetia_yellow' and method 'chooseYellow'");
		target.daltetia_yellow = finder.castView(view, R.id.daltetia_yellow, "field 'daltetia_yellow'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.chooseYellow();
			}
		});
		view = finder.findRequiredView(source, R.id.daltetia_pink, "field 'daltetia_pink' and method 'choosePink'");
		target.daltetia_pink = finder.castView(view, R.id.daltetia_pink, "field 'daltetia_pink'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.choosePink();
			}
		});
		view = finder.findRequiredView(source, R.id.daltetia_purple, "field 'daltetia_purple' and method 'choosePurple'");
		target.daltetia_purple = finder.castView(view, R.id.daltetia_purple, "field 'daltetia_purple'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.choosePurple();
			}
		});
		view = finder.findRequiredView(source, R.id.daltetia_orange, "field 'daltetia_orange' and method 'chooseOrange'");
		target.daltetia_orange = finder.castView(view, R.id.daltetia_orange, "field 'daltetia_orange'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.chooseOrange();
			}
		});
		view = finder.findRequiredView(source, R.id.daltetia_picto, "field 'daltetiaPicto'");
		target.daltetiaPicto = finder.castView(view, R.id.daltetia_picto, "field 'daltetiaPicto'");
		// The field and the handler have different names here, so both appear in the message.
		view = finder.findRequiredView(source, R.id.save, "field 'sauvegarder' and method 'save'");
		target.sauvegarder = finder.castView(view, R.id.save, "field 'sauvegarder'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.save();
			}
		});
		view = finder.findRequiredView(source, R.id.daltetia_picture, "field 'daltetiaPicture'");
		target.daltetiaPicture = finder.castView(view, R.id.daltetia_picture, "field 'daltetiaPicture'");
		view = finder.findRequiredView(source, R.id.titleChangeColorDaltetia, "field 'titleChangeColorDaltetia'");
		target.titleChangeColorDaltetia = finder.castView(view, R.id.titleChangeColorDaltetia, "field 'titleChangeColorDaltetia'");
		view = finder.findRequiredView(source, R.id.layoutColorDaltetia, "field 'layoutColorDaltetia'");
		target.layoutColorDaltetia = finder.castView(view, R.id.layoutColorDaltetia, "field 'layoutColorDaltetia'");
		view = finder.findRequiredView(source, R.id.trouseLacoste, "field 'trouseLacoste'");
		target.trouseLacoste = finder.castView(view, R.id.trouseLacoste, "field 'trouseLacoste'");
		// Each of the remaining four ids binds only a handler. No field is assigned, and the view
		// is held only long enough to attach its listener.
		view = finder.findRequiredView(source, R.id.editDaltetiaName, "method 'editDaltetiaName'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.editDaltetiaName();
			}
		});
		view = finder.findRequiredView(source, R.id.choosePicture, "method 'setDaltetiaPicture'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.setDaltetiaPicture();
			}
		});
		view = finder.findRequiredView(source, R.id.chooseIcon, "method 'choosePicto'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.choosePicto();
			}
		});
		view = finder.findRequiredView(source, R.id.cancel, "method 'cancel'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.cancel();
			}
		});

		// Resource values come from the context of the same source, so they follow that context's
		// current configuration.
		Context context = finder.getContext(source);
		Resources res = context.getResources();
		// getColor returns each color as a packed ARGB int. The activity later passes these ints
		// directly to setBackgroundColor, setTextColor, setBorderColor and the status bar tint.
		target.daltetiaColorPurple = res.getColor(R.color.color_daltetia_purple);
		target.daltetiaColorOrange = res.getColor(R.color.color_daltetia_orange);
		target.daltetiaColorPink = res.getColor(R.color.color_daltetia_pink);
		target.daltetiaColorYellow = res.getColor(R.color.color_daltetia_yellow);
		target.daltetiaColorLacoste = res.getColor(R.color.color_daltetia_lacoste);
		target.gray = res.getColor(R.color.gray);
		target.accent = res.getColor(R.color.accent);
		target.color_daltetia_yellow_dark = res.getColor(R.color.color_daltetia_yellow_dark);
		target.color_daltetia_pink_dark = res.getColor(R.color.color_daltetia_pink_dark);
		target.color_daltetia_purple_dark = res.getColor(R.color.color_daltetia_purple_dark);
		target.color_daltetia_orange_dark = res.getColor(R.color.color_daltetia_orange_dark);
		target.color_daltetia_lacoste_dark = res.getColor(R.color.color_daltetia_lacoste_dark);
		// Each stroke drawable becomes the picto background for one color. The picto drawables are
		// what getPictoDrawable returns for an icon key.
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
		target.error_daltetiaNameCouldNotBeEmpty = res.getString(R.string.dialog_message_name_empty);
	}

	/**
	 * Only the sixteen view fields are cleared; the color ints, drawables and string set in bind
	 * stay on the target, and the listeners stay on their views.
	 */
	@Override public void unbind(final T target) {
		target.tb = null;
		target.rightIcon = null;
		target.leftIcon = null;
		target.middleIcon = null;
		target.middleText = null;
		target.daltetiaName = null;
		target.daltetia_yellow = null;
		target.daltetia_pink = null;
		target.daltetia_purple = null;
		target.daltetia_orange = null;
		target.daltetiaPicto = null;
		target.sauvegarder = null;
		target.daltetiaPicture = null;
		target.titleChangeColorDaltetia = null;
		target.layoutColorDaltetia = null;
		target.trouseLacoste = null;
	}
}
