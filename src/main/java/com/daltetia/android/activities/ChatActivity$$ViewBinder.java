/*
 * Binds the toolbar widgets, message list, text input, send button and root layout of a
 * ChatActivity into its fields, and reads the accent color into primary. Each id is required and
 * cast to its field's type. Two debounced click handlers are attached: the left toolbar icon calls
 * onBackClick, and the send button calls onMessageSend. unbind nulls the nine view fields and
 * leaves the primary color value alone.
 */
package com.daltetia.android.activities;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class ChatActivity$$ViewBinder<T extends com.daltetia.android.activities.ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar id is stored in the field named tb; the quoted text only labels the field in
    // error messages.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'tb'");
    target.tb = finder.castView(view, R.id.toolbar, "field 'tb'");
    // The description mentions both the field and the method because this view is also wired to
    // onBackClick just below.
    view = finder.findRequiredView(source, R.id.left_icon, "field 'left_icon' and method 'onBackClick'");
    target.left_icon = finder.castView(view, R.id.left_icon, "field 'left_icon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.right_icon, "field 'right_icon'");
    target.right_icon = finder.castView(view, R.id.right_icon, "field 'right_icon'");
    view = finder.findRequiredView(source, R.id.middle_icon, "field 'middleIcon'");
    target.middleIcon = finder.castView(view, R.id.middle_icon, "field 'middleIcon'");
    view = finder.findRequiredView(source, R.id.middle_text, "field 'middleText'");
    target.middleText = finder.castView(view, R.id.middle_text, "field 'middleText'");
    view = finder.findRequiredView(source, R.id.chat_list_view, "field 'chatListView'");
    target.chatListView = finder.castView(view, R.id.chat_list_view, "field 'chatListView'");
    view = finder.findRequiredView(source, R.id.message_input, "field 'message_input'");
    target.message_input = finder.castView(view, R.id.message_input, "field 'message_input'");
    view = finder.findRequiredView(source, R.id.send_message, "field 'send_message' and method 'onMessageSend'");
    target.send_message = finder.castView(view, R.id.send_message, "field 'send_message'");
    // The debounced listener drops taps that follow too closely, so a double tap does not send the
    // same text twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMessageSend();
      }
    });
    // castView fails if the chat_layout view in the layout is not a SizeNotifierRelativeLayout,
    // since the activity uses it as a keyboard size listener.
    view = finder.findRequiredView(source, R.id.chat_layout, "field 'sizeNotifierRelativeLayout'");
    target.sizeNotifierRelativeLayout = finder.castView(view, R.id.chat_layout, "field 'sizeNotifierRelativeLayout'");
    Resources res = finder.getContext(source).getResources();
    target.primary = res.getColor(R.color.accent);
  }

  /**
   * Fields are nulled in the same order they were bound; primary is an int and needs no clearing.
   */
  @Override public void unbind(T target) {
    target.tb = null;
    target.left_icon = null;
    target.right_icon = null;
    target.middleIcon = null;
    target.middleText = null;
    target.chatListView = null;
    target.message_input = null;
    target.send_message = null;
    target.sizeNotifierRelativeLayout = null;
  }
}
