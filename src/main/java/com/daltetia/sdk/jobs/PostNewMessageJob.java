package com.daltetia.sdk.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Message;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.NewMessage;
import com.daltetia.sdk.ws.request.MessageThreadUpdateRequest;

public class PostNewMessageJob extends Job {
    public static String TAG = "PostNewMessageJob";


    /*********** Variables ***********/

    private final Message message;
    private final Long daltetiaId;

    public PostNewMessageJob(Long daltetiaId, Message message) {
        // Grouping by daltetia id makes messages for one daltetia post one at a time in queue order.
        // Different tags can post in parallel.
        super(new Params(1000) //
                .setRequiresNetwork(true)
                .groupBy(String.valueOf(daltetiaId))
                .addTags(TAG)
                .persist());

        this.daltetiaId = daltetiaId;
        this.message = message;
    }

    /**
     * The message and its thread are written locally when the job is queued, before any network
     * call, so the message is visible at once.
     */
    @Override
    public void onAdded() {
        //insert new message in local DB
        DaoManager.getInstance().insertMessage(this.message);
        //update message thread for this daltetia
        DaoManager.getInstance().getThread(daltetiaId).setLast_message(this.message);
        DaltetiaManager.eventBus.post(new MessageThreadUpdateRequest());
    }

    @Override
    public void onRun() throws Throwable {
        DaltetiaApiClient.getInstance().postMessage(new NewMessage(this.message.getBody()), daltetiaId, this.message);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.e("CancelReason=" + cancelReason, throwable);
    }

    /**
     * Any failure cancels the job without a retry. The local message inserted in onAdded stays in
     * place.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        //change this if we want to add constraints to the retry mechanism
        return RetryConstraint.CANCEL;
    }
}
