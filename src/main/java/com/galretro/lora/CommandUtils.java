package com.galretro.lora;

import android.util.Log;

import com.galretro.Shell;

/**
 * Runs commands as root for the LoRa gateway.
 */
public class CommandUtils {
    private static final String TAG = "CommandUtils";

    /**
     * @return true when the command ran through su and exited with 0
     */
    public static boolean execCommand(String cmd) {
        try {
            Shell.sudo(cmd);
            return true;
        } catch (Shell.ShellException e) {
            Log.d(TAG, e.getMessage());
            return false;
        }
    }
}
