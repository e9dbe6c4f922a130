// Stand-in for ThinDownloadManager (not served by any registry): one URL to download to a local file.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH
    }

    private final Uri uri;
    private Uri destinationURI;
    private Priority priority = Priority.NORMAL;
    private boolean deleteDestinationFileOnFailure = true;
    private DownloadStatusListenerV1 statusListener;
    int downloadId;

    /**
     * This stub accepts any Uri, even null or a non-HTTP one, while ThinDownloadManager's
     * constructor throws NullPointerException on null and IllegalArgumentException unless the
     * scheme is http or https.
     */
    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        this.destinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDeleteDestinationFileOnFailure(boolean deleteOnFailure) {
        this.deleteDestinationFileOnFailure = deleteOnFailure;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationURI;
    }

    Priority getPriority() {
        return priority;
    }

    boolean getDeleteDestinationFileOnFailure() {
        return deleteDestinationFileOnFailure;
    }

    DownloadStatusListenerV1 getStatusListener() {
        return statusListener;
    }

    @Override
    public String toString() {
        return "DownloadRequest#" + downloadId + " " + uri + " -> " + destinationURI;
    }
}
