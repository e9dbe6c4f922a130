// Stand-in for ThinDownloadManager (not served by any registry): downloads each request's URL to its
// destination file for real through OkHttp, on worker threads taken in priority order, and reports
// progress, completion and failure to the request's listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ThinDownloadManager {

    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_MALFORMED_URI = 1007;

    private static final OkHttpClient client = new OkHttpClient();
    private static final AtomicInteger sequence = new AtomicInteger();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Always three worker threads; unlike the library, this stub has no constructor that takes a
     * pool size.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    public ThinDownloadManager() {
        executor.allowCoreThreadTimeOut(true);
    }

    public int add(DownloadRequest request) {
        request.downloadId = sequence.incrementAndGet();
        // Unlike the library, this stub offers no way to cancel, query or release a download once
        // it has been added.
        executor.execute(new Download(request));
        return request.downloadId;
    }

    private class Download implements Runnable, Comparable<Download> {

        private final DownloadRequest request;

        Download(DownloadRequest request) {
            this.request = request;
        }

        /** Higher priority first, then the order of add. */
        @Override
        public int compareTo(Download other) {
            int byPriority = other.request.getPriority().compareTo(request.getPriority());
            return byPriority != 0 ? byPriority : request.downloadId - other.request.downloadId;
        }

        @Override
        public void run() {
            HttpUrl url = request.getUri() == null ? null : HttpUrl.parse(request.getUri().toString());
            if (url == null || request.getDestinationURI() == null || request.getDestinationURI().getPath() == null) {
                failed(ERROR_MALFORMED_URI, "Malformed URI " + request.getUri() + " or destination " + request.getDestinationURI());
                return;
            }
            File destination = new File(request.getDestinationURI().getPath());
            Response response;
            try {
                // Unlike the library, this stub does not send the request's custom headers and has
                // no redirect limit, leaving redirects to OkHttp.
                response = client.newCall(new Request.Builder().url(url).build()).execute();
            } catch (IOException e) {
                // Fails on the first I/O error; unlike the library, this stub never consults the
                // request's retry policy.
                failed(ERROR_HTTP_DATA_ERROR, e.toString());
                return;
            }
            try {
                if (!response.isSuccessful()) {
                    failed(ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response: " + response.code() + " " + response.message());
                    return;
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                File parent = destination.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    failed(ERROR_FILE_ERROR, "Cannot create " + parent);
                    return;
                }
                OutputStream out;
                try {
                    out = new FileOutputStream(destination);
                } catch (IOException e) {
                    failed(ERROR_FILE_ERROR, e.toString());
                    return;
                }
                long downloaded = 0;
                int lastProgress = -1;
                try {
                    InputStream in = body.byteStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        downloaded += read;
                        int progress = total > 0 ? (int) (downloaded * 100 / total) : -1;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            progress(total, downloaded, progress);
                        }
                    }
                } catch (IOException e) {
                    closeQuietly(out);
                    deleteOnFailure(destination);
                    failed(ERROR_HTTP_DATA_ERROR, e.toString());
                    return;
                }
                try {
                    out.close();
                } catch (IOException e) {
                    deleteOnFailure(destination);
                    failed(ERROR_FILE_ERROR, e.toString());
                    return;
                }
                completed();
            } finally {
                response.close();
            }
        }

        private void deleteOnFailure(File destination) {
            if (request.getDeleteDestinationFileOnFailure()) {
                destination.delete();
            }
        }

        private void closeQuietly(OutputStream out) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }

        private void progress(final long total, final long downloaded, final int progress) {
            final DownloadStatusListenerV1 listener = request.getStatusListener();
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(request, total, downloaded, progress);
                    }
                });
            }
        }

        private void completed() {
            final DownloadStatusListenerV1 listener = request.getStatusListener();
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete(request);
                    }
                });
            }
        }

        private void failed(final int errorCode, final String errorMessage) {
            final DownloadStatusListenerV1 listener = request.getStatusListener();
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed(request, errorCode, errorMessage);
                    }
                });
            }
        }
    }
}
