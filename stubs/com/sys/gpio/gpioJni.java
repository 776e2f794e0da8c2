/*
 * Stand-in for the device's GPIO library (a native one on the device): the pins are the sysfs
 * nodes ./sys/class/gpio/gpio<N>/value under the device's root (the working folder).
 */
package com.sys.gpio;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class gpioJni {
    /**
     * @param cmd 0 sets the pin to value, 1 reads it
     * @return the value set or read; -1 for a pin that does not exist, another cmd or a failed access
     */
    public static int ioctl_gpio(int gpio, int cmd, int value) {
        File pin = new File("./sys/class/gpio/gpio" + gpio);
        if (!pin.isDirectory()) {
            return -1;
        }
        File node = new File(pin, "value");
        try {
            if (cmd == 0) {
                try (FileWriter out = new FileWriter(node)) {
                    out.write(value + "\n");
                }
                return value;
            } else if (cmd == 1) {
                return Integer.parseInt(new String(Files.readAllBytes(node.toPath()), StandardCharsets.US_ASCII).trim());
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
        return -1;
    }
}
