/*
 * Sets up process-wide state once when the app starts. It publishes itself as a static singleton,
 * creates the storage folders only if external-storage write permission is already granted, and
 * initialises the SDK manager and its BLE scanning. It then starts crash reporting and analytics
 * and tags both with the logged-in user, if there is one. Other classes reach the app and its
 * current locale through getInstance() and getLocale().
 */
package com.daltetia;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.daltetia.android.tools.ImageUtils;
import com.daltetia.android.tools.PreferenceManager;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.device.DeviceManager;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Locale;

public class DaltetiaApplication extends Application {

	/**
	 * Set at the start of onCreate and never cleared, so it is null only before the Application is
	 * created.
	 */
	private static DaltetiaApplication instance;

	/**
	 * @return DaltetiaApplication instance
	 */
	public static DaltetiaApplication getInstance() {

		return DaltetiaApplication.instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		// Published before any SDK init, so code called during the rest of onCreate can already
		// use getInstance().
		DaltetiaApplication.instance = this;

		// Init the logger
		Logger.init().logLevel(LogLevel.NONE);

		// If permission is missing at launch, this step is skipped and the folders are not created
		// for this process.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			File rootfolder = new File(StoragePaths.ROOT_DIR);
			if (!rootfolder.exists()) {
				rootfolder.mkdir();
			}

			// mkdirs also creates ROOT_DIR if the mkdir above did not, and neither return value is
			// checked.
			File folder = new File(StoragePaths.ROOT_DIR, "DalteTia_BACKUP_FOLDER");
			if (!folder.exists()) {
				folder.mkdirs();
			}
		}

		if (DaltetiaManager.getInstance() == null) {
			DaltetiaManager.init(this);
		}
		//ble manager
		DaltetiaBleManager.getInstance().startPeriodicScan();
		//preferenceManager
		PreferenceManager.getInstance(this);
		// Fabric must be set up before the Crashlytics user setters below take effect.
		Fabric.with(this, new Crashlytics());
		new FlurryAgent.Builder()
				.withLogEnabled(true)
				.build(this, "YOUR_FLURRY_API_KEY");

        if (DaltetiaManager.getInstance().isLoggedIn() && DaltetiaManager.getInstance().getCurrentUser() != null) {
			User user = DaltetiaManager.getInstance().getCurrentUser();
			Crashlytics.setUserIdentifier(DeviceManager.getInstance().loadDeviceUuid());
			Crashlytics.setUserEmail(user.getEmail());
			Crashlytics.setUserName(user.toString());
			// Flurry gets the result of ImageUtils.hashSha256 on the email, while Crashlytics
			// above gets the raw email and user.toString().
			FlurryAgent.setUserId(ImageUtils.hashSha256(user.getEmail()));
		}

	}

	@Override
	public void onTerminate() {

		super.onTerminate();
	}

	public Locale getLocale() {
		// Primary locale of the current resource configuration, for example ja_JP on a device set
		// to Japanese (Japan).
		return getResources().getConfiguration().locale;
	}
}
