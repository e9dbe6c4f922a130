package com.daltetia.sdk.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.ws.DaltetiaApiClient;

/**
 * Asks the server for new messages for one daltetia id. This job stores nothing locally.
 */
public class FetchMessageJob extends Job {
    public static String TAG = "FetchMessageJob";


    /*********** Variables ***********/

    private final Double daltetiaId;

    public FetchMessageJob(Double daltetiaId) {
        // groupBy(TAG) puts every fetch in one group, so fetches for different ids run one at a
        // time, in queue order.
        super(new Params(1000) //
                .setRequiresNetwork(true)
                .groupBy(TAG)
                .addTags(TAG)
                .persist());

        this.daltetiaId = daltetiaId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        DaltetiaApiClient.getInstance().loadNewMessages(daltetiaId);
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
