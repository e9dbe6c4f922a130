/*
 * Stores a device in the local store when queued and sends it to the server when run. A successful
 * reply sets the sentTokenToServer preference to true. An unsuccessful reply leaves the preference
 * unchanged and does not throw, so the job simply finishes. Only a thrown exception leads to
 * another run, and shouldReRunOnThrowable asks for a retry every time.
 */
package com.daltetia.sdk.jobs;

import android.content.SharedPreferences;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Device;
import com.daltetia.sdk.ws.DaltetiaApiClient;

public class UpdateDeviceJob extends Job {
    private static String LOG_TAG = UpdateDeviceJob.class.getSimpleName();
    public static String TAG = "updateDevice";


    /*********** Variables ***********/

    private final Device device;

    public UpdateDeviceJob(Device device) {
        super(new Params(1000) //
                .setRequiresNetwork(true)
                .addTags(TAG)
                .persist());
        this.device = device;
    }

    @Override
    public void onAdded() {
        Logger.t(LOG_TAG).v("onAdded %s", this.device);
        //save device in local DB
        DaoManager.getInstance().insertDevice(this.device);
    }

    @Override
    public void onRun() throws Throwable {
        // The editor is opened before the call, but it is applied only on success, so a failed
        // update writes no preference.
        SharedPreferences.Editor editor = DaltetiaManager.getInstance().getPreferences().edit();
        if (DaltetiaApiClient.getInstance().updateDevice(device).isSuccess()) {
            editor.putBoolean("sentTokenToServer", true).apply();
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.t(LOG_TAG).e("CancelReason=" + cancelReason, throwable);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        //change this if we want to add constraints to the retry mechanism
        return RetryConstraint.RETRY;
    }
}
