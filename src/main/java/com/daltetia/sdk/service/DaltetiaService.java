/*
 * Receives push payloads, Bluetooth manager and device state changes, and location-state changes
 * from the shared event bus, and turns them into status-bar notifications, a full-screen alert, an
 * alarm-volume ringtone or a command to ring a tag. onCreate puts the service in the foreground,
 * makes sure the manager exists, registers the service on the bus and loads the ringtone;
 * onDestroy unregisters it. Push messages reach onNotificationReceived on a background thread,
 * which dispatches by message type to the show* helpers; a RING_DEVICE message re-posts a
 * StringHolder so that onWistback plays the ringtone. Notifications about a tag use its serial's
 * low 32 bits as their id, so each tag has one slot that later notices replace, while the location
 * and Bluetooth warnings use fixed ids that their handlers cancel when the state recovers.
 */
package com.daltetia.sdk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.idevicesinc.sweetblue.BleDevice;
import com.idevicesinc.sweetblue.BleDeviceState;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerState;
import com.daltetia.android.R;
import com.daltetia.android.activities.FullScreenNotificationActivity;
import com.daltetia.android.activities.MainActivity;
import com.daltetia.android.tools.PreferenceManager;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.ble.BleUtils;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.events.StringHolder;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.state.BundleMessage;
import com.daltetia.sdk.state.IdEvent;
import com.daltetia.sdk.state.StatusHolder;
import com.daltetia.sdk.ws.DaltetiaApiClient;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sticky foreground service that listens on the event bus and turns push messages, Bluetooth state
 * and location state into notifications, alarm sounds and Daltetia ringing.
 */
public class DaltetiaService extends Service
{

	/**
	 * Loaded once in onCreate and reused by onWistback; RingtoneManager.getRingtone can return
	 * null, so onWistback checks it before use.
	 */
	private Ringtone notificationRingtone;

	@Override
	public IBinder onBind(Intent intent)
	{
		// TODO: Return the communication channel to the service.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// From API 26 on, a foreground notification needs a channel, so startForegroundChannel
		// creates one first; older versions take a bare Notification. The ids 3 and 4 differ from
		// the foreground ids 1 and 2 used by RegistrationIntentService.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			startForegroundChannel();
		}
		else
		{
			startForeground(3, new Notification());
		}

		// The service can be created without the app having initialised the manager, for example
		// when the system recreates this sticky service, and every handler below calls
		// DaltetiaManager.getInstance().
		if(DaltetiaManager.getInstance() == null)
		{
			DaltetiaManager.init(getApplication());
		}
		// Registration turns on the @Subscribe methods below; the check avoids the exception
		// EventBus throws when the same object is registered twice.
		if(!DaltetiaManager.eventBus.isRegistered(this))
			DaltetiaManager.eventBus.register(this);

		// The URI is built from the raw resource's numeric id, which android.resource URIs accept
		// in place of a resource name.
		Uri soundUri = Uri.parse("android.resource://com.daltetia.android/raw/" + R.raw.ringtone);
		notificationRingtone = RingtoneManager.getRingtone(this, soundUri);

