/*
 * Connects a ChatUser1Holder's five public view fields to the views with matching ids inside its
 * item layout, and sets them back to null on unbind.
 */
package com.daltetia.android.adapters.holders;

import butterknife.ButterKnife;

import com.daltetia.android.R;

public class ChatUser1Holder$$ViewBinder<T extends ChatUser1Holder> implements ButterKnife.ViewBinder<T> {

  /**
   * Each field is found with findRequiredView, which fails with a message naming the quoted field
   * if the id is absent. castView then fails if the view is not of the field's type, so the row
   * layout must hold all five ids with matching view classes.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.messageTextView = finder.castView(finder.findRequiredView(source,
        R.id.chat_message_text1, "field 'messageTextView'"), R.id.chat_message_text1, "field 'messageTextView'");
    target.timeTextView = finder.castView(finder.findRequiredView(source,
        R.id.time_text, "field 'timeTextView'"), R.id.time_text, "field 'timeTextView'");
    target.avatar = finder.castView(finder.findRequiredView(source, R.id.avatar,
        "field 'avatar'"), R.id.avatar, "field 'avatar'");
    target.avatar_picture = finder.castView(finder.findRequiredView(source,
        R.id.avatar_picture, "field 'avatar_picture'"), R.id.avatar_picture, "field 'avatar_picture'");
    target.sender = finder.castView(finder.findRequiredView(source,
        R.id.chat_company_reply_author, "field 'sender'"), R.id.chat_company_reply_author, "field 'sender'");
  }

  @Override public void unbind(T target) {
    target.messageTextView = null;
    target.timeTextView = null;
    target.avatar = null;
    target.avatar_picture = null;
    target.sender = null;
  }
}
