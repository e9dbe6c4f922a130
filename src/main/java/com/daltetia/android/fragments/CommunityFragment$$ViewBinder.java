/*
 * Connects CommunityFragment's annotated fields and click handlers to the views of its inflated
 * layout. bind finds each id, casts the view to the field's type and assigns it. It also installs
 * click listeners that call refreshDiscussionsList and returnDaltetia, and reads a dimension and a
 * format string from resources. unbind clears only the view fields.
 */
package com.daltetia.android.fragments;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltetia.android.R;
import com.daltetia.android.tools.AVLoadingIndicatorView;

// Generated code from Butter Knife. Do not modify!
public class CommunityFragment$$ViewBinder<T extends CommunityFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time when the id is absent from the layout, and the quoted
    // text names the field in that error.
    view = finder.findRequiredView(source, R.id.community_list, "field 'community_list'");
    target.community_list = finder.castView(view, R.id.community_list, "field 'community_list'");
    view = finder.findRequiredView(source, R.id.NoConversation, "field 'noConversationLayout'");
    target.noConversationLayout = finder.castView(view, R.id.NoConversation, "field 'noConversationLayout'");
    view = finder.findRequiredView(source, R.id.layoutConversation, "field 'conversationsListLayout'");
    target.conversationsListLayout = finder.castView(view, R.id.layoutConversation, "field 'conversationsListLayout'");
    view = finder.findRequiredView(source, R.id.discussionNb, "field 'discussionNb'");
    target.discussionNb = finder.castView(view, R.id.discussionNb, "field 'discussionNb'");
    view = finder.findRequiredView(source, R.id.loading_progress, "field 'loadingProgress'");
    target.loadingProgress = finder.castView(view, R.id.loading_progress, "field 'loadingProgress'");
    // loader is both a field and a click target, so this one lookup feeds both the cast and the
    // listener.
    view = finder.findRequiredView(source, R.id.loader, "field 'loader' and method 'refreshDiscussionsList'");
    target.loader = finder.castView(view, R.id.loader, "field 'loader'");
    // DebouncingOnClickListener drops further clicks until its reset has run, so a quick double
    // tap starts one refresh, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.refreshDiscussionsList();
      }
    });
    // No field holds this button; only the listener keeps a reference, through the view.
    view = finder.findRequiredView(source, R.id.btnReturnDaltetia, "method 'returnDaltetia'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.returnDaltetia();
      }
    });
    // Resources come from the context of source, so getDimensionPixelSize converts the dimension
    // to whole pixels for the current display.
    Resources res = finder.getContext(source).getResources();
    target.min_list_item = res.getDimensionPixelSize(R.dimen.min_list_item_community);
    target.header_returnDaltetia_discussions = res.getString(R.string.header_returnDaltetia_discussions);
  }

  /**
   * min_list_item and the header string are not cleared and keep their values after unbind.
   */
  @Override public void unbind(T target) {
    target.community_list = null;
    target.noConversationLayout = null;
    target.conversationsListLayout = null;
    target.discussionNb = null;
    target.loadingProgress = null;
    target.loader = null;
  }
}