		Fabric.with(this, new Crashlytics());
	}

	@Override
	public void onDestroy()
	{
		// Unregistering stops the bus from delivering events to a destroyed service.
		DaltetiaManager.eventBus.unregister(this);
		super.onDestroy();
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void startForegroundChannel()
	{
		Log.e("DaltetiaService", "startMyOwnForeground");
		// RegistrationIntentService uses the same channel id and name, and creating a channel
		// whose id already exists does not add a second one; IMPORTANCE_NONE keeps this ongoing
		// notification out of the shade.
		String NOTIFICATION_CHANNEL_ID = "2810";
		String channelName = "My Background Service for android o and above";
		NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
				NotificationManager.IMPORTANCE_NONE);
		chan.setLightColor(Color.BLUE);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		assert manager != null;
		manager.createNotificationChannel(chan);
		Log.e("DaltetiaService", "CreateChannelDONE");
		Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
		Notification notification = notificationBuilder.setOngoing(true).setPriority(Notification.PRIORITY_HIGH).setCategory(Notification.CATEGORY_SERVICE).build();
		startForeground(4, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// With START_STICKY a recreated service receives a null intent, hence the null check. Only
		// a start flagged START_AFTER_REBOOT checks the Bluetooth state at once; later changes
		// come in through onBleStateEvent.
		if(intent != null && intent.getBooleanExtra("START_AFTER_REBOOT", false)) //Started after reboot: warn the user if bluetooth is off
		{

			if(DaltetiaBleManager.getInstance().getBleManager().is(BleManagerState.OFF))
			{
				showBluetoothOffNotification();
			}
		}
		return START_STICKY;
	}

	/**
	 * Receives the StringHolder that onNotificationReceived posts for RING_DEVICE and ignores its
	 * content; with the default thread mode it runs on the posting thread.
	 */
	@Subscribe
	public void onWistback(StringHolder holder)
	{
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The alarm stream is raised to its maximum first, so the ring is heard whatever alarm
		// volume the user had set.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 8);
		if(notificationRingtone != null)
		{
			// The stream type is set before play so the sound uses the alarm stream just raised; a
			// ring already playing is stopped so that play() starts it over.
			notificationRingtone.setStreamType(AudioManager.STREAM_ALARM);
			if(notificationRingtone.isPlaying())
				notificationRingtone.stop();
			notificationRingtone.play();
		}
	}

	/**
	 * BACKGROUND keeps JSON parsing, database lookups and API calls off the main thread, and
	 * priority 99 delivers to this subscriber ahead of lower-priority BundleMessage subscribers of
	 * the same thread mode. Types are tested in this order, at most one branch runs, and an
	 * unmatched type does nothing.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND, priority = 99)
	public void onNotificationReceived(BundleMessage bundle) throws JSONException
	{
		if(bundle.matchesType(BundleMessage.MessageType.UNSH))
		{
			showUnshareNotification(bundle);
		}
		else if(bundle.matchesType(BundleMessage.MessageType.SHARE) || bundle.matchesType(BundleMessage.MessageType.SHARE_UPD))
		{
			showShareNotification(bundle);
			DaltetiaApiClient.getInstance().loadDaltetiaList();
		}
		else if(bundle.matchesType(BundleMessage.MessageType.TOWN))
		{
			showGiveNotification(bundle);
			DaltetiaApiClient.getInstance().loadDaltetiaList();
		}
		else if(bundle.matchesType(BundleMessage.MessageType.POS))
		{
			showPositionNotification(bundle);
		}
		else if(bundle.matchesType(BundleMessage.MessageType.MESSAGE)) //message received
		{
			// The message is fetched by id first; the author's email is then compared with the
			// current user's, so messages the user sent raise no notification.
			DaltetiaManager.getInstance().fetchMessage(bundle.getBundle().getString("message_id"));
			JSONObject userAuthor = new JSONObject(bundle.getBundle().getString("author"));
			if(userAuthor != null && !DaltetiaManager.getInstance().getCurrentUser().getEmail().equals(userAuthor.getString("email")))
			{
				// The author's first name is what gets shown.
				showNewMessageNotification(bundle.getBundle().getString("thread_id"), userAuthor.getString("first_name"));
			}
		}
		else if(bundle.matchesType(BundleMessage.MessageType.DALTETIA_FOUND))
		{
			// The message is fetched as for a normal message before the found notice is built.
			DaltetiaManager.getInstance().fetchMessage(bundle.getBundle().getString("message_id"));
			showDaltetiaFoundNotification(bundle);
		}
		else if(bundle.matchesType(BundleMessage.MessageType.RING_DEVICE))
		{
			// onWistback ignores the string and plays the alarm ringtone at full volume.
			DaltetiaManager.eventBus.post(new StringHolder(""));
		}
		else if(bundle.matchesType(BundleMessage.MessageType.RING_DALTETIA))
		{
			// serial_number is the same long key that onDeviceStateEvent derives from a device's
			// MAC address; Long.parseLong throws NumberFormatException when the field is missing
			// or not a number.
			Daltetia daltetia = DaoManager.getInstance().getDaltetia(Long.parseLong(bundle.getBundle().getString("serial_number")));
			DaltetiaBleManager.getInstance().startRinging(daltetia);
		}
	}

	/**
	 * Clears the lost flag and saves the Daltetia before notifying. The notification id is the
	 * serial's low 32 bits, so a later notification for the same Daltetia replaces this one; serial
	 * 4294967301 becomes id 5.
	 */
	private void showDaltetiaFoundNotification(BundleMessage bundle)
	{
		// Each of these fields holds JSON as a string; malformed JSON ends in the JSONException
		// caught below, and nothing is shown.
		final String user = bundle.getBundle().getString("user");
		final String owner = bundle.getBundle().getString("owner");
		final String daltetiaString = bundle.getBundle().getString("daltetia");

		try
		{
			final JSONObject userJson = new JSONObject(user);
			final JSONObject ownerJson = new JSONObject(owner);
			final JSONObject daltetiaJson = new JSONObject(daltetiaString);
			final Daltetia daltetia = DaoManager.getInstance().getDaltetia(Long.parseLong(daltetiaJson.getString("serial_number")));

			// A serial that is not stored on the phone shows nothing.
			if(daltetia != null)
			{
				daltetia.setLost(false);
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 0 with no flags: Intents that differ only in extras or flags match,
				// so every request-code-0 notification that opens MainActivity shares one
				// PendingIntent.
				PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
				DaltetiaManager.getInstance().updateDaltetia(daltetia);
				final Notification notification = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_stat_wstiki_icon_black_rgb)
						.setContentTitle(getResources().	getString(R.string.notification_title_daltetiaFound).toUpperCase())
						.setContentText(String.format(getResources().getString(R.string.notification_message_returnDaltetia),
								ownerJson.getString("first_name"),
								daltetia.getAlias(),
								userJson.getString("first_name")))
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
						.setVibrate(new long[]{300, 100, 300})
						.setContentIntent(pIntent)
						.setPriority(Notification.PRIORITY_MAX)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getResources().getString(R.string.notification_message_returnDaltetia),
								ownerJson.getString("first_name"),
								daltetia.getAlias(),
								userJson.getString("first_name"))))
						.build();

				// Auto-cancel removes the notification once the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.notify(daltetia.getSerial_number().intValue(), notification);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void showNewMessageNotification(String threadId, String authorName)
	{
		// thread_id must be a decimal long; its low 32 bits serve as both the request code and the
		// notification id, so a new message in a thread replaces that thread's notice. Example:
		// thread 42 uses id 42.
		Long threadNumber = Long.parseLong(threadId);
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("NEW_MESSAGE", threadNumber);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Extras are not part of PendingIntent matching, so the thread id is also the request code:
		// each thread's notification keeps its own NEW_MESSAGE extra, and FLAG_UPDATE_CURRENT only
		// rewrites the one of the same thread.
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), threadNumber.intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		final Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_stat_wstiki_icon_black_rgb)
				.setContentTitle(getResources().getString(R.string.notification_title_newMessage).toUpperCase())
				.setContentText(String.format(getResources().getString(R.string.notification_message_newMessage),
						authorName))
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setVibrate(new long[]{300, 100, 300})
				.setContentIntent(pIntent)
				.setPriority(Notification.PRIORITY_MAX)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getResources().getString(R.string.notification_message_newMessage),
						authorName)))
				.build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(threadNumber.intValue(), notification);
	}

	/**
	 * Notifies only for a known Daltetia marked lost: an owned one by its own flag, a shared one by
	 * the friend-settings flag. The flag is cleared and saved before notifying.
	 */
	private void showPositionNotification(BundleMessage bundle)
	{
		// The serial is parsed before the lookup, so a missing field throws NumberFormatException
		// out of onNotificationReceived.
		Long daltetia_id = Long.parseLong(bundle.getBundle().getString("serial_number"));
		Daltetia daltetia = DaoManager.getInstance().getDaltetia(daltetia_id);
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

		if(daltetia != null)
		{
			// An owned tag is judged by its own lost flag; an owned tag that is not lost goes on
			// to the isShared test.
			if(daltetia.isOwned() && daltetia.getLost())
			{
				daltetia.setLost(false);
				DaltetiaManager.getInstance().updateDaltetia(daltetia);
				final Notification notification = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_stat_wstiki_icon_black_rgb)
						.setContentTitle(getResources().getString(R.string.notification_title_daltetiaFound).toUpperCase())
						.setContentText(String.format(getResources().getString(R.string.notification_message_daltetiaFound),
								daltetia.getAlias()))
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
						.setContentIntent(pIntent)
						.setPriority(Notification.PRIORITY_MAX)
						.setVibrate(new long[]{300, 100, 300})
						.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getResources().getString(R.string.notification_message_daltetiaFound),
								daltetia.getAlias())))
						.build();

				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				notificationManager.notify(daltetia.getSerial_number().intValue(), notification);
			}
			else if(daltetia.isShared())
			{
				// For a shared tag the lost flag and the alias shown come from the current user's
				// friend settings, and the cleared flag is saved through saveDaltetiaFriend
				// instead of updateDaltetia.
				DaltetiaHasFriend daltetiaHasFriend = DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
				if(daltetiaHasFriend.getLost())
				{
					daltetiaHasFriend.setLost(false);
					DaltetiaManager.getInstance().saveDaltetiaFriend(daltetia, daltetiaHasFriend, null);
					final Notification notification = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.ic_stat_wstiki_icon_black_rgb)
							.setContentTitle(getResources().getString(R.string.notification_title_daltetiaFound).toUpperCase())
							.setContentText(String.format(getResources().getString(R.string.notification_message_daltetiaFound),
									daltetiaHasFriend.getAlias()))
							.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
							.setContentIntent(pIntent)
							.setPriority(Notification.PRIORITY_MAX)
							.setVibrate(new long[]{300, 100, 300})
							.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getResources().getString(R.string.notification_message_daltetiaFound),
									daltetiaHasFriend.getAlias())))
							.build();

					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

					notificationManager.notify(daltetia.getSerial_number().intValue(), notification);
				}
			}
		}
	}

	/**
	 * Notifies only when the owner inside the "daltetia" payload is the current user, matched by
	 * email; the text shows the raw "from_user" value.
	 */
	private void showGiveNotification(BundleMessage bundle) throws JSONException
	{
		// As in showShareNotification, a JSONException is not caught here and passes out through
		// onNotificationReceived.
		User user = DaltetiaManager.getInstance().getCurrentUser();
		String fromUserEmail;
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

		String daltetiaString = bundle.getBundle().getString("daltetia");
		fromUserEmail = bundle.getBundle().getString("from_user");
		if(daltetiaString != null)
		{
			JSONObject daltetiaJson = new JSONObject(daltetiaString);
			// "owner" is a JSON object serialised as a string inside the Daltetia JSON, so it is
			// parsed a second time.
			String owner = daltetiaJson.getString("owner");
			// The notification id comes from the payload's serial, not from a stored record, so
			// the tag does not have to exist on the phone.
			Long daltetia_id = Long.parseLong(daltetiaJson.getString("serial_number"));
			if(owner != null)
			{
				JSONObject userJson = new JSONObject(owner);
				String userEmail = userJson.getString("email");
				// Example: an owner email equal to the current user's email shows the notice; any
				// other owner shows nothing.
				if(userEmail.equals(user.getEmail()))
				{
					final Notification notification = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.ic_stat_wstiki_icon_black_rgb)
							.setContentTitle(getResources().getString(R.string.notification_title_give).toUpperCase())
							.setContentText(String.format(getResources().getString(R.string.notification_message_give),
									fromUserEmail))
							.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
							.setVibrate(new long[]{300, 100, 300})
							.setContentIntent(pIntent)
							.setPriority(Notification.PRIORITY_MAX)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getResources().getString(R.string.notification_message_give),
									fromUserEmail)))
							.build();

					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

					notificationManager.notify(daltetia_id.intValue(), notification);
				}
			}
		}
	}

	private void showShareNotification(BundleMessage bundle) throws JSONException
	{
		String alias;
		Long daltetia_id;
		String userEmail;
		String ownerFirstName;
		// Only SHARE builds a notice: the owner JSON supplies the first name shown, its nested
		// daltetia_has_owner supplies the alias, and the separate daltetia field supplies the id.
		if(bundle.matchesType(BundleMessage.MessageType.SHARE))
		{
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			String jsonString = bundle.getBundle().getString("owner");

			if(jsonString != null)
			{
				JSONObject json = new JSONObject(jsonString);
				userEmail = json.getString("email");
				ownerFirstName = json.getString("first_name");
				// "daltetia_has_owner" is again a JSON string nested in the owner JSON; the alias
				// shown comes from it.
				jsonString = json.getString("daltetia_has_owner");

				json = new JSONObject(jsonString);
				alias = json.getString("daltetia_alias");
				String daltetiaString = bundle.getBundle().getString("daltetia");

				// Without a daltetia field there is no id, so nothing is shown even though the
				// owner parsed.
				if(daltetiaString != null)
				{
					json = new JSONObject(daltetiaString);
					daltetia_id = Long.parseLong(json.getString("serial_number"));
					final Notification notification = new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.ic_stat_wstiki_icon_black_rgb)
							.setContentTitle(getResources().getString(R.string.notification_title_share).toUpperCase())
							.setContentText(String.format(getResources().getString(R.string.notification_message_share),
									ownerFirstName, alias))
							.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
							.setContentIntent(pIntent)
							.setPriority(Notification.PRIORITY_MAX)
							.setVibrate(new long[]{300, 100, 300})
							.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getResources()
											.getString(R.string.notification_message_share),
									ownerFirstName, alias)))
							.build();

					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

					notificationManager.notify(daltetia_id.intValue(), notification);
				}
			}
		}
		else if(bundle.matchesType(BundleMessage.MessageType.SHARE_UPD))
		{

		}
	}

	private void showUnshareNotification(BundleMessage bundle)
	{
		// The serial is parsed before the checks, so even a DELETE message needs a numeric
		// serial_number.
		final Long daltetia_id = Long.parseLong(bundle.getBundle().getString("serial_number"));
		final String shareUserEmail = bundle.getBundle().getString("user_email");

		String cause = bundle.getBundle().getString("cause");

		// A notice needs an absent user_email and a cause other than DELETE; "DELETE".equals also
		// treats a missing cause as not DELETE. Example: no user_email with cause DELETE skips
		// both the IdEvent and the notice, leaving only the list reload.
		if(shareUserEmail == null && !"DELETE".equals(cause))
		{
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

			// IdEvent is posted before the local lookup, so subscribers learn of the removal even
			// for a tag not stored on the phone.
			DaltetiaManager.eventBus.post(new IdEvent(daltetia_id));

			Daltetia daltetia = DaoManager.getInstance().getDaltetia(daltetia_id);

			// A tag that is not on the phone gets no notification.
			if(daltetia != null)
			{
				final Notification notification = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_stat_wstiki_icon_black_rgb)
						.setContentTitle(getResources().getString(R.string.notification_title_unshare).toUpperCase())
						.setContentText(String.format(getResources().getString(R.string.notification_message_unshare),
								daltetia.getAlias()))
						.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
						.setContentIntent(pIntent)
						.setPriority(Notification.PRIORITY_MAX)
						.setVibrate(new long[]{300, 100, 300})
						.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(getResources().getString(R.string.notification_message_unshare),
								daltetia.getAlias())))
						.build();

				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				notificationManager.notify(daltetia.getSerial_number().intValue(), notification);
			}
		}
		// The reload runs for every UNSH message, whichever branch was taken.
		DaltetiaApiClient.getInstance().loadDaltetiaList();
	}

	@Subscribe
	public void onLocationServicesStateChange(StatusHolder holder)
	{

		// DISABLED posts a fixed-id notice when location notifications are allowed (missing
		// preference counts as allowed); any other state cancels that id, and cancel does nothing
		// when no notification has it.
		if(holder.getState().equals(StatusHolder.EnabledState.DISABLED))
		{
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

			if(PreferenceManager.getExistingInstance().getBoolean("PREFERENCE_LOCATION_NOTIFICATIONS", true))
			{
				final Notification notification = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_stat_wstiki_icon_black_rgb)
						.setContentTitle(getResources().getString(R.string.notification_title_locationActivation_android))
						.setContentText(getResources().getString(R.string.notification_message_locationActivation_android))
						.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
						.setContentIntent(pIntent)
						.setVibrate(new long[]{300, 100, 300})
						.build();

				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.notify(321456, notification);
			}
		}
		else
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(321456);
		}
	}

	private void showBluetoothOffNotification()
	{
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

		// A user who never set this preference gets the warning; id 123654 is the one
		// onBleStateEvent cancels when Bluetooth comes back on.
		if(PreferenceManager.getExistingInstance().getBoolean("PREFERENCE_BLUETOOTH_NOTIFICATIONS", true))
		{
			final Notification notification = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_stat_wstiki_icon_black_rgb)
					.setContentTitle(getResources().getString(R.string.notification_title_bluetoothDeactivated_android))
					.setContentText(getResources().getString(R.string.notification_message_bluetoothDeactivated_android))
					.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
					.setContentIntent(pIntent)
					.setPriority(Notification.PRIORITY_MAX)
					.setVibrate(new long[]{300, 100, 300})
					.build();

			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(123654, notification);
		}
	}

	@Subscribe
	public void onBleStateEvent(BleManager.StateListener.StateEvent event)
	{
		// A reset passes through OFF; the warning is skipped when the event itself involves
		// RESETTING or the manager is still resetting, so only a real switch-off warns.
		if(event.didEnter(BleManagerState.OFF) && !event.isFor(BleManagerState.RESETTING) && !DaltetiaBleManager.getInstance().getBleManager().is(BleManagerState.RESETTING))
		{
			showBluetoothOffNotification();
		}
		else if(event.didEnter(BleManagerState.ON))
		{
			// Bluetooth turning on withdraws the off warning posted under the same fixed id.
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(123654);
		}


	}

	/**
	 * Leash alerts: a tag with the leash set that leaves range, or with the inverted leash set that
	 * comes back, raises a system notification or the full-screen alert, as chosen in the settings
	 * (a missing preference counts as system notifications). A shared tag's flags are the user's
	 * own friend settings.
	 */
	@Subscribe
	public void onDeviceStateEvent(BleDevice.StateListener.StateEvent event)
	{
		// Events arrive for any BLE device; the MAC address as a long is the lookup key, and
		// devices not stored on the phone are ignored.
		Daltetia daltetia = DaoManager.getInstance().getDaltetia(BleUtils.getMacAsLong(event.device()));
		if(daltetia == null)
		{
			return;
		}
		// An owned tag uses its own leash flags; any other tag uses the friend settings stored for
		// its serial.
		DaltetiaHasFriend friend = daltetia.isOwned() ? null : DaoManager.getInstance().getFriendSettings(daltetia.getSerial_number());
		boolean leash = friend != null ? friend.getLinkloss() : daltetia.getLinkloss();
		boolean invertedLeash = friend != null ? friend.getInvertedLinkLoss() : daltetia.getInvertedLinkLoss();
		// Disconnection is tested first, and INITIALIZED only if that test fails. Example: leash
		// on and inverted leash off, the tag drops out and an out-of-range alert is raised; when
		// it reconnects nothing is raised.
		if(event.didEnter(BleDeviceState.DISCONNECTED) && leash)
		{
			showLeashAlert(daltetia, "PREFERENCE_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS", R.string.button_electronicLeash, R.string.description_outOfRange);
		}
		else if(event.didEnter(BleDeviceState.INITIALIZED) && invertedLeash)
		{
			showLeashAlert(daltetia, "PREFERENCE_INVERTED_ELECTRONIC_LEASH_SYSTEM_NOTIFCATIONS", R.string.button_invertedElectronicLeash, R.string.description_backInRange);
		}
	}

	private void showLeashAlert(Daltetia daltetia, String preference, int titleId, int descriptionId)
	{
		// Only an explicit false for the preference opens the full-screen alert.
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context, and the
		// preference key goes along as the type extra, the only value that tells the two alerts
		// apart.
		if(!PreferenceManager.getExistingInstance().getBoolean(preference, true))
		{
			Intent intent = new Intent(getApplicationContext(), FullScreenNotificationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("DALTETIA_NAME", daltetia.getAlias());
			intent.putExtra("NOTIFIFCATION_TYPE", preference);
			startActivity(intent);
			return;
		}
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		final Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_stat_wstiki_icon_black_rgb)
				.setContentTitle(getResources().getString(titleId))
				.setContentText(String.format(getResources().getString(descriptionId), daltetia.getAlias()))
				.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
				.setContentIntent(pIntent)
				.setVibrate(new long[]{300, 100, 300})
				.build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The tag's slot is used, so this replaces any earlier notice for the same tag.
		notificationManager.notify(daltetia.getSerial_number().intValue(), notification);
	}
}
