// Stand-in for play-services-gcm's GcmListenerService (push delivery, not served by any registry).
// A push reaches the service as an intent built by pushIntent (action RECEIVE, the push data as
// extras plus its sender under "from"); like the real service it calls onMessageReceived on a
// background thread, one push after another, then stops itself. A run starts that intent with
// Context.startService, a test with Robolectric.buildService(...).startCommand.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The real service has no such helper and gets its intents from the GCM receiver; here a test
     * or a run builds them.
     */
    public static Intent pushIntent(Context context, Class<? extends GcmListenerService> service, String from, Bundle data) {
        Intent intent = new Intent(context, service);
        intent.setAction(ACTION_RECEIVE);
        intent.putExtras(data);
        intent.putExtra("from", from);
        return intent;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        final String from = data.getString("from");
        data.remove("from");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(from, data);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
