/*
 * Wires CustomiseActivity's views, click handlers and colour resources for ButterKnife. bind looks
 * up each required view in source through the Finder and casts it into the matching public field
 * of target. It attaches debouncing click listeners to the back icon and the customise row, then
 * copies fifteen colour ints from the context's resources. unbind clears the thirteen view fields
 * but leaves the colour ints. The activity calls bind only after setContentView, so every id it
 * asks for is already in the inflated layout.
 */
package com.daltetia.android.activities;

import android.view.View;

import com.daltetia.android.R;

public class CustomiseActivity$$ViewBinder<T extends com.daltetia.android.activities.CustomiseActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // A single local is reused for every lookup, so each listener set below belongs to the
        // view found by the findRequiredView call just before it.
        View view;
        // The quoted description is used only to build the error message when the id is not in the
        // layout or the view cannot be cast to the field's type.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
        target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
        view = finder.findRequiredView(source, R.id.middle_text, "field 'middleText'");
        target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
        view = finder.findRequiredView(source, R.id.belongSince, "field 'belongSinceText'");
        target.belongSinceText = finder.castView(view, R.id.belongSince, "field 'belongSinceText'");
        // This description names both a field and a method because the same view fills left_icon
        // and also receives the back-click listener below.
        view = finder.findRequiredView(source, R.id.left_icon, "field 'left_icon' and method 'onBackClick'");
        target.left_icon = finder.castView(view, R.id.left_icon, "field 'left_icon'");
        // ButterKnife's DebouncingOnClickListener calls doClick instead of onClick and swallows
        // rapid repeated taps, so a quick double tap on the back icon reaches onBackClick once.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        // target is a final parameter, so the anonymous listener can capture it
                        // and call back into the activity.
                        target.onBackClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.right_icon, "field 'right_icon'");
        target.right_icon = finder.castView(view, R.id.right_icon, "field 'right_icon'");
        view = finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'");
        target.middleIcon = finder.castView(view, R.id.middle_icon, "field 'middleIcon'");
        view = finder.findRequiredView(source, R.id.imageViewCustomize, "field 'cutomise_arrow'");
        target.cutomise_arrow = finder.castView(view, R.id.imageViewCustomize, "field 'cutomise_arrow'");
        view = finder.findRequiredView(source, R.id.imageViewAdvancedSettingsArrow, "field 'cutomiseMore_arrow'");
        target.cutomiseMore_arrow = finder.castView(view, R.id.imageViewAdvancedSettingsArrow, "field 'cutomiseMore_arrow'");
        view = finder.findRequiredView(source, R.id.relativeLayoutCustomise, "field 'relativeLayoutCustomise' and method 'onCustomiseDaltetiaClick'");
        target.relativeLayoutCustomise = finder.castView(view, R.id.relativeLayoutCustomise, "field 'relativeLayoutCustomise'");
        // Same pattern: view here is still relativeLayoutCustomise, and a tap opens the editor
        // through onCustomiseDaltetiaClick.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View v
                    ) {
                        target.onCustomiseDaltetiaClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.invertedElectronicLeashSwitch, "field 'invertedLeashSwitch'");
        target.invertedLeashSwitch = finder.castView(view, R.id.invertedElectronicLeashSwitch, "field 'invertedLeashSwitch'");
        view = finder.findRequiredView(source, R.id.electronicLeashSwitch, "field 'electronicLeashSwitch'");
        target.electronicLeashSwitch = finder.castView(view, R.id.electronicLeashSwitch, "field 'electronicLeashSwitch'");
        view = finder.findRequiredView(source, R.id.rootLayoutForElectronicLeash, "field 'rootLayoutForElectronicLeash'");
        target.rootLayoutForElectronicLeash = finder.castView(view, R.id.rootLayoutForElectronicLeash, "field 'rootLayoutForElectronicLeash'");
        view = finder.findRequiredView(source, R.id.rootLayoutForInversedElectronicLeash, "field 'rootLayoutForInversedElectronicLeash'");
        target.rootLayoutForInversedElectronicLeash = finder.castView(view, R.id.rootLayoutForInversedElectronicLeash, "field 'rootLayoutForInversedElectronicLeash'");
        // Resources come from the context of source. The colours are read once here, at bind time,
        // and are not read again while the activity lives.
        final android.content.res.Resources res = finder.getContext(source).getResources();
        // Each getColor call stores a packed ARGB int. getPrimaryColor and getDarkColor later pick
        // from these fields.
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
    }

    @Override
    public void unbind(
            T target
    ) {
        // Only the view references are cleared, so the activity no longer holds the views after
        // unbinding. The colour ints are plain values and stay set, and the click listeners stay
        // attached to their views.
        target.tb = null;
        target.middleText = null;
        target.belongSinceText = null;
        target.left_icon = null;
        target.right_icon = null;
        target.middleIcon = null;
        target.cutomise_arrow = null;
        target.cutomiseMore_arrow = null;
        target.relativeLayoutCustomise = null;
        target.invertedLeashSwitch = null;
        target.electronicLeashSwitch = null;
        target.rootLayoutForElectronicLeash = null;
        target.rootLayoutForInversedElectronicLeash = null;
    }
}
