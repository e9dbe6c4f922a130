/*
 * Fetches a GCM registration token on the IntentService worker thread and posts it as a NameHolder
 * when it differs from the token DeviceManager holds. It always ends by broadcasting
 * "registrationComplete" locally, success or failure. The service runs in the foreground, with the
 * same channel setup as DaltetiaService but its own ids 1 and 2.
 */
package com.daltetia.sdk.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.iid.InstanceID;
import com.orhanobut.logger.Logger;
import com.daltetia.android.R;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.device.DeviceManager;
import com.daltetia.sdk.state.NameHolder;

/**
 * Async registration
 */
public class RegistrationIntentService extends IntentService {

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Foreground status is taken in onCreate, before onHandleIntent runs on the worker thread.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			startForegroundChannel();
		}
		else
		{
			startForeground(1, new Notification());
		}
	}

	private static final String[] TOPICS = { "global" };

	public RegistrationIntentService()
	{
		super("RegIntentService");
	}

	private void sendTokenEvent(String token)
	{
		DaltetiaManager.eventBus.post(new NameHolder(token));
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void startForegroundChannel()
	{
		Log.e("RegIntentService", "startMyOwnForeground");
		String NOTIFICATION_CHANNEL_ID = "2810";
		String channelName = "My Background Service for android o and above";
		NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
				NotificationManager.IMPORTANCE_NONE);
		chan.setLightColor(Color.BLUE);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		assert manager != null;
		manager.createNotificationChannel(chan);
		Log.e("RegIntentService", "CreateChannelDONE");
		Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
		Notification notification = notificationBuilder.setOngoing(true).setPriority(Notification.PRIORITY_HIGH).setCategory(Notification.CATEGORY_SERVICE).build();
		startForeground(2, notification);
	}

	/**
	 * This method is invoked on an arbitrary thread by the WorkerThread.
	 * When this method completes, {@link IntentService} stops the service,
	 * as appropriate.
	 *
	 * @param intent intent
	 */
	@Override
	protected void onHandleIntent(@Nullable Intent intent)
	{
		try
		{
			// Get Classic InstanceID Token
			String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
			Logger.i("RegIntentService", "GCM Registration Token: " + token);

			DeviceManager deviceManager = DeviceManager.getInstance();
			// TextUtils.equals accepts nulls; an event goes out when no token is stored or the new
			// one differs, so an unchanged token posts nothing.
			if(deviceManager.getGcmToken() == null || !TextUtils.equals(token, deviceManager.getGcmToken()))
				sendTokenEvent(token);
		}
		catch(Exception e)
		{
			// Any failure, including a failed token request, is logged and reported to
			// Crashlytics, and the sentTokenToServer preference is set to false.
			Logger.w("RegIntentService", "Failed to complete token refresh", e);
			Crashlytics.logException(e);
			DaltetiaManager.getInstance().getPreferences().edit().putBoolean("sentTokenToServer", false)
					.apply();
		}
		// Notify that registration has completed.
		Intent registrationComplete = new Intent("registrationComplete");
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}
}
