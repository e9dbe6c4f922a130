/*
 * Removes a friend's access to a daltetia in two steps. The local friend entry for this email and
 * daltetia id is deleted as soon as the job is queued, and the server call runs later when network
 * is available. If that call throws, the job is cancelled without retry, so the local deletion
 * stays and the server may still hold the entry.
 */
package com.daltetia.sdk.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.ws.DaltetiaApiClient;

public class UnshareDaltetiaJob extends Job {
    public static String TAG = "unshareDaltetia";


    /*********** Variables ***********/

    private final Long daltetiaId;
    private final String email;

    public UnshareDaltetiaJob(Long daltetiaId, String email) {
        super(new Params(1000) //
                .setRequiresNetwork(true)
                .addTags(TAG)
                .persist());
        this.daltetiaId = daltetiaId;
        this.email = email;
    }

    @Override
    public void onAdded() {
        //remove the local friend entry
        DaoManager.getInstance().deleteFriend(this.email, this.daltetiaId);
    }

    @Override
    public void onRun() throws Throwable {
        DaltetiaApiClient.getInstance().unshareDaltetia(this.daltetiaId, this.email);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.e("CancelReason=" + cancelReason, throwable);
    }

    /**
     * CANCEL gives the unshare call exactly one attempt.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        //change this if we want to add constraints to the retry mechanism
        return RetryConstraint.CANCEL;
    }
}
