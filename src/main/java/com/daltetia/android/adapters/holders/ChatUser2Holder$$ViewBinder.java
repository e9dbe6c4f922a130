/*
 * Connects a ChatUser2Holder's five view fields to the views with matching ids in its item layout,
 * and sets them back to null on unbind. Unlike the first chat row, these include a reply status
 * image and no sender name.
 */
package com.daltetia.android.adapters.holders;

import butterknife.ButterKnife;

import com.daltetia.android.R;

public class ChatUser2Holder$$ViewBinder<T extends ChatUser2Holder> implements ButterKnife.ViewBinder<T> {

  /**
   * Every lookup is required, so binding fails with a message naming the quoted field if an id is
   * missing or its view has the wrong class. The layout for this row must therefore contain all
   * five.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.messageTextView = finder.castView(finder.findRequiredView(source,
        R.id.chat_message_text2, "field 'messageTextView'"), R.id.chat_message_text2, "field 'messageTextView'");
    target.messageStatus = finder.castView(finder.findRequiredView(source,
        R.id.user_reply_status, "field 'messageStatus'"), R.id.user_reply_status, "field 'messageStatus'");
    target.timeTextView = finder.castView(finder.findRequiredView(source,
        R.id.time_text, "field 'timeTextView'"), R.id.time_text, "field 'timeTextView'");
    target.avatar = finder.castView(finder.findRequiredView(source, R.id.avatar,
        "field 'avatar'"), R.id.avatar, "field 'avatar'");
    target.avatar_picture = finder.castView(finder.findRequiredView(source,
        R.id.avatar_picture, "field 'avatar_picture'"), R.id.avatar_picture, "field 'avatar_picture'");
  }

  @Override public void unbind(T target) {
    target.messageTextView = null;
    target.messageStatus = null;
    target.timeTextView = null;
    target.avatar = null;
    target.avatar_picture = null;
  }
}
