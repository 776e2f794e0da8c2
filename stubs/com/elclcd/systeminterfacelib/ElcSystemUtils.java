/*
 * Stand-in for the ELC panel's system interface library: system properties through the device's
 * getprop/setprop tools.
 */
package com.elclcd.systeminterfacelib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ElcSystemUtils {
    /** The property the panel's system UI reads to hide ("1") or show ("0") the status bar. */
    static final String STATUS_BAR_HIDDEN = "persist.sys.statusbar.hidden";

    /** @return the property's value, or def when getprop prints nothing */
    public static String getSystemProperties(String key, String def) throws IOException, InterruptedException {
        String value = run("getprop", key).trim();
        return value.isEmpty() ? def : value;
    }

    public static void hideStatusBar(Context context, boolean hidden) {
        try {
            run("setprop", STATUS_BAR_HIDDEN, hidden ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        if (process.waitFor() != 0) {
            throw new IOException(command[0] + " failed: " + out.toString("UTF-8").trim());
        }
        return out.toString("UTF-8");
    }
}
