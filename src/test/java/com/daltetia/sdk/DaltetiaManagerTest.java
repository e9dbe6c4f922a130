/*
 * Tests DaltetiaManager's persisted login and its start on a phone without Bluetooth. Each test
 * replaces the static singletons. keepAppManager saves instance, eventBus and jobManager before
 * each test, and restoreAppManager puts them back afterwards. This way a manager a test builds
 * does not remain in place for later tests in the same JVM.
 */
package com.daltetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daltetia.android.JobTests;
import com.daltetia.sdk.device.DeviceManager;
import com.daltetia.sdk.ws.model.Credentials;
import com.daltetia.sdk.ws.model.LoginResponse;
import com.daltetia.sdk.ws.request.LoginRequest;
import com.birbit.android.jobqueue.JobManager;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class DaltetiaManagerTest {

    // The app's singletons stay in place for the other tests of this JVM.
    private DaltetiaManager appManager;
    private EventBus appEventBus;
    private JobManager appJobManager;

    @Before
    public void keepAppManager() {
        appManager = DaltetiaManager.instance;
        appEventBus = DaltetiaManager.eventBus;
        appJobManager = DaltetiaManager.jobManager;
    }

    @After
    public void restoreAppManager() {
        DaltetiaManager.instance = appManager;
        DaltetiaManager.eventBus = appEventBus;
        DaltetiaManager.jobManager = appJobManager;
    }

    @Test
    public void loginKeepsUserLoggedInForANewManager() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh manager on the test Application, installed before DeviceManager.init; the
        // assertion below requires it to start logged out.
        DaltetiaManager.instance = new DaltetiaManager(context);
        DeviceManager.init(context);
        assertFalse(DaltetiaManager.getInstance().isLoggedIn());

        // Gson builds the login body from JSON with the server's snake_case keys, as the client
        // would receive it.
        LoginResponse body = new Gson().fromJson(
                "{\"auth_token\":\"token-1\",\"refresh_token\":\"refresh-1\",\"user\":{\"email\":\"ann@example.com\"}}",
                LoginResponse.class);
        // The login result goes straight to DeviceManager's handler, bypassing both the network
        // and the event bus.
        DeviceManager.getInstance().onLoginEvent(new LoginRequest(new Credentials("ann@example.com", "secret"), Response.success(body)));

        assertTrue(DaltetiaManager.getInstance().isLoggedIn());
        // A second manager built afterwards must still report the login and the email, so the
        // login has to be stored beyond the first manager's memory.
        DaltetiaManager restarted = new DaltetiaManager(context);
        assertTrue(restarted.isLoggedIn());
        assertEquals("ann@example.com", restarted.getUserEmail());
        assertEquals("token-1", DeviceManager.getInstance().getAuthToken());
    }

    @Test
    public void phoneWithoutBluetoothStillStartsTheSdk() throws Exception {
        // From here on, Robolectric's Bluetooth shadow reports no adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Context context = RuntimeEnvironment.getApplication();
        DaltetiaManager.instance = new DaltetiaManager(context);
        // forget is called before init and again at the end, bracketing the DeviceManager this
        // test creates without Bluetooth.
        JobTests.forget(DeviceManager.class);
        DeviceManager.init(context);
        assertNotNull(DeviceManager.getInstance());
        JobTests.forget(DeviceManager.class);
    }
}
