// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, not served by any registry): keeps
// what the app reports (user, keys, log lines, exceptions) in memory and writes it to the Android log.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    static String userIdentifier;
    static String userEmail;
    static String userName;
    static final Map<String, Object> keys = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());

    public static void logException(Throwable throwable) {
        exceptions.add(throwable);
        // Kept and logged only; nothing is reported to a backend as the library does.
        Log.w(TAG, "logException", throwable);
    }

    public static void log(String msg) {
        logs.add(msg);
        // Also goes to logcat, which the library's one-argument log does not do.
        Log.i(TAG, msg);
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void setInt(String key, int value) {
        keys.put(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
