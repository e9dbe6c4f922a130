/*
 * Constants computed once when the class loads, so a later change of the external storage location
 * is not picked up.
 */
package com.daltetia.android.tools;

import android.os.Environment;

/**
 * The app's folders on external storage: the root (which holds the tag backup folder), the tag
 * pictures and the user's avatar. Absolute paths without a trailing separator, so callers compare
 * them with File.getAbsolutePath().
 */
public class StoragePaths {

    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Daltetia";

    /**
     * Both avatar folders sit directly under ROOT_DIR.
     */
    public static final String AVATAR_DIR = ROOT_DIR + "/daltetia_avatars";

    public static final String USER_AVATAR_DIR = ROOT_DIR + "/user_avatar";
}
