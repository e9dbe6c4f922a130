/*
 * Updates a friend entry in the local store when the job is queued, then sends the daltetia to the
 * server with an optional picture. onRun attaches the image at picturePath as a base64 PNG data
 * URI only when the avatar directory exists and holds at least one file. Otherwise it sends null
 * for the picture. Any throw cancels the job without retry.
 */
package com.daltetia.sdk.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.orhanobut.logger.Logger;
import com.daltetia.android.tools.ImageUtils;
import com.daltetia.android.tools.StoragePaths;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Daltetia;
import com.daltetia.sdk.dao.model.DaltetiaHasFriend;
import com.daltetia.sdk.ws.DaltetiaApiClient;

import java.io.File;

public class UpdateDaltetiaFriendJob extends Job {
    public static String TAG = "updateDaltetia";


    /*********** Variables ***********/

    private final Daltetia daltetia;
    private final DaltetiaHasFriend friend;
    private final String picturePath;

    public UpdateDaltetiaFriendJob(Daltetia daltetia, DaltetiaHasFriend friend, String picturePath) {
        super(new Params(1000) //
                .setRequiresNetwork(true)
                .addTags(TAG)
                .persist());

        this.daltetia = daltetia;
        this.friend = friend;
        this.picturePath = picturePath;
    }

    @Override
    public void onAdded() {
        // Only the friend entry is written locally when the job is queued. The daltetia itself is
        // not.
        DaoManager.getInstance().updateFriend(this.friend);
    }


    @Override
    public void onRun() throws Throwable {
        String picture = null;
        final File dir = new File(StoragePaths.AVATAR_DIR);
        // The && order matters. listFiles is reached only once the path is known to be an existing
        // directory, and on a non-directory it would return null. The test looks at the directory,
        // not at picturePath itself.
        if (dir.exists() && dir.isDirectory() && dir.listFiles().length > 0) {
            picture = "data:image/png;base64," + ImageUtils.encodeImageToBase64(this.picturePath);
        }
        // No result is read back here. Only an exception from this call reaches
        // shouldReRunOnThrowable.
        DaltetiaApiClient.getInstance().updateDaltetiaAsync(this.daltetia, picture);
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
