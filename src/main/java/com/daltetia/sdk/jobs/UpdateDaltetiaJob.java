/*
 * Writes a whole daltetia to the local store when queued, then uploads it with an optional avatar
 * picture and broadcasts the server's reply. onRun adds the picture only when the avatar directory
 * is non-empty, then reads the Response. Success posts a DaltetiaUpdateRequest on the event bus,
 * and any other status throws with the error body as its message. Every throw is retried with
 * exponential backoff for up to 999 runs.
 */
package com.daltetia.sdk.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.orhanobut.logger.Logger;
import com.daltetia.android.tools.ImageUtils;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.model.UserDaltetia;
import com.daltetia.sdk.ws.request.DaltetiaUpdateRequest;

import java.io.File;

import retrofit2.Response;

public class UpdateDaltetiaJob extends Job {
    public static String TAG = "updateDaltetia";


    /*********** Variables ***********/

    private final Daltetia daltetia;
    private final String picturePath;

    public UpdateDaltetiaJob(Daltetia daltetia, String picturePath) {
        super(new Params(100) //
                .setRequiresNetwork(true)
                .addTags(TAG)
                .persist());

        this.daltetia = daltetia;
        this.picturePath = picturePath;
    }

    @Override
    public void onAdded() {
        // The whole passed daltetia is written locally when the job is queued.
        DaoManager.getInstance().updateDaltetia(this.daltetia);
    }

    @Override
    public void onRun() throws Throwable {
        String picture = null;
        final File dir = new File(StoragePaths.AVATAR_DIR);
        // listFiles is reached only after both directory checks pass, so its result is not null
        // here. Any file in the directory is enough for the image at picturePath to be sent.
        if (dir.exists() && dir.isDirectory() && dir.listFiles().length > 0) {
            picture = "data:image/png;base64," + ImageUtils.encodeImageToBase64(this.picturePath);
        }
        Response<UserDaltetia> response = DaltetiaApiClient.getInstance().updateDaltetia(this.daltetia, picture);
        // Success posts the server response as an UPDATE_DALTETIA_INFO update event.
        if (response.isSuccess()) {
            DaltetiaManager.eventBus.post(new DaltetiaUpdateRequest(ApiMethod.UPDATE_DALTETIA_INFO, this.daltetia, response));
        } else {
            // Throwing turns an unsuccessful status into a retry. A 400 reply, for example, is
            // retried with backoff just like a network error.
            throw new Exception(response.errorBody().string());
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.e("CancelReason=" + cancelReason, throwable);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // This returns the same backoff for every throwable, so server errors and connection
        // errors are retried alike.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    protected int getRetryLimit() {
        return 999;
    }
}
