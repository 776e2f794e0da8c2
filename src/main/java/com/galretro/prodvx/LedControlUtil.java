package com.galretro.prodvx;

import android.util.Log;

import com.galretro.SNUtils;
import com.galretro.Shell;

/**
 * LED bar of XPLN/SLBN devices: one LED-class node a channel, ./sys/class/leds/{red,green,blue}/brightness
 * (0-255), written through the root shell as DeviceUtils writes its LED. AllOff switches off the
 * LEDs that the device has: on DSKPL devices their status light (DSKPLLedControlUtil).
 */
public class LedControlUtil {

    private static final String TAG = "LedControlUtil";
    private static final String NODE = "./sys/class/leds/%s/brightness";
    private static volatile LedControlUtil mInstance;

    private LedControlUtil() {
    }

    public static LedControlUtil getInstance() {
        if (mInstance == null) {
            synchronized (LedControlUtil.class) {
                if (mInstance == null) {
                    mInstance = new LedControlUtil();
                }
            }
        }
        return mInstance;
    }

    public void AllOn() throws Shell.ShellException {
        write(255, 255, 255);
    }

    public void AllOff() throws Exception {
        if (SNUtils.getInstance(ProDVXLedModule.reactContext).getUUID().contains(SNUtils.SNPrefix.SN_PREFIX_PRODVX_DSKPL)) {
            DSKPLLedControlUtil.getInstance().closeAllLed();
        } else {
            write(0, 0, 0);
        }
    }

    public void openLedColor(int r, int g, int b) {
        try {
            write(r, g, b);
        } catch (Shell.ShellException e) {
            Log.e(TAG, "openLedColor", e);
        }
    }

    /**
     * color: symbol byte << 24 | r << 16 | g << 8 | b (see getLedColorValue); the symbol byte marks
     * a color command and is not a channel.
     */
    public void setLedOn(int color) {
        openLedColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }

    /**
     * Packs two-digit hex strings, e.g. ("fb", "FF", "02", "02") -> 0xFBFF0202.
     */
    public int getLedColorValue(String symbol, String r, String g, String b) {
        return Integer.parseInt(symbol, 16) << 24 | Integer.parseInt(r, 16) << 16
                | Integer.parseInt(g, 16) << 8 | Integer.parseInt(b, 16);
    }

    private void write(int r, int g, int b) throws Shell.ShellException {
        Shell.sudo("echo " + (r & 0xFF) + " > " + String.format(NODE, "red")
                + " && echo " + (g & 0xFF) + " > " + String.format(NODE, "green")
                + " && echo " + (b & 0xFF) + " > " + String.format(NODE, "blue"));
    }
}
