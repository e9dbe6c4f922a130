package com.daltetia;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import com.daltetia.sdk.DaltetiaManager;

import java.io.IOException;

/**
 * Backup agent that backs up and restores the SDK's saved-data file through a FileBackupHelper.
 */
public class DaltetiaBackupAgentHelper extends BackupAgentHelper {
	// Name of the file that is backed up
	static final String SAVED_DATA_FILE = "daltetia_saved_data";

	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
        FileBackupHelper helper = new FileBackupHelper(this, SAVED_DATA_FILE);
        // "the_file" prefixes the backed-up entities. Renaming it stops restore of data saved
        // under the old prefix.
        addHelper("the_file", helper);
    }

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
		// Hold the shared SDK lock while the data file is backed up
		synchronized (DaltetiaManager.lock) {
			// The file is read under DaltetiaManager.lock, so SDK code holding that lock cannot
			// change it mid-backup.
			super.onBackup(oldState, data, newState);
		}
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		// Hold the shared SDK lock while the data file is restored
		synchronized (DaltetiaManager.lock) {
			super.onRestore(data, appVersionCode, newState);
		}
	}
}
