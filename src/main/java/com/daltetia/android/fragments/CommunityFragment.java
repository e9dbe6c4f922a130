/*
 * Shows community discussions in a RecyclerView under a header that states their count, with a
 * refresh button and a button to the return screen. onCreateView inflates and binds the layout,
 * then attaches a CommunityAdapter. onResume registers with the shared event bus, redraws the list
 * and chooses the list layout or the empty layout from the adapter's item count. A refresh tap
 * swaps the loader button for a spinner and asks the API client for messages. A successful
 * MessagesListRefreshCompleteEvent, or an error event for the threads or messages list, swaps them
 * back.
 */
package com.daltetia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daltetia.android.R;
import com.daltetia.android.activities.ReturnBackADaltetiaActivity;
import com.daltetia.android.adapters.CommunityAdapter;
import com.daltetia.android.tools.AVLoadingIndicatorView;
import com.daltetia.android.ui.WrapContentLinearLayoutManager;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.dao.events.MessagesListRefreshCompleteEvent;
import com.daltetia.sdk.state.ThreadsRefreshedEvent;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.FailedResult;
import com.daltetia.sdk.ws.RequestInfo;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.request.NewMessageRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityFragment extends Fragment {

    @Bind(R.id.community_list)
    public RecyclerView community_list;
    @Bind(R.id.NoConversation)
    public LinearLayout noConversationLayout;
    @Bind(R.id.layoutConversation)
    public LinearLayout conversationsListLayout;
    @BindDimen(R.dimen.min_list_item_community)
    public int min_list_item;
    @BindString(R.string.header_returnDaltetia_discussions)
    public String header_returnDaltetia_discussions;
    @Bind(R.id.discussionNb)
    public TextView discussionNb;
    @Bind(R.id.loading_progress)
    public AVLoadingIndicatorView loadingProgress;
    @Bind(R.id.loader)
    public ImageButton loader;
    /**
     * Created in setupRecyclerView, so every handler that calls refreshAdapter relies on
     * onCreateView having run first.
     */
    private CommunityAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community, null);
        // Must come before setupViews, which reads community_list from the bound fields.
        ButterKnife.bind(this, rootView);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Vertical and not reversed, so the first adapter item sits at the top.
        community_list.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        community_list.setItemAnimator(new DefaultItemAnimator());
        adapter = new CommunityAdapter(getActivity());
        community_list.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run many times per view. greenrobot EventBus throws if an already
        // registered subscriber registers again, so registration is checked first.
        if (!DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.register(this);
        }
        refreshAdapter();
        // The empty-state choice is made only here; the event handlers update the count but never
        // toggle these layouts. Example: with 0 items the list layout is GONE and NoConversation
        // is VISIBLE.
        if (adapter.getItemCount() > 0) {
            conversationsListLayout.setVisibility(View.VISIBLE);
            noConversationLayout.setVisibility(View.GONE);
        } else {
            conversationsListLayout.setVisibility(View.GONE);
            noConversationLayout.setVisibility(View.VISIBLE);
        }
        // The header string is used as a format with the item count as its one argument, so with 3
        // items a %d in it becomes 3.
        discussionNb.setText(String.format(header_returnDaltetia_discussions, adapter.getItemCount()));
    }

    @OnClick(R.id.loader)
    public void refreshDiscussionsList() {
        // Hiding the button blocks a second refresh until an outcome event shows it again.
        loader.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        // The call returns at once; the outcome comes back through the subscriber methods below.
        DaltetiaApiClient.getInstance().loadMessages();
        AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.RefreshThreads);
    }

    @Override
    public void onPause() {
        // Between onPause and the next onResume, events are not delivered here; sticky ones are
        // still delivered when registration happens again.
        if (DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.unregister(this);
        }
        super.onPause();
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void updateConversationsList(ThreadsRefreshedEvent state) {
        // Removing the sticky event stops it from being delivered again at the next registration.
        DaltetiaManager.eventBus.removeStickyEvent(state);
        refreshAdapter();
        discussionNb.setText(String.format(header_returnDaltetia_discussions, adapter.getItemCount()));
    }

    @OnClick(R.id.btnReturnDaltetia)
    public void returnDaltetia() {
        Intent i = new Intent(getActivity(), ReturnBackADaltetiaActivity.class);
        startActivity(i);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onNewMessageFeteched(NewMessageRequest request) {
        // Only redraws the rows; the count in the header is left as it was.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagesListRefreshed(MessagesListRefreshCompleteEvent event) {
        // If the refresh fails, the button stays hidden and the spinner keeps showing, unless one
        // of the error handlers below matches.
        if (event.isSuccess()) {
            loader.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            refreshAdapter();
            discussionNb.setText(String.format(header_returnDaltetia_discussions, adapter.getItemCount()));
        }
    }

    //TODO:add error toast
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkError(RequestInfo info) {
        // Only threads-list and messages-list failures restore the button; errors from any other
        // API method leave the spinner as it is.
        if (info.getMethod().equals(ApiMethod.GET_THREADS_LIST) || info.getMethod().equals(ApiMethod.GET_MESSAGES_LIST)) {
            loader.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    //TODO:add error toast
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UnexpectedError(FailedResult failedResult) {
        // Same test as onNetworkError, but the method is read through getRequest on the failed
        // result.
        if (failedResult.getRequest().equals(ApiMethod.GET_THREADS_LIST) || failedResult.getRequest().equals(ApiMethod.GET_MESSAGES_LIST)) {
            loader.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
        }
    }

}
