/*
 * Static helpers that share no state except statusBarHeight. The picture helpers decode a file
 * with BitmapFactory and then rotate it, save it as JPEG or encode it as PNG Base64, returning
 * null or logging instead of throwing when input is unreadable. The animator helpers only build
 * AnimatorSets, which callers must start.
 */
package com.daltetia.android.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for pictures, files, sizes and the small scale animations of the colour and tab buttons.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * The status bar height in pixels, set by ChatActivity; SizeNotifierRelativeLayout leaves it out
     * of the keyboard height.
     */
    public static int statusBarHeight;

    /** Lower-case hex SHA-256 of the UTF-8 text. */
    public static String hashSha256(String text) {
        try {
            // SHA-256 always yields 32 bytes, so the hex string is always 64 characters.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff gives an int in 0..255, e.g. byte -1 becomes 255 and prints as
                // ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static int dpToPx(float dp) {
        // Uses the system display metrics, so no Context is needed; e.g. 8dp at density 2.5 gives
        // 20 pixels.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales a percent to 0..max and rounds it to the nearest multiple, e.g. max 100, multiple 20:
     * 63 gives 60, 71 gives 80.
     */
    public static int roundToMultiple(int max, int multiple, int percent) {
        double value = percent * max / 100.0;
        // Another example: max 255, multiple 5 and percent 50 give 127.5, which is 25.5 multiples,
        // rounded to 26, so 130.
        int rounded = (int) Math.round(value / multiple) * multiple;
        // The clamp can return a non-multiple: max 100, multiple 30 and percent 110 round to 120,
        // which is cut to 100.
        return Math.max(0, Math.min(max, rounded));
    }

    public static AnimatorSet createScaleAnimator(View view, float scale) {
        AnimatorSet set = new AnimatorSet();
        // Each property animates from its current value to scale over 200 ms, and nothing moves
        // until the caller starts the set.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", scale), ObjectAnimator.ofFloat(view, "scaleY", scale));
        set.setDuration(200);
        return set;
    }

    /** The chosen colour button grows a little. */
    public static AnimatorSet createScaleUpAnimator(View view) {
        return createScaleAnimator(view, 1.2f);
    }

    public static AnimatorSet createScaleResetAnimator(View view) {
        return createScaleAnimator(view, 1.0f);
    }

    /** Decodes the picture and turns it upright as its EXIF orientation says; null if it can't be read. */
    public static Bitmap loadRotatedBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Any orientation other than the three plain rotations, mirrored ones included, leaves
            // degrees at 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            // An unreadable EXIF block is not fatal, and the bitmap is returned unrotated.
            Log.w(TAG, "No EXIF in " + path, e);
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated copy is a new filtered bitmap, and the decoded one is not recycled here.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap as a JPEG at path, creating its folder; a failure is logged. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing folders are created first, because FileOutputStream cannot create a file
            // inside a folder that does not exist.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete refuses a folder that is not empty;
                    // when listFiles gives null on an I/O error, only the delete below is tried.
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /** The picture at path as PNG, in Base64 without line breaks; null if it can't be read. */
    public static String encodeImageToBase64(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Writes the tag's backup record at the start of the file: the serial number, then the cipher
     * and the authentication key as modified UTF-8 (an absent value as "").
     */
    public static void writeFileHeader(RandomAccessFile file, Long serialNumber, String cipher, String authentication) throws IOException {
        // Rewinding to 0 overwrites the start of the file in place, and bytes beyond the new
        // header stay. writeLong puts 8 big-endian bytes, and each writeUTF puts a 2-byte length
        // and then the text, so strings over 65535 encoded bytes throw UTFDataFormatException. A
        // null serialNumber throws NullPointerException when it is unboxed.
        file.seek(0);
        file.writeLong(serialNumber);
        file.writeUTF(cipher != null ? cipher : "");
        file.writeUTF(authentication != null ? authentication : "");
    }
}
