/*
 * Saves the user in the local store when queued, then sends the user info to the server. The image
 * at picturePath goes along as a base64 PNG data URI when the user avatar directory holds any
 * file. Any throw cancels the job without retry, and the local update stays in place.
 */
package com.daltetia.sdk.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.orhanobut.logger.Logger;
import com.daltetia.android.tools.ImageUtils;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.User;
import com.daltetia.sdk.ws.DaltetiaApiClient;

import java.io.File;

public class UpdateUserJob extends Job {
    public static String TAG = "updateUser";


    /*********** Variables ***********/

    private final User user;
    private final String picturePath;

    public UpdateUserJob(User user, String picturePath) {
        super(new Params(1000) //
                .setRequiresNetwork(true)
                .addTags(TAG)
                .persist());

        this.user = user;
        this.picturePath = picturePath;
    }

    @Override
    public void onAdded() {
        // The local write happens at queue time, before any network call, so it stands even if the
        // upload never succeeds.
        DaoManager.getInstance().updateUser(this.user);
    }


    @Override
    public void onRun() throws Throwable {
        String picture = null;
        //if the user avatar directory holds files, send the picture along
        final File dir = new File(StoragePaths.USER_AVATAR_DIR);
        if (dir.exists() && dir.isDirectory() && dir.listFiles().length > 0) {
            picture = "data:image/png;base64," + ImageUtils.encodeImageToBase64(this.picturePath);
        }
        // No response is read here. Only an exception from this call reaches the retry hook, which
        // then cancels.
        DaltetiaApiClient.getInstance().updateUserInfo(this.user, picture);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.e("CancelReason=" + cancelReason, throwable);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        //change this if we want to add constraints to the retry mechanism
        return RetryConstraint.CANCEL;
    }
}
