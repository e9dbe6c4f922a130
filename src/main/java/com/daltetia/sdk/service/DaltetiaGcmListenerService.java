package com.daltetia.sdk.service;

import android.os.Bundle;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.gcm.GcmListenerService;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.state.BundleMessage;

public class DaltetiaGcmListenerService extends GcmListenerService
{

	/**
	 * Called when message is received.
	 *
	 * @param from SenderID of the sender.
	 * @param bundle Data bundle containing message data as key/value pairs.
	 *               For Set of keys use bundle.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle bundle)
	{
		// Every incoming message goes to Apptentive first, then onto the event bus, where
		// DaltetiaService dispatches it by type.
		Apptentive.setPendingPushNotification(getApplicationContext(), bundle);
		DaltetiaManager.eventBus.post(new BundleMessage(bundle));
	}
}
