package com.galretro.lora;

import android.content.Context;

import com.galretro.Shell;

/**
 * Drives the device's lora-gateway-adapter through the files it reads in its folder
 * ./data/var/lora-gateway-adapter/ (relative to the device's root, the app's working folder):
 * <ul>
 * <li>{@code do}: the DS7510 digital output, "1" opened, "0" closed;</li>
 * <li>{@code usb_type}: the USB type switch, "1" for true, "0" for false;</li>
 * <li>{@code firmware_version}: the system firmware version (read only);</li>
 * <li>{@code cloud.conf}: the LoRa cloud settings, lines deploy=true|false, url=, identifier=, api_key=.</li>
 * </ul>
 * Files are written as root with shell redirection; a missing adapter folder makes writes fail.
 */
public class LoRaUtils {
    private static final String DIR = "./data/var/lora-gateway-adapter";

    private static volatile LoRaUtils mInstance;

    private LoRaUtils() {
    }

    /** The adapter is the device's, so the context is not needed. */
    public static LoRaUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LoRaUtils.class) {
                if (mInstance == null) {
                    mInstance = new LoRaUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Sets the digital output for "ds_do_opened" / "ds_do_closed".
     *
     * @return false for other events or when the adapter's file cannot be written
     */
    public boolean handleEmit(String event) {
        String value;
        if ("ds_do_opened".equals(event)) {
            value = "1";
        } else if ("ds_do_closed".equals(event)) {
            value = "0";
        } else {
            return false;
        }
        return CommandUtils.execCommand("echo " + value + " > " + DIR + "/do");
    }

    /**
     * @return true when the adapter's usb_type holds "1"; false when it holds anything else or is absent
     */
    public boolean getUsbType() {
        return "1".equals(read("usb_type"));
    }

    public void setUsbType(boolean usbType) throws Shell.ShellException {
        if (!CommandUtils.execCommand("echo " + (usbType ? "1" : "0") + " > " + DIR + "/usb_type")) {
            throw new Shell.ShellException("cannot write " + DIR + "/usb_type");
        }
    }

    /**
     * @return the firmware version, empty when the adapter does not report one
     */
    public String getSystemFirmwareVersion() {
        return read("firmware_version");
    }

    /**
     * Writes the cloud settings for the adapter.
     *
     * @return 0 when written, -1 otherwise
     */
    public int updateLoRaCloudConfig(boolean deploy, String url, String identifier, String apiKey) {
        String cmd = "printf '%s\\n' " + quote("deploy=" + deploy) + " " + quote("url=" + url) + " "
                + quote("identifier=" + identifier) + " " + quote("api_key=" + apiKey) + " > " + DIR + "/cloud.conf";
        return CommandUtils.execCommand(cmd) ? 0 : -1;
    }

    private String read(String name) {
        try {
            return Shell.sudo("cat " + DIR + "/" + name).trim();
        } catch (Shell.ShellException e) {
            return "";
        }
    }

    /** Quotes a value for the shell: single quotes, with each ' written as '\''. */
    private static String quote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
