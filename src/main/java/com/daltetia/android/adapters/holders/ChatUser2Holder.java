/*
 * Holds the views of a second chat row layout (emoji message text, relative time, two avatar
 * images and an image for the message status), looked up once when the holder is created.
 */
package com.daltetia.android.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.daltetia.android.R;

public class ChatUser2Holder extends RecyclerView.ViewHolder {

    @Bind(R.id.chat_message_text2) public EmojiconTextView messageTextView;

    @Bind(R.id.time_text) public RelativeTimeTextView timeTextView;

    @Bind(R.id.avatar) public ImageView avatar;

    @Bind(R.id.avatar_picture) public CircularImageView avatar_picture;

    @Bind(R.id.user_reply_status) public ImageView messageStatus;

    public ChatUser2Holder(View chatUser2Item) {
        super(chatUser2Item);
        // Fills the five Bind fields from this row view; construction fails if the layout lacks
        // any of their ids.
        ButterKnife.bind(this, chatUser2Item);
    }
}
