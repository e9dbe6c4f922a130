/*
 * Queues a report to the server that the daltetia with a given serial number was found at a
 * position, sent for a user id. The constructor captures the three values, and the persisted job
 * runs onRun once network is available. Any throw cancels the job rather than retrying it.
 */
package com.daltetia.sdk.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.Position;
import com.daltetia.sdk.ws.model.DaltetiaFound;

public class DaltetiaFoundJob extends Job {
    public static String TAG = "DaltetiaFoundJob";
    private final String serialNumber;
    private final Position position;
    private final Long userId;

    public DaltetiaFoundJob(String serialNumber, Position position, Long userId) {
        // No singleInstanceBy is set, so several reports for the same serial number can wait in
        // the queue at once.
        super(new Params(1000) //
                .setRequiresNetwork(true)
                .addTags(TAG)
                .persist());
        this.serialNumber = serialNumber;
        this.position = position;
        this.userId = userId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Nothing is stored locally. Only the server learns of the found daltetia.
        DaltetiaApiClient.getInstance().declareDaltetiaFound(new DaltetiaFound(this.position, this.serialNumber), userId);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.e("CancelReason=" + cancelReason, throwable);
    }

    /**
     * CANCEL drops the report on its first throw, and onCancel then only logs it.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        //change this if we want to add constraints to the retry mechanism
        return RetryConstraint.CANCEL;
    }


}
