/*
 * Drives a three-colour status light by writing to brightness nodes through the root shell. The
 * singleton keeps no state. Each open method lights its own colour and blanks the other two in a
 * single su command, and closeAllLed blanks all three, so callers need no call order.
 */
package com.galretro.prodvx;

import com.galretro.Shell;

/**
 * Status light of DSKPL devices: three LED-class nodes ./sys/class/leds/dskpl_{red,yellow,green}/brightness
 * (1 lit, 0 off), one lit at a time, written through the root shell as DeviceUtils writes its LED.
 */
public class DSKPLLedControlUtil {

    private static final String[] LEDS = {"red", "yellow", "green"};
    private static volatile DSKPLLedControlUtil mInstance;

    private DSKPLLedControlUtil() {
    }

    public static DSKPLLedControlUtil getInstance() {
        if (mInstance == null) {
            synchronized (DSKPLLedControlUtil.class) {
                if (mInstance == null) {
                    mInstance = new DSKPLLedControlUtil();
                }
            }
        }
        return mInstance;
    }

    public void openRedLed() throws Shell.ShellException {
        light("red");
    }

    public void openYellowLed() throws Shell.ShellException {
        light("yellow");
    }

    public void openGreenLed() throws Shell.ShellException {
        light("green");
    }

    public void closeAllLed() throws Shell.ShellException {
        light(null);
    }

    /**
     * A null colour, or any name not in LEDS, writes 0 to every node. For example, "yellow" builds
     * echo 0 > ./sys/class/leds/dskpl_red/brightness && echo 1 > …/dskpl_yellow/brightness && echo
     * 0 > …/dskpl_green/brightness.
     */
    private void light(String color) throws Shell.ShellException {
        StringBuilder cmd = new StringBuilder();
        for (String led : LEDS) {
            cmd.append(cmd.length() == 0 ? "" : " && ").append("echo ").append(led.equals(color) ? 1 : 0)
                    .append(" > ./sys/class/leds/dskpl_").append(led).append("/brightness");
        }
        // The writes are joined with &&, so a failed write skips the ones after it, and sudo
        // throws ShellException for the non-zero exit.
        Shell.sudo(cmd.toString());
    }
}
