/*
 * Exercises the DeviceUtils React module under Robolectric against a device tree built in the
 * working directory. Each test first writes the build.prop lines or sys and data folders it needs.
 * It then invokes a module method through call, which runs it with a HostPromise and drains the
 * main looper. Finally it checks the promise's state, value or rejection code and message, along
 * with the files, intents, window attributes or LED registers the method changed. setUp wipes the
 * tree before every test, so no test sees another's files.
 */
package com.galretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.example.elcapi.jnielc;
import com.galretro.example.HostPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * DeviceUtils as KioskModulesPackage creates it. The working directory is the device's root:
 * properties in ./build.prop, device nodes under ./sys, the LoRa adapter under ./data/var.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    /**
     * The path is relative to the working directory. Tests create this folder to make the adapter
     * present, and leave it out to make adapter reads and writes fail.
     */
    private static final Path ADAPTER = Paths.get("data/var/lora-gateway-adapter");
    /**
     * Kept so tests can read the window's attributes and pause and resume the activity to trigger
     * the permission flow's re-check.
     */
    private ActivityController<Activity> activity;
    private DeviceUtils device;

    @Before
    public void setUp() throws IOException {
        // Files.walk lists a folder before its contents, and reverse order puts deeper paths
        // first, so each directory is already empty when File.delete reaches it.
        for (String dir : new String[] {"sys", "data"}) {
            if (Files.exists(Paths.get(dir))) {
                try (Stream<Path> tree = Files.walk(Paths.get(dir))) {
                    tree.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
        // With no build.prop the module sees no model or serial;
        // withoutSerialTheUuidIsAStableDeviceIdentifier depends on this.
        Files.deleteIfExists(Paths.get("build.prop"));
        activity = Robolectric.buildActivity(Activity.class).setup();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The brightness tests read this activity's window, so it is made the context's current,
        // resumed activity before the module is created.
        context.onHostResume(activity.get());
        // The module is taken from the package, as the app gets it, rather than constructed here.
        // device stays null if the package stops listing DeviceUtils.
        for (NativeModule module : new KioskModulesPackage().createNativeModules(context)) {
            if (module instanceof DeviceUtils) {
                device = (DeviceUtils) module;
            }
        }
    }

    /**
     * Replaces the whole file, one property per line plus a final newline, so a second call in the
     * same test drops the earlier properties.
     */
    private static void props(String... lines) throws IOException {
        Files.write(Paths.get("build.prop"), (String.join("\n", lines) + "\n").getBytes());
    }

    private static HostPromise call(Consumer<Promise> method) {
        HostPromise promise = new HostPromise();
        method.accept(promise);
        // Idling the main looper runs whatever the method posted to the UI thread, so the promise
        // is settled, or still pending for a reason, when call returns.
        shadowOf(Looper.getMainLooper()).idle();
        return promise;
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file));
    }

    private static File tmp(String name) throws IOException {
        // Creates data/local/tmp if it is absent; setUp removes it along with the rest of data.
        return Files.createDirectories(Paths.get("data/local/tmp")).resolve(name).toFile();
    }

    private static Intent nextStarted() {
        // Pops the oldest activity start the application recorded; null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertRejected(String code, String message, HostPromise promise) {
        assertEquals("reject", promise.state);
        assertEquals(code, promise.code);
        assertEquals(message, promise.message);
    }

    // D1
    @Test
    public void screenBrightnessOnAndroidSetsTheWindow() throws IOException {
        props("ro.product.model=ANDROID", "ro.serialno=A1B2C3");
        assertEquals(true, call(p -> device.setScreenMaxBrightest(p)).value);
        assertEquals(1f, activity.get().getWindow().getAttributes().screenBrightness, 0f);
        call(p -> device.setScreenMinBrightest(p));
        assertEquals(0f, activity.get().getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void screenControllerTakesAPercentAndRejectsANonNumber() throws IOException {
        props("ro.product.model=ANDROID", "ro.serialno=A1B2C3");
        assertEquals(true, call(p -> device.screenController("50", p)).value);
        // The expected value is 127/255: 50 percent of 255 is 127.5, taken as integer level 127
        // and then scaled back to the 0..1 window range.
        assertEquals(127 / 255f, activity.get().getWindow().getAttributes().screenBrightness, 1e-6f);
        call(p -> device.screenController("100", p));
        assertEquals(1f, activity.get().getWindow().getAttributes().screenBrightness, 0f);
        // A percent that is not a number rejects with code "0" instead of throwing.
        assertRejected("0", "controllerScreenBrightness error", call(p -> device.screenController("half", p)));
    }

    // D2
    @Test
    public void ledColourIsWrittenToTheLedNode() throws IOException {
        // Each colour name becomes one register command in this node, B2 as "w 0x0C" and led_off
        // as "w 0x02". The second read shows the file is overwritten, not appended to.
        Path node = Paths.get("sys/devices/platform/led_con_h/zigbee_reset");
        Files.createDirectories(node.getParent());
        assertEquals(true, call(p -> device.controlLedLightColors("B2", p)).value);
        assertEquals("w 0x0C\n", read(node));
        call(p -> device.controlLedLightColors("led_off", p));
        assertEquals("w 0x02\n", read(node));
    }

    // D3
    @Test
    public void elcLightSetsTheControllerRegisters() {
        // jnielc keeps its registers in static state, so this starts from led_off to keep
        // registers set earlier in the same JVM out of the expected map.
        call(p -> device.controlElcLight("led_off", p));
        assertEquals(true, call(p -> device.controlElcLight("A1", p)).value);
        // A1 sets registers 161 and 177 to 10 each; Map equality ignores insertion order.
        Map<Integer, Integer> expected = new LinkedHashMap<>();
        expected.put(161, 10);
        expected.put(177, 10);
        assertEquals(expected, jnielc.getLeds());
        call(p -> device.controlElcLight("led_off", p));
        assertTrue(jnielc.getLeds().isEmpty());
    }

    // D4, D6
    @Test
    public void ds7210SerialGivesSerialAndModel() throws IOException {
        // On rk3568 with a 6604 serial, both serial getters return the plain serial, and the 6604
        // prefix names the model DS7210.
        props("ro.product.model=rk3568", "ro.serialno=6604000123");
        assertEquals("6604000123", call(p -> device.getSerialNumber(p)).value);
        assertEquals("6604000123", call(p -> device.getSerialNumberNotUUID(p)).value);
        assertEquals("DS7210", call(p -> device.getModel(p)).value);
    }

    @Test
    public void serialPrefixesNameTheModels() throws IOException {
        // The serial's first four digits choose the model: 6605 gives DS7310 and 6606 gives
        // DS7315.
        String[][] cases = {{"6605000001", "DS7310"}, {"6606000001", "DS7315"}};
        for (String[] c : cases) {
            props("ro.product.model=rk3568", "ro.serialno=" + c[0]);
            assertEquals(c[0], call(p -> device.getSerialNumberNotUUID(p)).value);
            assertEquals(c[1], call(p -> device.getModel(p)).value);
        }
    }

    @Test
    public void ds7000CodeAnywhereGivesAnIdAndNoPlainSerial() throws IOException {
        // the DS7000 code wins over the 6604 prefix
        props("ro.product.model=rk3568", "ro.serialno=660410XPLN0001");
        // With that code, getSerialNumber answers the id-prefixed form and the plain getter
        // rejects with code "0".
        assertEquals("id-660410XPLN0001", call(p -> device.getSerialNumber(p)).value);
        assertEquals("DS7000", call(p -> device.getModel(p)).value);
        assertRejected("0", "getSerialNumber error", call(p -> device.getSerialNumberNotUUID(p)));
    }

    @Test
    public void the7510SerialPropertyCountsOnlyOffAndroidModels() throws IOException {
        // On a model other than ANDROID, ro.ms.serialnumber outranks ro.serialno and its 6610
        // prefix gives DS7510. On ANDROID the same file falls back to ro.serialno, whose 6604
        // prefix gives DS7210.
        props("ro.product.model=gateway", "ro.ms.serialnumber=6610000001", "ro.serialno=6604000123");
        assertEquals("6610000001", call(p -> device.getSerialNumber(p)).value);
        assertEquals("DS7510", call(p -> device.getModel(p)).value);
        props("ro.product.model=ANDROID", "ro.ms.serialnumber=6610000001", "ro.serialno=6604000123");
        assertEquals("DS7210", call(p -> device.getModel(p)).value);
    }

    // D5
    @Test
    public void deviceUuidIsTheIdPrefixedSerialOnAndroid() throws IOException {
        // On model ANDROID no serial prefix applies: getSerialNumber equals getDeviceUUID, which
        // is "id-" plus ro.serialno, and getModel returns the model property as it is.
        props("ro.product.model=ANDROID", "ro.serialno=A1B2C3");
        assertEquals("id-A1B2C3", call(p -> device.getDeviceUUID(p)).value);
        assertEquals("id-A1B2C3", call(p -> device.getSerialNumber(p)).value);
        assertEquals("ANDROID", call(p -> device.getModel(p)).value);
    }

    @Test
    public void withoutSerialTheUuidIsAStableDeviceIdentifier() {
        // With no build.prop there is no serial, yet the id must have text after the prefix and be
        // identical on repeated calls.
        String uuid = (String) call(p -> device.getDeviceUUID(p)).value;
        assertTrue(uuid, uuid.startsWith("id-") && uuid.length() > 3);
        assertEquals(uuid, call(p -> device.getDeviceUUID(p)).value);
        assertEquals(uuid, call(p -> device.getSerialNumber(p)).value);
        assertRejected("0", "getSerialNumber error", call(p -> device.getSerialNumberNotUUID(p)));
    }

    // D7
    @Test
    public void openGooglePlayOpensTheStorePage() {
        // Resolves with fixed text and starts a VIEW intent for this app's market URI. setPackage
        // limits that intent to the Play Store package, so no other app can handle it.
        assertEquals("on open google play", call(p -> device.openGooglePlay(p)).value);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    // D8
    private HostPromise requestStorage(int targetSdk) {
        // targetSdk chooses the path: 35 leads to the all-files-access settings screen, and 29 to
        // the runtime storage permission request.
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().targetSdkVersion = targetSdk;
        // all-files access follows the MANAGE_EXTERNAL_STORAGE grant, as on a device where the app
        // op was never set
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // The dialog texts, passed as a JavaScript map: title, message body and the two button
        // labels.
        WritableNativeMap option = new WritableNativeMap();
        option.putString("title", "Storage");
        option.putString("content", "Allow file access?");
        option.putString("sureText", "OK");
        option.putString("cancelText", "No");
        // The promise stays pending until the dialog is answered and, after a settings visit,
        // until the activity resumes.
        return call(p -> DeviceUtils.onRequestFileStoragePermissions(option, p));
    }

    private static void click(int button) {
        // Takes the most recently shown dialog; performClick runs its listener, and idling
        // delivers anything that listener posted.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileAccessGrantedOnTheSettingsScreenAnswers0() {
        HostPromise promise = requestStorage(35);
        // Before any grant the check answers false, and the request is still waiting on the
        // dialog.
        assertEquals(false, call(DeviceUtils::isGrantedFileStoragePermissions).value);
        assertEquals("pending", promise.state);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStarted().getAction());
        // The grant is made while the settings screen is open; pausing and resuming the activity
        // lets the pending request re-check and answer "0".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        activity.pause().resume();
        assertEquals("0", promise.value);
        assertEquals(true, call(DeviceUtils::isGrantedFileStoragePermissions).value);
        // Once access is granted, a new request answers "0" at once, without a click.
        assertEquals("0", requestStorage(35).value);
    }

    @Test
    public void permissionDialogCancelOrDenialAnswers1AndNeverAsk2() {
        HostPromise cancelled = requestStorage(35);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", cancelled.value);

        HostPromise refused = requestStorage(35);
        // No grant is made between the click and the resume, so the re-check fails and the answer
        // is "1".
        click(DialogInterface.BUTTON_POSITIVE);
        activity.pause().resume();
        assertEquals("1", refused.value);

        // before Android 11 the storage group is asked; denied without a rationale = never ask again
        HostPromise never = requestStorage(29);
        click(DialogInterface.BUTTON_POSITIVE);
        activity.pause().resume();
        assertEquals("2", never.value);
    }

    // D9
    @Test
    public void installApkInstallsAnApkThroughPmAndRefusesOtherFiles() throws IOException {
        props("ro.product.model=rk3568", "ro.serialno=6604000123");
        // A zip holding an AndroidManifest.xml entry counts as an APK. On rk3568, installing it
        // copies it into ./data/app under its own file name.
        File apk = tmp("app-release.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[] {3, 0, 8, 0});
            zip.closeEntry();
        }
        assertEquals(true, call(p -> DeviceUtils.installApk(apk.getAbsolutePath(), p)).value);
        assertTrue(new File("data/app/app-release.apk").isFile());
        File text = tmp("notes.apk");
        Files.write(text.toPath(), "not an apk".getBytes());
        // A file that is not a zip resolves false and is not copied, even when its name ends in
        // .apk.
        assertEquals(false, call(p -> DeviceUtils.installApk(text.getAbsolutePath(), p)).value);
        assertFalse(new File("data/app/notes.apk").exists());
    }

    @Test
    public void installApkOnAndroidHandsTheApkToTheInstaller() throws IOException {
        // On ANDROID the APK is not copied; an ACTION_VIEW intent carries its file URI with the
        // package-archive MIME type.
        props("ro.product.model=ANDROID", "ro.serialno=A1B2C3");
        File apk = tmp("app-release.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
        }
        assertEquals(true, call(p -> DeviceUtils.installApk(apk.getAbsolutePath(), p)).value);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk.getAbsoluteFile()), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    // D10
    @Test
    public void settingsScreensOpen() {
        assertEquals(true, call(p -> device.goToWirelessSetting(p)).value);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        // goToEternetSetting opens the wireless settings screen, not a screen of its own.
        assertEquals(true, call(p -> device.goToEternetSetting(p)).value);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
    }

    // D11
    @Test
    public void hideStatusBarSetsTheSystemProperty() throws IOException {
        assertEquals(true, call(p -> device.hideStatusBar(true, p)).value);
        // Setting 0 afterwards leaves this one line as the whole file, so the property is replaced
        // in place rather than added a second time.
        assertTrue(read(Paths.get("build.prop")).contains("persist.sys.statusbar.hidden=1\n"));
        call(p -> device.hideStatusBar(false, p));
        assertEquals("persist.sys.statusbar.hidden=0\n", read(Paths.get("build.prop")));
    }

    // D12: Robolectric's ShadowProcess records the kill instead of ending the JVM
    @Test
    public void exitAppKillsItsOwnProcess() {
        // exitApp takes no promise; the kill is checked by this process's pid.
        device.exitApp();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // D13
    @Test
    public void gpioSetThenGetAndUnknownPins() throws IOException {
        // A gpioN folder under sys/class/gpio makes pin N known. Pin 18 has no folder, so both get
        // and set reject with "-1".
        Files.createDirectories(Paths.get("sys/class/gpio/gpio17"));
        assertEquals(1, call(p -> device.setGpio(17, 1, p)).value);
        assertEquals(1, call(p -> device.getGpio(17, p)).value);
        call(p -> device.setGpio(17, 0, p));
        assertEquals(0, call(p -> device.getGpio(17, p)).value);
        assertRejected("-1", "unknown gpio num", call(p -> device.getGpio(18, p)));
        assertRejected("-1", "unknown gpio num", call(p -> device.setGpio(18, 1, p)));
    }

    @Test
    public void ds7510SetGpioDrivesTheAdaptersDigitalOutput() throws IOException {
        props("ro.product.model=gateway", "ro.ms.serialnumber=6610000001");
        // On DS7510 the pin's value goes to the adapter's do file. With no adapter folder the
        // write fails and rejects; once the folder exists, the value is written with echo's
        // trailing newline.
        assertRejected("-1", "Operation failed!", call(p -> device.setGpio(1, 1, p)));
        Files.createDirectories(ADAPTER);
        assertEquals(1, call(p -> device.setGpio(1, 1, p)).value);
        assertEquals("1\n", read(ADAPTER.resolve("do")));
        call(p -> device.setGpio(1, 0, p));
        assertEquals("0\n", read(ADAPTER.resolve("do")));
    }

    // D14
    @Test
    public void usbTypeChangesTheAdaptersSwitch() throws IOException {
        // Without the adapter folder the write rejects. Once the folder exists, a usb_type file
        // that is absent reads as false until "1" is written.
        assertRejected("-1", "on Change USB Type error", call(p -> device.onChangeUsbType(true, p)));
        Files.createDirectories(ADAPTER);
        assertEquals(false, call(p -> device.getCurrentUsbType(p)).value);
        assertEquals(true, call(p -> device.onChangeUsbType(true, p)).value);
        assertEquals("1\n", read(ADAPTER.resolve("usb_type")));
        assertEquals(true, call(p -> device.getCurrentUsbType(p)).value);
        call(p -> device.onChangeUsbType(false, p));
        assertEquals(false, call(p -> device.getCurrentUsbType(p)).value);
    }

    // D15: its paths are absolute (/data/...), so this checks the answer against this machine's
    // files and creates none
    @Test
    public void linkLoRaLogAnswersWhetherTheLogCouldBeLinked() {
        // The expected answer comes from this machine's own absolute paths, so both outcomes pass
        // as long as the module agrees with them.
        boolean linkable = new File("/data/var/log/lora-gateway-adapter.log").isFile()
                && new File("/data/media/0/Android/data").isDirectory();
        HostPromise promise = call(p -> device.onLinkLoRaLogInfo(p));
        if (linkable) {
            assertEquals(true, promise.value);
        } else {
            assertRejected("-1", "on Link LoRa Log Info error", promise);
        }
    }

    // D16
    @Test
    public void firmwareVersionIsReadFromTheAdapter() throws IOException {
        // An absent file rejects rather than resolving an empty string; a present value comes back
        // without its newline.
        assertRejected("-1", "Get system firmware version error", call(p -> device.getSystemFirmwareVersion(p)));
        Files.createDirectories(ADAPTER);
        Files.write(ADAPTER.resolve("firmware_version"), "V2.1.0\n".getBytes());
        assertEquals("V2.1.0", call(p -> device.getSystemFirmwareVersion(p)).value);
    }

    // D17
    @Test
    public void loRaCloudConfigIsWrittenForTheAdapter() throws IOException {
        assertRejected("-1", "update LoRa cloud config error",
                call(p -> device.updateLoRaCloudConfig(true, "https://lns.example.com", "gw-01", "k", p)));
        Files.createDirectories(ADAPTER);
        // A space, a single quote and a $ all arrive verbatim in cloud.conf, which shows each
        // value is quoted before the root shell sees it. The answer is the string "0", not a
        // number.
        assertEquals("0", call(p -> device.updateLoRaCloudConfig(true, "https://lns.example.com:443", "gw 01", "a'b$c", p)).value);
        assertEquals("deploy=true\nurl=https://lns.example.com:443\nidentifier=gw 01\napi_key=a'b$c\n",
                read(ADAPTER.resolve("cloud.conf")));
    }

    // D18
    @Test
    public void execReturnsTheOutputAndRejectsAFailingCommand() {
        // Output from several commands keeps its inner line breaks and loses only the trailing
        // one.
        assertEquals("hello\nworld", call(p -> {
            try {
                device.exec("echo hello; echo world", p);
            } catch (Shell.ShellException e) {
                throw new AssertionError(e);
            }
        }).value);
        // A failing command rejects the promise rather than throwing, so the catch turns any throw
        // into a test failure.
        HostPromise failed = call(p -> {
            try {
                device.exec("ls ./no-such-folder", p);
            } catch (Shell.ShellException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("reject", failed.state);
        // A non-zero exit rejects with code "0"; the message is checked only by its prefix.
        assertEquals("0", failed.code);
        assertTrue(failed.message, failed.message.startsWith("command faild"));
    }
}
