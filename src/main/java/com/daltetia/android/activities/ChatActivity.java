/*
 * Shows one message thread, chosen by the CONVERSATION_ID intent extra, with its title taken from
 * the first message's JSON body. Messages come from a ChatMessageAdapter, and new text is sent
 * through DaltetiaManager when the send button or the Enter key is pressed. The activity listens
 * on the SDK event bus only between onResume and onPause. Each message or thread event there
 * reloads the adapter for this conversation. The root layout reports keyboard size changes, and
 * the last keyboard height seen is stored in the "emoji" shared preferences.
 */
package com.daltetia.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.daltetia.DaltetiaApplication;
import com.daltetia.android.R;
import com.daltetia.android.adapters.ChatMessageAdapter;
import com.daltetia.android.tools.ImageUtils;
import com.daltetia.android.tools.chat.SizeNotifierRelativeLayout;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.events.MessagesListRefreshCompleteEvent;
import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.dao.model.Thread;
import com.daltetia.sdk.ws.request.NewMessageRequest;
import com.daltetia.sdk.ws.request.MessageThreadUpdateRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends RequestPermissionBaseActivity implements SizeNotifierRelativeLayout.OnSizeChangedListener {
    @Bind(R.id.toolbar)
    public Toolbar tb;
    @Bind(R.id.left_icon)
    public ImageButton left_icon;
    @Bind(R.id.right_icon)
    public ImageButton right_icon;
    @Bind(R.id.middle_icon)
    public ImageView middleIcon;
    @Bind(R.id.middle_text)
    public TextView middleText;
    @Bind(R.id.chat_list_view)
    ListView chatListView;
    @Bind(R.id.message_input)
    EmojiconEditText message_input;
    @Bind(R.id.send_message)
    ImageView send_message;
    @Bind(R.id.chat_layout)
    SizeNotifierRelativeLayout sizeNotifierRelativeLayout;
    @BindColor(R.color.accent)
    public int primary;

    private long conversationId;
    private ChatMessageAdapter adapter;
    /**
     * Captured in onCreate before any text is typed, so it holds the send button's initial filter.
     */
    private ColorFilter sendColorFilter;

    private final TextWatcher messageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1,
                                      final int i2) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i1,
                                  final int i2)
        {
            // afterTextChanged runs after this method for the same edit and sets the filter and
            // image again for every length, so its result is what remains.
            if (!message_input.getText().toString().equals(""))
            {
                send_message.setColorFilter(sendColorFilter);
                send_message.setImageResource(R.drawable.ic_chat_send);
            }
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // Empty input gets a gray tint and any other length the accent tint. Both cases use
            // the same active drawable.
            if (editable.length() == 0)
            {
                send_message.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                send_message.setImageResource(R.drawable.ic_chat_send_active);
            }
            else
            {
                send_message.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
                send_message.setImageResource(R.drawable.ic_chat_send_active);
            }
        }
    };

    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the key-down of Enter is handled. Returning true consumes it, so the default
            // Enter handling does not act on it.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
            {
                final EditText edittext = (EditText)view;

                if (view == message_input)
                    sendText(edittext.getText().toString());

                // The field is cleared after sendText, because sendText rereads the field's text
                // rather than using its argument.
                message_input.setText("");
                return true;
            }
            return false;
        }
    };

    public static String unescapeUnicode(CharSequence input) {
        StringBuffer b = new StringBuffer();
        Pattern p = Pattern.compile("\\\\u([0-9a-fA-F]{4,4})\\b");
        Matcher m = p.matcher(input);

        while(m.find()) {
            m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char)Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(b);

        return b.toString();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);


        // Get Thread ID.
        conversationId = getIntent().getLongExtra("CONVERSATION_ID", 0);
        // An extra of 0 is treated as missing. finish only schedules closing, so the rest of
        // onCreate still runs, and getThreadTitle accepts a null thread.
        if(conversationId == 0)
            finish();

        Thread thread = DaoManager.getInstance().getThread(conversationId);
        if (thread == null)
            finish();

        //Toolbar
        middleIcon.setVisibility(View.GONE);
        middleText.setVisibility(View.VISIBLE);

        left_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        right_icon.setVisibility(View.GONE);

        middleText.setText(getThreadTitle(thread));
        middleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        tb.setBackgroundColor(primary);
        // Stored in a static field on ImageUtils, where other code can read it.
        ImageUtils.statusBarHeight = getStatusBarHeight();

        sendColorFilter = send_message.getColorFilter();

        adapter = new ChatMessageAdapter(conversationId, this);
        chatListView.setAdapter(adapter);

        message_input.setOnKeyListener(enterKeyListener);
        message_input.addTextChangedListener(messageWatcher);

        // Makes this activity receive onKeyboardSizeChanged from the root layout.
        sizeNotifierRelativeLayout.listener = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The isRegistered checks matter because EventBus rejects registering the same subscriber
        // twice. Pairing registration with onPause limits updates to while the screen is in the
        // foreground.
        if( !DaltetiaManager.eventBus.isRegistered(this)) {
            DaltetiaManager.eventBus.register(this);
        }

        AnalyticsTracker.getInstance().logEvent(EventType.PAGE_VIEW, AnalyticsAction.Thread);
    }

    @Override
    protected void onPause() {

        if( DaltetiaManager.eventBus.isRegistered(this))
            DaltetiaManager.eventBus.unregister(this);

        super.onPause();
        AnalyticsTracker.getInstance().endTimedEvent(EventType.PAGE_VIEW, AnalyticsAction.Thread);
    }

    @OnClick(R.id.send_message)
    public void onMessageSend () {
        sendText(message_input.getText().toString());
        // Must follow sendText, for the same reason as in the Enter key listener.
        message_input.setText("");
        AnalyticsTracker.getInstance().logEvent(EventType.EVENT, AnalyticsAction.SendMessage);
    }

    private void sendText(String body) {
        // The argument is only used for this check. Whitespace-only text sends nothing, but the
        // message sent is the field's current text after unescaping.
        if (body.trim().length() == 0)
            return;
        DaltetiaManager.getInstance().createMessage(unescapeUnicode( message_input.getText().toString()), conversationId);
    }

    @OnClick(R.id.left_icon)
    public void onBackClick() {
        finish();
    }

    /**
     * The title is the daltetia_alias inside the "daltetia" value of the first message body, which
     * is itself read as text and parsed again. A null thread, no first message or any JSON error
     * gives an empty title; errors are also logged and reported.
     */
    private String getThreadTitle(Thread thread) {
        String daltetiaName = "";

        if( thread != null) {
            Message message = thread.getFirstMessage();

            if (message != null) {
                try {
                    JSONObject json = new JSONObject(message.getBody());
                    String daltetiaObject = json.getString("daltetia");
                    json = new JSONObject(daltetiaObject);
                    daltetiaName = json.getString("daltetia_alias");
                } catch (JSONException e) {
                    Logger.t("ChatActivity").e(e.getMessage());
                    Crashlytics.logException(e);
                }

            }
        }

        return daltetiaName;
    }

    /**
     * Updated only when a size report passes the checks in onKeyboardSizeChanged.
     */
    private int keyboardHeight = 0;
    /**
     * True when the previous size report was above zero.
     */
    private boolean keyboardVisible = false;

    @Override
    public void onKeyboardSizeChanged(int height)
    {
        Rect localRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);

        WindowManager wm = (WindowManager) DaltetiaApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) {
            return;
        }

        // Saving needs both a height above 50 dp and a keyboard that was already visible at the
        // previous report. For example, reports of 600 and then 620 after the keyboard was hidden
        // save only 620, because the first one only sets keyboardVisible.
        if (height > ImageUtils.dpToPx(50.0F) && keyboardVisible) {
            keyboardHeight = height;

            // commit writes the value synchronously.
            SharedPreferences preferences = DaltetiaApplication.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE);
            preferences.edit().putInt("kbd_height", keyboardHeight).commit();
        }

        // Any positive height counts as visible for the next call, even one below the 50 dp
        // threshold.
        keyboardVisible = height > 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if it is not found, the
        // result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Only successful sends reload here. onNewMessageFeteched receives the same event type too and
     * reloads every time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onNewMessageReceived(NewMessageRequest e) {
        if (e.isSuccess()) {
            // loadThread refills the adapter from storage for this conversation.
            // notifyDataSetChanged then redraws the list.
            adapter.loadThread(conversationId);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onThreadUpdated(MessageThreadUpdateRequest e) {
        // Any thread update reloads the whole conversation, whatever the event contains.
        adapter.loadThread(conversationId);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onMessagesUpdated(MessagesListRefreshCompleteEvent e) {
        adapter.loadThread(conversationId);
        adapter.notifyDataSetChanged();
    }

    /**
     * This method has no isSuccess check, so failed NewMessageRequest events also reload the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onNewMessageFeteched(NewMessageRequest e) {
        adapter.loadThread(conversationId);
        adapter.notifyDataSetChanged();
    }
}
