/*
 * Runs the LED module against brightness files it creates under the relative sys/class/leds folder
 * and a serial number written to build.prop. Before each test, setUp writes "9" to all six nodes,
 * so any LED the module does not touch still reads 9. Each test sets a serial, sends colour codes
 * or a close call, then reads the nodes back in a fixed order. Serials containing DSKPL drive the
 * three dskpl nodes; the XPLN and SLBN serials drive the red, green and blue bar. The files live
 * in the working directory and are overwritten for each test.
 */
package com.galretro.prodvx;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactApplicationContext;
import com.galretro.KioskModulesPackage;
import com.galretro.example.HostPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The working directory is the device root: ./build.prop and the LED nodes under ./sys. */
@RunWith(RobolectricTestRunner.class)
public class ProDVXLedModuleTest {
    /**
     * Space-separated node names; leds() reads them in this order, so "255 2 2" means red 255,
     * green 2, blue 2.
     */
    private static final String BAR = "red green blue", DSKPL = "dskpl_red dskpl_yellow dskpl_green";
    private ProDVXLedModule module;

    @Before
    public void setUp() throws IOException {
        for (String led : (BAR + " " + DSKPL).split(" ")) {
            Path node = node(led);
            Files.createDirectories(node.getParent());
            Files.write(node, "9\n".getBytes());
        }
        // Relies on the package listing this module third; any other module in that slot fails the
        // cast.
        module = (ProDVXLedModule) new KioskModulesPackage().createNativeModules(
                new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(2);
    }

    @Test
    public void xplnDeviceShowsEachCodesColor() throws IOException {
        serial("2410XPLN0001");
        assertEquals(true, call("A1").value);
        assertEquals("255 2 2", leds(BAR));
        call("C3");
        // On an XPLN device, C3 sets the bar to red 0, green 174, blue 255.
        assertEquals("0 174 255", leds(BAR));
        // The dskpl nodes keep their initial 9.
        assertEquals("9 9 9", leds(DSKPL));
    }

    @Test
    public void closeAndLedOffSwitchAllOff() throws IOException {
        serial("2410SLBN0001");
        call("led_on");
        // led_on turns all three bar channels to 255.
        assertEquals("255 255 255", leds(BAR));
        HostPromise p = new HostPromise();
        module.onCloseProDVXLed(p);
        assertEquals("resolve", p.state);
        assertEquals("0 0 0", leds(BAR));
        call("A2");
        // After A2, led_off turns every bar channel to 0.
        call("led_off");
        assertEquals("0 0 0", leds(BAR));
    }

    @Test
    public void dskplDeviceUsesItsStatusLight() throws IOException {
        serial("2410DSKPL0001");
        assertEquals(true, call("B1").value);
        // Read in dskpl_red, dskpl_yellow, dskpl_green order: B1 lights only green, and A1 below
        // lights only red.
        assertEquals("0 1 0", leds(DSKPL));
        call("A1");
        assertEquals("1 0 0", leds(DSKPL));
        call("led_off");
        assertEquals("0 0 0", leds(DSKPL));
        // A DSKPL device never writes the bar nodes.
        assertEquals("9 9 9", leds(BAR));
    }

    @Test
    public void closeOnDskplDeviceSwitchesOffItsStatusLight() throws IOException {
        // With no bar nodes at all, closing a DSKPL device still resolves and switches off its
        // three status nodes.
        deleteNodes(BAR);
        serial("2410DSKPL0007");
        call("A1");
        HostPromise p = new HostPromise();
        module.onCloseProDVXLed(p);
        assertEquals("resolve", p.state);
        assertEquals("0 0 0", leds(DSKPL));
    }

    @Test
    public void unknownCodesResolveAndChangeNothing() throws IOException {
        serial("2410XPLN0001");
        assertEquals(true, call("Z9").value);
        serial("2410DSKPL0001");
        assertEquals(true, call("A3").value);
        // Neither unknown code writes any node; all six still read 9.
        assertEquals("9 9 9 9 9 9", leds(BAR + " " + DSKPL));
    }

    @Test
    public void missingNodeRejectsWhereTheCallerThrows() throws IOException {
        // Removing one node from each group makes a write fail on either kind of device. The
        // rejection carries code "0" and a message naming the calling method.
        deleteNodes("blue dskpl_green");
        serial("2410XPLN0001");
        HostPromise p = new HostPromise();
        module.onCloseProDVXLed(p);
        assertEquals("0 onCloseLed error", p.code + " " + p.message);
        serial("2410DSKPL0001");
        p = new HostPromise();
        module.controlProDVXLedLightColors("B1", p);
        assertEquals("0 controlLedLightColors error", p.code + " " + p.message);
    }

    private HostPromise call(String code) {
        HostPromise p = new HostPromise();
        module.controlProDVXLedLightColors(code, p);
        // Every code sent through this helper must resolve.
        assertEquals("resolve", p.state);
        return p;
    }

    private static Path node(String led) {
        // Relative path, resolved against the working directory like build.prop.
        return Paths.get("sys/class/leds", led, "brightness");
    }

    private static String leds(String names) throws IOException {
        List<String> values = new ArrayList<>();
        for (String led : names.split(" ")) {
            // Trimmed so the trailing newline written in setUp does not count.
            values.add(new String(Files.readAllBytes(node(led))).trim());
        }
        return String.join(" ", values);
    }

    /** Removes the nodes with their folders, as on a device that lacks those LEDs. */
    private static void deleteNodes(String names) throws IOException {
        for (String led : names.split(" ")) {
            Files.delete(node(led));
            // The file goes first, since Files.delete fails on a non-empty folder.
            Files.delete(node(led).getParent());
        }
    }

    /** Replaces ro.serialno in ./build.prop, which the getprop stand-in reads. */
    private static void serial(String sn) throws IOException {
        Path prop = Paths.get("build.prop");
        List<String> lines = new ArrayList<>();
        if (Files.exists(prop)) {
            for (String line : Files.readAllLines(prop)) {
                // Keeps every other line and drops old serial lines, so the new serial appears
                // exactly once, appended last.
                if (!line.startsWith("ro.serialno=")) lines.add(line);
            }
        }
        lines.add("ro.serialno=" + sn);
        Files.write(prop, lines);
    }
}
