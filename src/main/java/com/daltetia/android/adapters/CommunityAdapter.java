/*
 * Shows the stored chat threads as RecyclerView rows and reads the thread list from DaoManager
 * afresh for the count and for every bind. The constructor binds colour and string resources onto
 * the adapter through ButterKnife and then builds the background colour pool from them. Each bound
 * row gets a random background colour, a title taken from the first message's JSON alias when
 * there is one, the last message's text (notifications rendered as a sentence naming user, alias
 * and owner) and its date, a founded-by line, and a picture from the first message's JSON or a
 * default drawable.
 */
package com.daltetia.android.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.daltetia.android.R;
import com.daltetia.android.adapters.holders.CommunityViewHolder;
import com.daltetia.android.tools.chat.ChatUserType;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.dao.model.Thread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityAdapter extends RecyclerView.Adapter {

    // ---------------------------------------------
    // Class fields
    // ---------------------------------------------
    private static final String TAG = CommunityAdapter.class.getName();

    // ---------------------------------------------
    // Resources
    // ---------------------------------------------

    @BindColor(R.color.white)
    int white;
    @BindColor(R.color.color_daltetia_yellow)
    int color_daltetia_yellow;
    @BindColor(R.color.color_daltetia_pink)
    int color_daltetia_pink;
    @BindColor(R.color.color_daltetia_purple)
    int color_daltetia_purple;
    @BindColor(R.color.color_daltetia_orange)
    int color_daltetia_orange;

    @BindString(R.string.label_discussions_foundBy)
    public String foundedBy;
    @BindString(R.string.generic_me)
    public String me;
    // Activity
    private final Activity activity;


    // Background colors
    private final ArrayList<Integer> colors;

    /**
     * Shared by every bind. Colours are drawn again each time a row is bound, so a thread's colour
     * can change when its row is rebound.
     */
    private final Random random;


    /**
     * Two-digit day and month, four-digit year, in the US locale. Used only for the last message's
     * date.
     */
    private final SimpleDateFormat dateFormat;

    public CommunityAdapter(FragmentActivity activity) {
        this.activity = activity;
        this.dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // This must come before the colours are added below. The list stores the int values, so
        // adding them first would store the fields' default 0.
        ButterKnife.bind(this, this.activity);

        this.colors = new ArrayList<>();
        this.colors.add(this.color_daltetia_orange);
        this.colors.add(this.color_daltetia_pink);
        this.colors.add(this.color_daltetia_purple);
        this.colors.add(this.color_daltetia_yellow);
        this.random = new Random();

    }

    public CommunityViewHolder createCommunityViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community, parent, false);
        CommunityViewHolder viewHolder = new CommunityViewHolder(view);
        viewHolder.activity = this.activity;
        // Binds this adapter's resource fields again, this time from the row view's context. The
        // colour pool already holds its values, so it doesn't change.
        ButterKnife.bind(this, view);
        return viewHolder;
    }

    private List<Thread> getThreads() {
        // Nothing is cached, so getItemCount and bindThreadView each use whatever list DaoManager
        // returns at that moment.
        return DaoManager.getInstance().getThreads();
    }

    public void bindThreadView(CommunityViewHolder viewHolder, int position) {
        // Get the thread corresponding to the ViewHolder
        Thread thread = this.getThreads().get(position);
        viewHolder.conversationId = thread.getId();

        // Set random background color
        viewHolder.daltetiaImageLayout.setBackgroundColor(this.colors.get(random.nextInt(colors.size())));

        Message message = thread.getLast_message();

        // Default styling for all threads
        viewHolder.conversation_image.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);


        // Customize ViewHolder with thread data
        String alias = this.getAlias(thread);
        String title = thread.getTitle();

        // The daltetia alias from the first message replaces the thread title. The alias is null
        // when there is no first message or its body lacks the keys.
        if (alias != null) {
            title = alias;
        }

        viewHolder.conversation_title.setText(title);
        // An empty string when the thread has no last message. A notification is rendered as sent
        // by self when its user type is SELF.
        String lastMessage = (message == null) ? "" : message.getBody();

        if (message != null && message.getType().equals("NOTIFICATION")) {
            boolean isSelf = message.getUserType() == ChatUserType.SELF;
            lastMessage = buildNotificationText(message, isSelf);
        }
        viewHolder.last_message.setText(lastMessage);
        if (message != null) {
            viewHolder.last_message_date.setText(this.dateFormat.format(message.getDate()));
        }
        // The creator counts as the current user when the emails match, and the "me" string
        // replaces the name; with no creator the name is empty. foundedBy is then used as the
        // format string.
        String creatorName = thread.getCreator() != null ? thread.getCreator().toString() : "";
        if (thread.getCreator() != null) {
            if (thread.getCreator().getEmail().equals(DaltetiaManager.getInstance().getCurrentUser().getEmail())) {
                creatorName = this.me;
            }
        }
        viewHolder.foundedBy.setText(String.format(this.foundedBy, creatorName));
        // Load the pictures of the thread into the viewHolder
        loadConversationImage(this.getPictureUrl(thread), viewHolder);

    }

    /**
     * Expects a body like {"daltetia": "...", "user": "...", "owner": "..."} whose three values are
     * themselves JSON text, hence the second parse of each. The sender and receiver strings take
     * the names in opposite order. If any key is missing or its value isn't JSON, the raw body is
     * returned and the error is logged and reported.
     */
    private String buildNotificationText(Message currentMessage, boolean isSender) {
        String label = currentMessage.getBody();
        try {
            JSONObject notificationObject = new JSONObject(currentMessage.getBody());
            JSONObject daltetiaObject = new JSONObject(notificationObject.getString("daltetia"));
            String daltetia = daltetiaObject.getString("daltetia_alias");
            JSONObject userObject = new JSONObject(notificationObject.getString("user"));
            String userName = userObject.getString("first_name");
            JSONObject ownerObject = new JSONObject(notificationObject.getString("owner"));
            String ownerName = ownerObject.getString("first_name");
            if (isSender) {
                // With user Ana, alias Key and owner Ben, the sender string gets (Ana, Key, Ben)
                // and the receiver string gets (Ben, Key, Ana).
                label = activity.getResources().getString(R.string.label_chat_firstMessage_sender_android, userName, daltetia, ownerName);
            } else {
                label = activity.getResources().getString(R.string.label_chat_firstMessage_receiver_android, ownerName, daltetia, userName);
            }

        } catch (JSONException e) {
            Logger.t(TAG).e(e.getMessage());
            Crashlytics.logException(e);
        }
        return label;
    }

    // Private methods
    private void loadConversationImage(String url, CommunityViewHolder viewHolder) {
        // The literal string "null" also counts as missing, because JSONObject.getString returns
        // "null" for a JSON null value. Both cases load the default picto_key drawable.
        if (url != null && !url.equals("null")) {
            Picasso.with(this.activity).load(url).fit().centerCrop().into(viewHolder.conversation_image);
        } else {
            Picasso.with(this.activity).load(R.drawable.picto_key).fit().centerCrop().into(viewHolder.conversation_image);
        }


    }

    /**
     * Reads daltetia_picture from the first message's nested "daltetia" JSON. A parse failure or
     * missing key only prints the stack trace and returns null, which loadConversationImage turns
     * into the default picture.
     */
    private String getPictureUrl(Thread thread) {
        String ret = null;
        Message message = thread.getFirstMessage();
        if (message != null) {
            try {
                JSONObject daltetiaObject = new JSONObject(new JSONObject(message.getBody()).getString("daltetia"));
                ret = daltetiaObject.getString("daltetia_picture");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Same lookup as getPictureUrl but for daltetia_alias, and failures are also reported to
     * Crashlytics. A null result keeps the thread's own title.
     */
    private String getAlias(Thread thread) {
        String ret = null;
        Message message = thread.getFirstMessage();
        if (message != null) {
            try {
                JSONObject daltetiaObject = new JSONObject(new JSONObject(message.getBody()).getString("daltetia"));
                ret = daltetiaObject.getString("daltetia_alias");

            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public int getItemCount() {
        return this.getThreads().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindThreadView((CommunityViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder; viewType is passed along but not read by
        // createCommunityViewHolder.
        return createCommunityViewHolder(parent, viewType);
    }
}
