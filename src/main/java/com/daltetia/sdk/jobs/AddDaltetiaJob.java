package com.daltetia.sdk.jobs;

import com.birbit.android.jobqueue.CancelReason;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.UserDaltetia;
import com.daltetia.sdk.ws.request.CreateDaltetiaOwnershipRequest;

import retrofit2.Response;

public class AddDaltetiaJob extends Job {
    public static String TAG = "addDaltetia";


    /*********** Variables ***********/

    private final Daltetia daltetia;
    private final String code;

    public AddDaltetiaJob(Daltetia daltetia, String code) {
        // Priority 1000. singleInstanceBy keyed on the serial number allows one waiting add per
        // daltetia, and persist keeps the job across restarts.
        super(new Params(1000) //
                .setRequiresNetwork(true)
                .singleInstanceBy("DALTETIA_" + daltetia.getSerial_number())
                .addTags(TAG)
                .persist());

        this.daltetia = daltetia;
        // The sync flag is cleared here and again in onAdded, so it is false on the instance the
        // queue holds.
        this.daltetia.setSync(false);
        this.code = code;
    }

    @Override
    public void onAdded() {
        this.daltetia.setSync(false);
    }


    /*********** Getters ***********/

    public Daltetia getDaltetia() {
        return daltetia;
    }

    public String getCode() {
        return code;
    }

    @Override
    public void onRun() throws Throwable {
        // Only the logged-in owner may register the daltetia. A mismatch throws, which goes through
        // shouldReRunOnThrowable and is retried like any other failure.
        if (!DaltetiaManager.getInstance().getUserEmail().equals(daltetia.getOwner_email())) {
            throw new Exception("Current user is not the owner of the daltetia, to add daltetia please login from:" + daltetia.getOwner_email());
        } else {
            Response<UserDaltetia> response = DaltetiaApiClient.getInstance().registerDaltetia(daltetia, code);
            if (response.isSuccess()) {
                DaltetiaManager.eventBus.post(new CreateDaltetiaOwnershipRequest(response));
            } else if (response.code() != 409) {
                // a 409 conflict is not treated as an error
                Exception e = new Exception("AddDaltetiaJob Server Error", new Throwable(response.errorBody().string()));
                // Failures other than 409 are reported to Crashlytics and rethrown so the queue
                // retries them.
                Crashlytics.logException(e);
                throw e;
            }
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.e("CancelReason=" + cancelReason, throwable);
        // Every reason only logs. A cancelled add leaves the daltetia marked unsynced.
        switch (cancelReason) {
            case CancelReason.REACHED_RETRY_LIMIT:

                break;

            default:
            case CancelReason.CANCELLED_WHILE_RUNNING:
            case CancelReason.SINGLE_INSTANCE_ID_QUEUED:

                break;

        }
    }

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
