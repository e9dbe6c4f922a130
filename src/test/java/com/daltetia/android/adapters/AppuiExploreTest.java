package com.daltetia.android.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetia.android.R;
import com.daltetia.android.fragments.CommunityFragment;
import com.daltetia.android.fragments.MyAccountFragment;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.dao.model.Thread;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.device.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppuiExploreTest {
    @Test
    public void explore() {
        DaltetiaManager.getInstance().getPreferences().edit()
                .putString(DeviceManager.CURRENT_USER_KEY, "ann@example.com")
                .putString(DeviceManager.AUTH_TOKEN_KEY, "token").commit();
        User ann = new User(); ann.setEmail("ann@example.com"); ann.setFirst_name("Ann"); ann.setLast_name("Lee");
        DaoManager.getInstance().addUser(ann);
        User bob = new User(); bob.setEmail("bob@example.com"); bob.setFirst_name("Bob"); bob.setLast_name("Ray");
        DaoManager.getInstance().addUser(bob);
        Thread t = new Thread(7L); t.setTitle("Keys"); t.setCreator_email("bob@example.com");
        Message m1 = new Message(1L); m1.setBody("{\"daltetia\":\"{\\\"daltetia_alias\\\":\\\"Keys\\\",\\\"daltetia_picture\\\":null}\",\"user\":\"{\\\"first_name\\\":\\\"Bob\\\"}\",\"owner\":\"{\\\"first_name\\\":\\\"Ann\\\"}\"}");
        m1.setType("NOTIFICATION"); m1.setDate(new Date()); m1.setUser_email("bob@example.com"); m1.setThread_id(7L);
        Message m2 = new Message(2L); m2.setBody("Hello \\u00e9"); m2.setType("TEXT"); m2.setDate(new Date()); m2.setUser_email("ann@example.com"); m2.setThread_id(7L);
        DaoManager.getInstance().insertMessage(m1);
        DaoManager.getInstance().insertMessage(m2);
        t.setLast_message_id(2L);
        DaoManager.getInstance().insertThread(t);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        FrameLayout root = new FrameLayout(activity); root.setId(12345);
        activity.setContentView(root);
        CommunityFragment community = new CommunityFragment();
        activity.getSupportFragmentManager().beginTransaction().add(12345, community).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TextView nb = (TextView) community.getView().findViewById(R.id.discussionNb);
        System.out.println("EXPLORE discussions: " + nb.getText());
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) community.getView().findViewById(R.id.community_list);
        System.out.println("EXPLORE rows: " + list.getChildCount());
        View row = list.getChildAt(0);
        System.out.println("EXPLORE title: " + ((TextView) row.findViewById(R.id.conversation_title)).getText()
                + " | " + ((TextView) row.findViewById(R.id.foundedBy)).getText() + " | " + ((TextView) row.findViewById(R.id.last_message)).getText());
        row.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        System.out.println("EXPLORE chat: " + chat + " " + chat.getLongExtra("CONVERSATION_ID", -1));

        ChatMessageAdapter chatAdapter = new ChatMessageAdapter(7L, activity);
        for (int i = 0; i < chatAdapter.getCount(); i++) {
            View v = chatAdapter.getView(i, null, new ListView(activity));
            TextView text = (TextView) v.findViewById(i == 0 ? R.id.chat_message_text1 : R.id.chat_message_text2);
            System.out.println("EXPLORE chat row " + i + ": " + text.getText());
        }
        DaltetiaChoiceAdapter choice = new DaltetiaChoiceAdapter(activity, new String[]{"A", "B"}, new String[]{"a", "b"}, null);
        System.out.println("EXPLORE choice: " + ((TextView) choice.getView(1, null, new ListView(activity)).findViewById(R.id.title)).getText());

        MyAccountFragment account = new MyAccountFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(12345, account).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EXPLORE account: " + ((TextView) account.getView().findViewById(R.id.userName)).getText() + " " + ((TextView) account.getView().findViewById(R.id.userEmail)).getText());
        account.getView().findViewById(R.id.disconnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EXPLORE dialog shown");
    }
}
