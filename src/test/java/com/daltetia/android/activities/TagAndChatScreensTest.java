/*
 * Smoke test that the tag, user and chat screens open with the stored data read from DaoManager.
 * Ann and her tag Keys under serial 42 are stored first, plus conversation 7 holding one
 * notification message. The screens that show this data are checked for exact text, and every
 * other screen only has to stay open after it is created.
 */
package com.daltetia.android.activities;

import static com.daltetia.android.JobTests.open;
import static com.daltetia.android.JobTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.daltetia.android.JobTests;
import com.daltetia.android.R;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.dao.model.Thread;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagAndChatScreensTest {

    @Test
    public void screensOpenWithTheStoredTagUserAndConversation() {
        JobTests.storeAnnAndHerKeys();
        // Thread 7 holds one NOTIFICATION message. Its body is JSON whose daltetia field is itself
        // a JSON string carrying daltetia_alias Keys, and Keys is the chat title expected below.
        DaoManager.getInstance().insertThread(new Thread(7L));
        Message first = new Message(1L);
        first.setThread_id(7L);
        first.setType("NOTIFICATION");
        first.setDate(new Date());
        first.setUser_email("ann@example.com");
        first.setBody("{\"daltetia\":\"{\\\"daltetia_alias\\\":\\\"Keys\\\"}\"}");
        DaoManager.getInstance().insertMessage(first);

        // All tag screens get serial 42, the serial of the stored tag.
        Intent tag = new Intent().putExtra("DALTETIA_SN", 42L);
        assertEquals("Keys", text(open(DetailsActivity.class, tag), R.id.middle_text));
        assertTrue(text(open(CustomiseActivity.class, tag), R.id.belongSince).startsWith("Keys"));
        assertEquals("Keys", text(open(EditDaltetiaActivity.class, tag), R.id.daltetia_name_editText));
        assertEquals("Keys", text(open(ChatActivity.class, new Intent().putExtra("CONVERSATION_ID", 7L)), R.id.middle_text));
        // The user editor needs no extras; it shows the stored user's full name.
        assertEquals("Ann Lee", text(open(EditUserActivity.class, new Intent()), R.id.userName));
        Class<?>[] others = {AboutActivity.class, AboutAndHelpActivity.class, AddDaltetiaActivity.class, BondingActivity.class,
                ChoosePictoActivity.class, CreateAccountActivity.class, EditNewDaltetiaInfosActivity.class, EditNewDaltetiaPictureActivity.class};
        // The simple name is the failure message, so a failure shows which screen finished early.
        for (Class<?> screen : others) {
            assertFalse(screen.getSimpleName(), open(screen.asSubclass(Activity.class), tag).isFinishing());
        }
    }
}
