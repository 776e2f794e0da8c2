package com.galretro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Installs an APK: "ANDROID" devices hand it to the system installer, the other device types
 * install it with pm through the root shell.
 */
public class ApkController {
    private static final String TAG = "ApkController";

    /**
     * @return true when the APK was installed or handed to the installer, false when the file is
     *         not an APK or pm refused it
     */
    public static boolean install(Context context, String path, String deviceType) {
        if (!isApk(path)) {
            Log.d(TAG, "not an APK: " + path);
            return false;
        }
        if ("ANDROID".equals(deviceType)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        }
        try {
            String out = Shell.sudo("pm install -r \"" + path + "\"");
            Log.d(TAG, "pm install: " + out);
            return out.contains("Success");
        } catch (Shell.ShellException e) {
            Log.d(TAG, "pm install failed: " + e.getMessage());
            return false;
        }
    }

    /** An APK is a zip archive holding an AndroidManifest.xml. */
    private static boolean isApk(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(path)) {
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (IOException e) {
            return false;
        }
    }
}
