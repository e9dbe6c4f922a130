/*
 * Downloads a model's firmware file into the app's external cache directory and records where it
 * landed. onRun builds a download request from the model's URL and hands it to a new
 * ThinDownloadManager, and the job's own run ends once the request is queued. The outcome arrives
 * later through the status listener. On success it stores the file path on the model and saves the
 * model through DaoManager. On failure it only logs, and the library deletes the partial file.
 */
package com.daltetia.sdk.jobs;

import android.net.Uri;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.orhanobut.logger.Logger;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.daltetia.DaltetiaApplication;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Model;

public class DownloadFirmwareJob extends Job {
    public static String TAG = "DownloadFirmware";
    private final Model model;

    public DownloadFirmwareJob(Model model, String version) {
        // Priority 1. singleInstanceBy on the firmware version allows one waiting download per
        // version, and persist keeps the job across restarts.
        super(new Params(1) //
                .setRequiresNetwork(true)
                .addTags(version)
                .singleInstanceBy(version)
                .clearTags()
                .persist());
        this.model = model;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        ThinDownloadManager downloadManager = new ThinDownloadManager();

        final Uri downloadUri = Uri.parse(this.model.getUrl());
        // The file name joins model id and version, so model id 7 with version 2.1 gives <cache
        // dir>/firmware_7_2.1. Each model and version therefore gets its own file.
        final Uri destinationUri = Uri.parse(DaltetiaApplication.getInstance().getExternalCacheDir().toString() + "/firmware_" + this.model.getId() + "_" + this.model.getVersion());

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDeleteDestinationFileOnFailure(true)
                .setStatusListener(new DownloadStatusListenerV1() {

                    @Override
                    public void onDownloadComplete(DownloadRequest downloadRequest) {
                        Logger.t(TAG).i("onDownloadComplete. ", downloadRequest.getDestinationURI());
                        // This callback can run after onRun has returned. getPath reduces the
                        // destination URI to the file system path that is stored on the model
                        // before saving.
                        DownloadFirmwareJob.this.model.setPath(downloadRequest.getDestinationURI().getPath());
                        DaoManager.getInstance().saveModel(DownloadFirmwareJob.this.model);
                    }

                    @Override
                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode,
                                  String errorMessage) {
                        // A failed download is only logged here. onRun has already returned
                        // without throwing, so the job queue sees no failure to retry.
                        Logger.t(TAG).w("onDownloadFailed : %s . download failed: error code: %d, error message: %s", downloadRequest.getDestinationURI(), errorCode, errorMessage);
                    }

                    @Override
                    public void onProgress(DownloadRequest downloadRequest, long total, long downloaded,
                                  int progress) {
                        Logger.t(TAG).d("onProgress. downloaded Bytes %d / %d, progress %d", downloaded, total, progress);
                    }
                });
        downloadManager.add(downloadRequest);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Logger.t(TAG).e("CancelReason=%s, %s", cancelReason, throwable);
    }

    /**
     * This is consulted only when onRun itself throws, for example while building the URIs. It is
     * never consulted for a failed download, which reports only through the listener.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        //change this if we want to add constraints to the retry mechanism
        return null;
    }


}
