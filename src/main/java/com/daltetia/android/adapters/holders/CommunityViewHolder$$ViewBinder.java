/*
 * Wires a CommunityViewHolder to its conversation row. Five child views are stored in fields and
 * given click listeners that call the matching handler on the holder; a sixth, the image layout,
 * is only stored. Unbind clears all six fields but leaves the listeners set on the views.
 */
package com.daltetia.android.adapters.holders;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;

public class CommunityViewHolder$$ViewBinder<T extends CommunityViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Each view is looked up once and reused for both the field and the listener, so the failure
    // message names both the field and the method.
    View titleView = finder.findRequiredView(source, R.id.conversation_title,
        "field 'conversation_title' and method 'onTitleClick'");
    target.conversation_title = finder.castView(titleView, R.id.conversation_title,
        "field 'conversation_title'");
    // DebouncingOnClickListener ignores a tap that arrives right after another debounced tap, so a
    // quick double tap calls the handler only once.
    titleView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onTitleClick();
      }
    });
    View dateView = finder.findRequiredView(source, R.id.last_message_date,
        "field 'last_message_date' and method 'onlastMessageDateClick'");
    target.last_message_date = finder.castView(dateView, R.id.last_message_date,
        "field 'last_message_date'");
    dateView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onlastMessageDateClick();
      }
    });
    View imageView = finder.findRequiredView(source, R.id.daltetia_image,
        "field 'conversation_image' and method 'onConversationImageClick'");
    // The field name differs from the layout id here: conversation_image is bound to
    // daltetia_image.
    target.conversation_image = finder.castView(imageView, R.id.daltetia_image,
        "field 'conversation_image'");
    imageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onConversationImageClick();
      }
    });
    View foundedByView = finder.findRequiredView(source, R.id.foundedBy,
        "field 'foundedBy' and method 'onLastPersonMessagedClick'");
    target.foundedBy = finder.castView(foundedByView, R.id.foundedBy, "field 'foundedBy'");
    foundedByView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onLastPersonMessagedClick();
      }
    });
    View lastMessageView = finder.findRequiredView(source, R.id.last_message,
        "field 'last_message' and method 'onLastMessageClick'");
    target.last_message = finder.castView(lastMessageView, R.id.last_message, "field 'last_message'");
    lastMessageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onLastMessageClick();
      }
    });
    // This is the only view bound without a click handler.
    target.daltetiaImageLayout = finder.castView(finder.findRequiredView(source,
        R.id.daltetiaImageLayout, "field 'daltetiaImageLayout'"), R.id.daltetiaImageLayout,
        "field 'daltetiaImageLayout'");
  }

  @Override public void unbind(T target) {
    target.conversation_title = null;
    target.last_message_date = null;
    target.conversation_image = null;
    target.foundedBy = null;
    target.last_message = null;
    target.daltetiaImageLayout = null;
  }
}
