// Stand-in for play-services-iid's InstanceID (push registration, not served by any registry): the
// app instance gets a random id once, kept in its own preferences; a token is that id followed by a
// digest of the id, the sender and the scope, so it stays the same for the same app instance and
// sender and differs between instances.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    private final Context context;
    private final String id;

    private InstanceID(Context context) {
        this.context = context;
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String stored = preferences.getString("id", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            preferences.edit().putString("id", stored).apply();
        }
        this.id = stored;
    }

    public static synchronized InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new InstanceID(app);
        }
        return instance;
    }

    /**
     * Computed locally, with extras ignored; the real InstanceID gets the token from Google's
     * servers in a blocking network call that can throw IOException.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((id + "|" + authorizedEntity + "|" + scope).getBytes(Charset.forName("UTF-8")));
            return id + ":" + Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
