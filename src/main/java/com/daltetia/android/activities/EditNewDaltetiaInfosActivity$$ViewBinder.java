/*
 * Connects EditNewDaltetiaInfosActivity to its inflated layout for ButterKnife. bind looks up each
 * required view by id and casts it into the matching target field. It also attaches listeners that
 * send clicks on next, the four colour buttons and editDaltetiaName, and text changes on the name
 * field, to the target's methods. It then resolves colour and string resources once into plain
 * fields. unbind clears only the view references, so the colour ints and the voila string stay set
 * after unbinding.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class EditNewDaltetiaInfosActivity$$ViewBinder<T extends EditNewDaltetiaInfosActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * For ButterKnife.bind(this) on an activity, source is the activity itself. The third argument
     * of each find or cast call is used only in the error raised when an id is missing or a view
     * has the wrong type.
     */
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
        // castView fails if the found view is not of the field's declared type, here Toolbar, so a
        // layout that changes a widget's class breaks binding at startup, not at first use.
        target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
        view = finder.findRequiredView(source, R.id.right_icon, "field 'rightIcon'");
        target.rightIcon = finder.castView(view, R.id.right_icon, "field 'rightIcon'");
        view = finder.findRequiredView(source, R.id.left_icon, "field 'leftIcon'");
        target.leftIcon = finder.castView(view, R.id.left_icon, "field 'leftIcon'");
        view = finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'");
        target.middleIcon = finder.castView(view, R.id.middle_icon, "field 'middleIcon'");
        view = finder.findRequiredView(source, R.id.middle_text, "field 'middleText'");
        target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
        // Each required view must exist in activity_edit_new_daltetia_infos; findRequiredView fails
        // rather than returning null.
        view = finder.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
        target.next = finder.castView(view, R.id.next, "field 'next'");
        // DebouncingOnClickListener ignores further clicks until the UI thread re-enables it, so a
        // quick double tap on next reaches target.next() once instead of opening the picture step
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.next();
            }
        });
        view = finder.findRequiredView(source, R.id.daltetia_name_editText, "field 'daltetiaName' and method 'checkForSaveEnable'");
        target.daltetiaName = finder.castView(view, R.id.daltetia_name_editText, "field 'daltetiaName'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                target.checkForSaveEnable();
            }

            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            public void afterTextChanged(Editable p1) {
            }
        });
        // The four colour buttons are wired the same way, each to its own choose method. Their
        // debouncing keeps a double tap from starting the scale animation twice.
        view = finder.findRequiredView(source, R.id.daltetia_yellow, "field 'daltetia_yellow' and method 'chooseYellow'");
        target.daltetia_yellow = finder.castView(view, R.id.daltetia_yellow, "field 'daltetia_yellow'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.chooseYellow();
            }
        });
        view = finder.findRequiredView(source, R.id.daltetia_pink, "field 'daltetia_pink' and method 'choosePink'");
        target.daltetia_pink = finder.castView(view, R.id.daltetia_pink, "field 'daltetia_pink'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.choosePink();
            }
        });
        view = finder.findRequiredView(source, R.id.daltetia_purple, "field 'daltetia_purple' and method 'choosePurple'");
        target.daltetia_purple = finder.castView(view, R.id.daltetia_purple, "field 'daltetia_purple'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.choosePurple();
            }
        });
        view = finder.findRequiredView(source, R.id.daltetia_orange, "field 'daltetia_orange' and method 'chooseOrange'");
        target.daltetia_orange = finder.castView(view, R.id.daltetia_orange, "field 'daltetia_orange'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.chooseOrange();
            }
        });
        view = finder.findRequiredView(source, R.id.layoutListOfColor, "field 'layoutListOfColor'");
        target.layoutListOfColor = finder.castView(view, R.id.layoutListOfColor, "field 'layoutListOfColor'");
        view = finder.findRequiredView(source, R.id.titleChooseColor, "field 'titleChooseColor'");
        target.titleChooseColor = finder.castView(view, R.id.titleChooseColor, "field 'titleChooseColor'");
        // This view gets a click listener but no field, so unbind has nothing of it to clear.
        view = finder.findRequiredView(source, R.id.editDaltetiaName, "method 'editDaltetiaName'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.editDaltetiaName();
            }
        });

        // Each colour is resolved once here to an ARGB int. The activity passes it straight to
        // setBackgroundColor, setTextColor and the status bar tint, with no further resource
        // lookups.
        Resources res = finder.getContext(source).getResources();
        target.daltetiaColorLacoste = res.getColor(R.color.color_daltetia_lacoste);
        target.daltetiaColorPurple = res.getColor(R.color.color_daltetia_purple);
        target.daltetiaColorOrange = res.getColor(R.color.color_daltetia_orange);
        target.daltetiaColorPink = res.getColor(R.color.color_daltetia_pink);
        target.daltetiaColorYellow = res.getColor(R.color.color_daltetia_yellow);
        target.daltetiaColorGray = res.getColor(R.color.color_daltetia_default);
        target.daltetiaColorDarkGray = res.getColor(R.color.dark_gray);
        target.accent = res.getColor(R.color.accent);
        target.color_daltetia_yellow_dark = res.getColor(R.color.color_daltetia_yellow_dark);
        target.color_daltetia_pink_dark = res.getColor(R.color.color_daltetia_pink_dark);
        target.color_daltetia_purple_dark = res.getColor(R.color.color_daltetia_purple_dark);
        target.color_daltetia_orange_dark = res.getColor(R.color.color_daltetia_orange_dark);
        target.color_daltetia_lacoste_dark = res.getColor(R.color.color_daltetia_lacoste_dark);
        // voila is the fallback alias that saveNameAndColor uses when the name field's text is
        // null.
        target.voila = res.getString(R.string.daltetia_name_voila);

    }

    /**
     * Only the view fields are nulled. The listeners attached in bind stay on their views and keep
     * a reference to target through the captured parameter.
     */
    public void unbind(T target) {
        target.tb = null;
        target.rightIcon = null;
        target.leftIcon = null;
        target.middleIcon = null;
        target.middleText = null;
        target.next = null;
        target.daltetiaName = null;
        target.daltetia_yellow = null;
        target.daltetia_pink = null;
        target.daltetia_purple = null;
        target.daltetia_orange = null;
        target.layoutListOfColor = null;
        target.titleChooseColor = null;
    }
}
