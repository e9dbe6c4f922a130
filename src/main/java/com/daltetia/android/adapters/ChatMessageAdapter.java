/*
 * Feeds a ListView with one thread's chat messages, loaded from DaoManager by thread id.
 * loadThread splits the thread's message list into server messages (id zero or more) and pending
 * ones (negative id), and getView shows the server messages first in stored order, then the
 * pending ones in reverse. Each row is inflated from one of two layouts by the message's user type
 * and gets its text, a relative time, and either an avatar picture or a round initial drawable;
 * notification bodies are turned into a sentence by buildNotificationText. The first time a user
 * without an avatar colour is drawn, a random colour is saved on that user and written back
 * through DaoManager.
 */
package com.daltetia.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amulyakhare.textdrawable.TextDrawable;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.daltetia.android.R;
import com.daltetia.android.activities.ChatActivity;
import com.daltetia.android.adapters.holders.ChatUser1Holder;
import com.daltetia.android.adapters.holders.ChatUser2Holder;
import com.daltetia.android.tools.chat.ChatUserType;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends BaseAdapter {

    // ---------------------------------------------
    // Class fields
    // ---------------------------------------------
    private static final String TAG = ChatMessageAdapter.class.getName();

    /**
     * Read only by the constructor, which loads this thread once.
     */
    private final Long threadId;
    /**
     * messages is the whole thread list in stored order; serverMessages and pendingMessages split
     * it by id sign, and getView reads rows from the two halves while getCount and getItemViewType
     * use messages.
     */
    private List<Message> messages;
    private List<Message> serverMessages;
    private List<Message> pendingMessages;
    private com.daltetia.sdk.dao.model.Thread thread;

    /**
     * 24-hour hours and minutes, such as 14:05.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private Context context;


    public ChatMessageAdapter(Long threadId, Context context) {
        this.context = context;
        this.threadId = threadId;
        this.loadThread(this.threadId);
    }

    /**
     * Replaces all three lists from DaoManager's thread. It doesn't notify the ListView, so a
     * caller reloading later has to refresh the view itself.
     */
    public void loadThread(Long threadId) {

        this.thread = DaoManager.getInstance().getThread(threadId);
        this.thread.resetMessagesList();
        this.messages = this.thread.getMessagesList();
        // A first pass counts pending messages so both lists can be created with exact capacities,
        // for example 3 and 2 for five messages with two negative ids.
        int pendingMessagesCount = 0;
        for (Message message : messages) {
            if (message.getId() < 0) {
                pendingMessagesCount++;
            }
        }
        this.pendingMessages = new ArrayList<>(pendingMessagesCount);
        this.serverMessages = new ArrayList<>(this.messages.size() - pendingMessagesCount);


        // The second pass keeps each message's relative order inside its own list.
        for (Message message : messages) {
            // messages with a negative id are pending
            if (message.getId() < 0) {
                this.pendingMessages.add(message);
            } else {
                this.serverMessages.add(message);
            }
        }

    }


    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Row ids are just positions, so they change whenever the list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        ChatUser1Holder user1Holder;
        ChatUser2Holder user2Holder;
        int avatarColor;
        // A fresh opaque random colour is drawn for every row, but it is only used and saved when
        // the user has no stored colour. Otherwise the stored colour replaces it.
        Random rnd = new Random();
        avatarColor = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        Message currentMessage = this.messages.get(position);


        // Positions below the server count map straight to serverMessages; the rest count back
        // from the end. With 3 server and 2 pending messages, position 3 reads pending index
        // (5-1)-3 = 1 and position 4 reads index 0, so pending messages appear newest-added first.
        if (position < this.serverMessages.size()) {
            currentMessage = serverMessages.get(position);
        } else {
            currentMessage = this.pendingMessages.get((this.messages.size() - 1) - position);
        }
        if (currentMessage.getUserType() == ChatUserType.OTHER) {

            // A new row is inflated on every call, and its holder is stored as the view's tag.
            view = LayoutInflater.from(this.context).inflate(R.layout.chat_user1_item, null, false);
            user1Holder = new ChatUser1Holder(view);
            view.setTag(user1Holder);

            if (currentMessage.getType().equals("NOTIFICATION")) {
                user1Holder.messageTextView.setText(buildNotificationText(currentMessage, false));
            } else {
                user1Holder.messageTextView.setText(currentMessage.getBody());
            }

            // Dates later than now, or missing, are clamped to now, so the relative time never
            // shows the future.
            long time = currentMessage.getDate() == null || currentMessage.getDate().getTime() > new Date().getTime() ? new Date().getTime() : currentMessage.getDate().getTime();
            user1Holder.timeTextView.setReferenceTime(time);
            if (currentMessage.getUser().getAvatar_url() != null) {
                user1Holder.avatar_picture.setVisibility(View.VISIBLE);
                user1Holder.avatar.setVisibility(View.INVISIBLE);
                Picasso.with(this.context).load(currentMessage.getUser().getAvatar_url()).into(user1Holder.avatar_picture);
            } else {
                user1Holder.avatar_picture.setVisibility(View.INVISIBLE);
                user1Holder.avatar.setVisibility(View.VISIBLE);
                // The initial is the first character of the user's toString; an empty string stays
                // empty.
                String initial = currentMessage.getUser().toString();
                if (initial.length() > 0) {
                    initial = initial.substring(0, 1);
                }

                // Once a colour is saved and updateUser has run, later rows for the same user draw
                // with that same colour instead of a new random one.
                if (currentMessage.getUser().getUser_avatar_color() != null) {
                    avatarColor = currentMessage.getUser().getUser_avatar_color();
                } else {
                    currentMessage.getUser().setUser_avatar_color(avatarColor);

                    // update database
                    DaoManager.getInstance().updateUser(currentMessage.getUser());
                }
                TextDrawable drawable = TextDrawable.builder().buildRound(initial, avatarColor);
                user1Holder.avatar.setImageDrawable(drawable);
            }

            String lastName = currentMessage.getUser().getLast_name();
            // First name plus last initial: "Ana" and "Lopez" give "Ana L."; a null or empty last
            // name gives just "Ana".
            user1Holder.sender.setText(currentMessage.getUser().getFirst_name() + (lastName != null && lastName.length() > 0 ? " " + lastName.substring(0, 1) + "." : ""));

        } else if (currentMessage.getUserType() == ChatUserType.SELF) {

            view = LayoutInflater.from(this.context).inflate(R.layout.chat_user2_item, null, false);
            user2Holder = new ChatUser2Holder(view);
            view.setTag(user2Holder);

            // Current wististami user

            if (DaltetiaManager.getInstance().getCurrentUser().getAvatar_url() != null) {
                // The current user's avatar URL decides which avatar view is visible. The hidden
                // one is INVISIBLE, so it still takes up its place in the layout.
                user2Holder.avatar_picture.setVisibility(View.VISIBLE);
                user2Holder.avatar.setVisibility(View.INVISIBLE);
                Picasso.with(this.context).load(currentMessage.getUser().getAvatar_url()).into(user2Holder.avatar_picture);
            } else {
                user2Holder.avatar_picture.setVisibility(View.INVISIBLE);
                user2Holder.avatar.setVisibility(View.VISIBLE);

                // Same initial and colour rules as for other users, applied to the current user
                // from DaltetiaManager.
                String initial = DaltetiaManager.getInstance().getCurrentUser().toString();
                if (initial.length() > 0) {
                    initial = initial.substring(0, 1);
                }

                if (DaltetiaManager.getInstance().getCurrentUser().getUser_avatar_color() != null) {
                    avatarColor = DaltetiaManager.getInstance().getCurrentUser().getUser_avatar_color();
                } else {
                    DaltetiaManager.getInstance().getCurrentUser().setUser_avatar_color(avatarColor);

                    // update database
                    DaoManager.getInstance().updateUser(DaltetiaManager.getInstance().getCurrentUser());
                }

                TextDrawable drawable = TextDrawable.builder().buildRound(initial, avatarColor);
                user2Holder.avatar.setImageDrawable(drawable);
            }


            if (currentMessage.getType().equals("NOTIFICATION")) {
                user2Holder.messageTextView.setText(buildNotificationText(currentMessage, true));
            } else {
                user2Holder.messageTextView.setText(currentMessage.getBody());
            }

            long time = currentMessage.getDate() == null || currentMessage.getDate().getTime() > new Date().getTime() ? new Date().getTime() : currentMessage.getDate().getTime();
            user2Holder.timeTextView.setReferenceTime(time);
        }

        // view starts as null, so a user type that is neither OTHER nor SELF leaves it null when
        // it is returned.
        return view;
    }

    /**
     * Same JSON layout and fallback as in the community list, but errors are only logged. The
     * result, parsed or raw, goes through ChatActivity.unescapeUnicode.
     */
    private String buildNotificationText(Message message, boolean isSender) {
        String label = message.getBody();
        try {
            JSONObject notificationObject = new JSONObject(message.getBody());
            JSONObject daltetiaObject = new JSONObject(notificationObject.getString("daltetia"));
            String daltetia = daltetiaObject.getString("daltetia_alias");
            JSONObject userObject = new JSONObject(notificationObject.getString("user"));
            String userName = userObject.getString("first_name");
            JSONObject ownerObject = new JSONObject(notificationObject.getString("owner"));
            String ownerName = ownerObject.getString("first_name");
            if (isSender) {
                // With user Ana, alias Key and owner Ben, the sender string takes (Ana, Key, Ben)
                // and the receiver string takes (Ben, Key, Ana).
                label = this.context.getResources().getString(R.string.label_chat_firstMessage_sender_android, userName, daltetia, ownerName);
            } else {
                label = this.context.getResources().getString(R.string.label_chat_firstMessage_receiver_android, ownerName, daltetia, userName);
            }

        } catch (JSONException e) {
            Logger.t(TAG).e(e.getMessage());
        }
        return ChatActivity.unescapeUnicode(label);
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, one per user type. ListView needs every getItemViewType value to be below
        // this count, so the ordinal of each user type shown here must be 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return this.messages.get(position).getUserType().ordinal();
    }
}
