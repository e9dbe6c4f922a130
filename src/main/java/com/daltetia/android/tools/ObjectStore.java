/*
 * Each path holds exactly one object. The save and load helpers report failure as false or null,
 * so callers must check the result.
 */
package com.daltetia.android.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a Serializable object in a file by Java serialisation (the tag backups under
 * StoragePaths.ROOT_DIR). Failures are logged, not thrown.
 */
public class ObjectStore {

    private static final String TAG = "ObjectStore";

    public static boolean saveObject(Context context, Object object, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing folders are made first so that the output stream can be opened.
            parent.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            // Opening the stream truncates any earlier object at this path before the new one is
            // written.
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            // The finally block still closes the stream after this return, and a failing close is
            // ignored.
            return true;
        } catch (IOException | IllegalStateException e) {
            // A job that no job manager has taken refuses to be written (IllegalStateException).
            Log.e(TAG, "Cannot save " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The object kept at path, or null if there is none or it can't be read. */
    public static Object loadObject(Context context, String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            // Returns whatever object was stored, so callers cast it to the type they saved; a
            // stored class that the app no longer has gives ClassNotFoundException and null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Cannot load " + path, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean deleteFile(Context context, String path) {
        // False when nothing exists at path, or when it is a folder that is not empty.
        return new File(path).delete();
    }
}
