// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served by any registry): keeps the kits it
// is given and the context they were started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.kits = Arrays.asList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        // Replaces the instance on every call and starts no kit, whereas Fabric initializes only
        // once.
        singleton = new Fabric(context, kits);
        Log.i("Fabric", "started with " + singleton.kits);
        return singleton;
    }
}
