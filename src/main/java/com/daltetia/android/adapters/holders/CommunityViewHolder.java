/*
 * Holds one conversation row and turns taps on it into opening the chat screen. Every tap, whether
 * on a child view or on the whole row, goes through notifyClick to the current ItemActionListener
 * with the adapter position and the tapped view's id. By default that listener is the holder
 * itself, whose onItemAction starts ChatActivity with conversationId as an extra. Both activity
 * and conversationId are public and must be set before a tap is handled.
 */
package com.daltetia.android.adapters.holders;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.daltetia.android.R;
import com.daltetia.android.listener.ItemActionListener;
import com.daltetia.android.activities.ChatActivity;

public class CommunityViewHolder extends RecyclerView.ViewHolder implements ItemActionListener {

    private final View itemView;
    private ItemActionListener listener;
    public Activity activity;
    public long conversationId;

    @Bind(R.id.conversation_title) public TextView conversation_title;
    @Bind(R.id.last_message_date) public TextView last_message_date;
    @Bind(R.id.daltetia_image) public CircularImageView conversation_image;
    @Bind(R.id.foundedBy) public TextView foundedBy;
    @Bind(R.id.last_message) public TextView last_message;
    @Bind(R.id.daltetiaImageLayout) public RelativeLayout daltetiaImageLayout;

    public CommunityViewHolder(View conversationItem) {
        super(conversationItem);
        ButterKnife.bind(this, conversationItem);
        this.itemView = conversationItem;
        // Makes the holder its own listener, so a tap opens the chat unless another listener
        // replaces it.
        setListener(this);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
        // The row-level listener reports the image id, so a tap outside the clickable children
        // looks like a tap on the image.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClick(R.id.daltetia_image);
            }
        });
    }

    private void notifyClick(int id) {
        if (listener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter's data is
            // changing; the default onItemAction ignores the position.
            listener.onItemAction(getAdapterPosition(), id, this);
        }
    }

    @OnClick(R.id.conversation_title) public void onTitleClick() {
        notifyClick(R.id.conversation_title);
    }
    @OnClick(R.id.last_message_date) public void onlastMessageDateClick() {
        notifyClick(R.id.last_message_date);
    }
    @OnClick(R.id.daltetia_image) public void onConversationImageClick() {
        notifyClick(R.id.daltetia_image);
    }
    @OnClick(R.id.foundedBy) public void onLastPersonMessagedClick() {
        notifyClick(R.id.foundedBy);
    }
    @OnClick(R.id.last_message) public void onLastMessageClick() {
        notifyClick(R.id.last_message);
    }

    @Override public void onItemAction(int position, int id, RecyclerView.ViewHolder holder) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("CONVERSATION_ID", conversationId);
        activity.startActivity(intent);
    }
}
