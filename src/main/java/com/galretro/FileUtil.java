package com.galretro;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the image locations JavaScript passes (plain paths, file:// and content:// URIs) into a
 * file path that BitmapFactory can read.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Plain paths and file:// URIs give their path. A content:// URI is read through the
     * ContentResolver into a file in the app's cache, whose path is returned. Null for other
     * schemes or when the content cannot be read.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        String name = uri.getLastPathSegment();
        File out = new File(context.getCacheDir(), "content_" + (name == null ? "image" : name.replaceAll("[^A-Za-z0-9._-]", "_")));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
    }
}
