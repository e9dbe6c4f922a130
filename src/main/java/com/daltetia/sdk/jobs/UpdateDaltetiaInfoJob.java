/*
 * Records a daltetia's last software version and update date, first in the local store when queued
 * and then on the server. onAdded reloads the stored row by serial number and changes only those
 * two fields. onRun sends the same pair as an Info object. Failures retry with exponential backoff
 * from a one-second base for up to 999 runs, and priority 100 ranks this below the 1000-priority
 * jobs.
 */
package com.daltetia.sdk.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.Info;

import java.util.Date;

public class UpdateDaltetiaInfoJob extends Job {
    public static String TAG = "updateDaltetiaInfo";


    /*********** Variables ***********/

    private final Daltetia daltetia;
    private final String softwareVersion;
    private final Date updateDate;

    public UpdateDaltetiaInfoJob(Daltetia daltetia, String softwareVersion, Date updateDate) {
        super(new Params(100) //
                .setRequiresNetwork(true)
                .addTags(TAG)
                .persist());
        this.daltetia = daltetia;
        this.softwareVersion = softwareVersion;
        this.updateDate = updateDate;
    }

    @Override
    public void onAdded() {
        // Reloads the stored daltetia by serial number and changes only its version and date. Other
        // fields of the passed object are not written locally.
        Long serial_number = daltetia.getSerial_number();
        // This local shadows the field. A stored row must exist for this serial number, because a
        // null here would throw on the next line.
        Daltetia daltetia = DaoManager.getInstance().getDaltetia(serial_number);
        daltetia.setLast_software_version(this.softwareVersion);
        daltetia.setLast_update_date(this.updateDate);
        DaoManager.getInstance().updateDaltetia(daltetia);
    }

    @Override
    public void onRun() throws Throwable {
        Info daltetiaInfo = new Info();
        daltetiaInfo.setLastSoftwareVersion(this.softwareVersion);
        daltetiaInfo.setLastSoftwareUpdate(this.updateDate);
        // The server call takes the object passed to the constructor, not the reloaded row used in
        // onAdded.
        DaltetiaApiClient.getInstance().updateDaltetiaInfo(this.daltetia, daltetiaInfo);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.e("CancelReason=" + cancelReason, throwable);
    }

    /**
     * The wait grows with runCount from a 1000 ms base, roughly 1 s, 2 s and then 4 s for runs 1
     * to 3.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        //change this if we want to add constraints to the retry mechanism
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    protected int getRetryLimit() {
        return 999;
    }
}
