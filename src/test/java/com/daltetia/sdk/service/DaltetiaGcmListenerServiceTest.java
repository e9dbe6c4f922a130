/*
 * Sends a MESSAGE push through DaltetiaGcmListenerService and checks the notification
 * DaltetiaService shows for it. The current user is put in the DAO and the preferences, and
 * DaltetiaService is created, before any push arrives. Because the push reaches the service on
 * background threads, the test polls with JobTests.await. The notification id is the push's
 * thread_id, and each notification's content intent carries that thread id.
 */
package com.daltetia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.daltetia.android.JobTests;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.device.DeviceManager;
import com.google.android.gms.gcm.GcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaltetiaGcmListenerServiceTest {

    @Test
    public void messagePushFromAnotherUserShowsNewMessageNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The current user differs from the push's author, which is the case under test.
        DaoManager.getInstance().addUser(new User("olive@example.com"));
        DaltetiaManager.getInstance().getPreferences().edit()
                .putString(DeviceManager.CURRENT_USER_KEY, "olive@example.com").commit();
        Robolectric.buildService(DaltetiaService.class).create();

        Bundle push = new Bundle();
        push.putString("id", "MESSAGE");
        push.putString("message_id", "77");
        push.putString("thread_id", "42");
        // The author's first_name fills the notification text.
        push.putString("author", "{\"email\":\"fred@example.com\",\"first_name\":\"Fred\"}");
        Robolectric.buildService(DaltetiaGcmListenerService.class,
                GcmListenerService.pushIntent(app, DaltetiaGcmListenerService.class, "sender", push))
                .create().startCommand(0, 1);

        // The push reaches DaltetiaService on background threads (listener, then event bus).
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under thread_id 42.
        JobTests.await("the notification", () -> shadowOf(manager).getNotification(42) != null);
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals("NEW MESSAGE", shadowOf(notification).getContentTitle().toString());
        assertEquals("Fred sent you a message.", shadowOf(notification).getContentText().toString());

        // A message in another thread: each notification still opens its own thread.
        push.putString("message_id", "78");
        push.putString("thread_id", "43");
        Robolectric.buildService(DaltetiaGcmListenerService.class,
                GcmListenerService.pushIntent(app, DaltetiaGcmListenerService.class, "sender", push))
                .create().startCommand(0, 1);
        JobTests.await("the second notification", () -> shadowOf(manager).getNotification(43) != null);
        // The saved intent's NEW_MESSAGE extra holds the thread id; 0 is returned if it is
        // missing.
        assertEquals(42L, shadowOf(shadowOf(manager).getNotification(42).contentIntent).getSavedIntent().getLongExtra("NEW_MESSAGE", 0));
        assertEquals(43L, shadowOf(shadowOf(manager).getNotification(43).contentIntent).getSavedIntent().getLongExtra("NEW_MESSAGE", 0));
    }
}
