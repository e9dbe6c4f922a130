/*
 * Sends the device's position to the server together with lists of daltetia identities and emails,
 * packed into one Geolocation. Every instance shares the single-instance key saveDevicePosition,
 * so the queue holds at most one such job waiting at a time. Nothing is written locally. The job
 * waits for network and is persisted across restarts.
 */
package com.daltetia.sdk.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.Geolocation;
import com.daltetia.sdk.ws.model.Position;
import com.daltetia.sdk.ws.model.DaltetiaIdentity;

import java.util.List;

public class SavePositionJob extends Job {
    public static String TAG = "SavePositionJob";
    public static String SINGLE_INSTANCE_KEY = "saveDevicePosition";
    private final Position position;
    private List<DaltetiaIdentity> identities;
    private List<String> emails;

    public SavePositionJob(Position position, List<DaltetiaIdentity> identities, List<String> emails, String tag) {
        // Priority 1 places this below the jobs built with 100 or 1000, so pending position saves
        // run after them.
        super(new Params(1) //
                .setRequiresNetwork(true)
                .addTags(tag)
                .singleInstanceBy(SINGLE_INSTANCE_KEY)
                .clearTags()
                .persist());
        this.position = position;
        this.identities = identities;
        this.emails = emails;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Position, identities and emails travel in a single request. The identity and email lists
        // are passed by reference as given to the constructor.
        DaltetiaApiClient.getInstance().savePosition(new Geolocation(position, identities, emails));
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.e("CancelReason=" + cancelReason, throwable);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        //change this if we want to add constraints to the retry mechanism
        return null;
    }


}
