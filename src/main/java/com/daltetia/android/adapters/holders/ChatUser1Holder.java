/*
 * Holds the views of one chat row (emoji message text, a relative timestamp, two avatar images and
 * a sender name) so an adapter can fill each row without repeated lookups.
 */
package com.daltetia.android.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.daltetia.android.R;

public class ChatUser1Holder extends RecyclerView.ViewHolder {

    @Bind(R.id.time_text) public RelativeTimeTextView timeTextView;

    @Bind(R.id.chat_message_text1) public EmojiconTextView messageTextView;

    @Bind(R.id.avatar) public ImageView avatar;

    @Bind(R.id.avatar_picture) public CircularImageView avatar_picture;

    @Bind(R.id.chat_company_reply_author) public TextView sender;

    public ChatUser1Holder(View chatUser1Item) {
        super(chatUser1Item);
        // Runs after super so every Bind field is filled from this same row view; until this line
        // each of them is null.
        ButterKnife.bind(this, chatUser1Item);
    }
}
