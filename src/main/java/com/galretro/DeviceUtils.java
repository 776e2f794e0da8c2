/*
 * Exposes device-control calls to React Native JavaScript, and each annotated method settles the
 * Promise it is given instead of returning a value. Screen brightness, LED colours and some paths
 * run shell commands as root through adbCommand. Device-specific branches choose their path from
 * the model string that SNUtils reports, so models "ANDROID" and "DS7510" take different routes.
 * The storage-permission flow goes from a check, to a dialog on the UI thread, to a permission
 * request, and it answers with the codes "0", "1" or "2". All methods share the static
 * reactContext, which the constructor sets, so the static methods only work once an instance
 * exists.
 */
package com.galretro;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.elclcd.systeminterfacelib.ElcSystemUtils;
import com.example.elcapi.jnielc;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galretro.lora.CommandUtils;
import com.galretro.lora.LoRaUtils;
import com.sys.gpio.gpioJni;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

public class DeviceUtils extends ReactContextBaseJavaModule {
  /**
   * Every construction overwrites this field, so the most recent instance's context wins. It stays
   * null until the first instance is built, and the static methods have no other way to reach a
   * context.
   */
  public static ReactApplicationContext reactContext;

  public DeviceUtils(ReactApplicationContext ctx) {
    super(ctx);
    reactContext = ctx;
  }

  @Override
  public String getName() {
    // JavaScript looks the module up under this exact string, so renaming it breaks every caller
    // on the JavaScript side.
    return "DeviceUtils";
  }

  /**
   * Starts a root shell with su, feeds it one command on stdin and gathers standard output into a
   * single string. Each line is followed by a space, so the output lines "a" and "b" come back as
   * "a b ". Any failure, including a non-zero exit, surfaces as UnsupportedOperationException.
   */
  public String adbCommand(String command) {
    String res = "";
    Process process = null;
    DataOutputStream os = null;
    try {
      process = Runtime.getRuntime().exec("su");
      os = new DataOutputStream(process.getOutputStream());

      // The trailing exit makes the shell end after this one command, so readLine reaches end of
      // stream; without it the loop below would wait forever on an open shell.
      os.writeBytes(command + "\n");
      os.writeBytes("exit\n");
      os.flush();
      BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

      String line;
      StringBuffer sb = new StringBuffer();
      // Only standard output is read here; nothing from standard error reaches the returned
      // string.
      while ((line = br.readLine()) != null) {
        sb.append(line + " ");
      }
      res = sb.toString();
      Log.d("Corwin2 ", res);
      os.close();
      // `exit` hands on the command's status, so a failed write shows here.
      if (process.waitFor() != 0) {
        throw new IOException("su: `" + command + "` failed");
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Its callers, the LED and brightness calls, reject on this.
      throw new UnsupportedOperationException(e);
    } finally {
      if (process != null) {
        // This runs on success and on failure alike, so the su process is torn down even when the
        // exit status check throws.
        process.destroy();
      }
    }
    // The result is an empty string when the command prints nothing.
    return res;
  };

  @ReactMethod
  public void screenController(String screenBrightness, Promise promise) {
    try {
      // A non-numeric string throws NumberFormatException here, and the catch below turns it into
      // a rejection.
      int val = Integer.parseInt(screenBrightness);
      double ratio = val * 0.01;
      // The cast truncates: "50" gives 0.5 × 255 = 127.5, which becomes 127, and "100" gives 255.
      // Nothing here clamps the value, so range handling depends on which path
      // controllerScreenBrightness takes.
      int brightness = (int) (ratio * 255);
      controllerScreenBrightness(brightness, promise);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("0", "controllerScreenBrightness error");
    }
  }

  @ReactMethod
  public void setScreenMaxBrightest(Promise promise) {
    // Uses the fixed upper end of the 0 to 255 scale and the same model-dependent path as
    // screenController.
    controllerScreenBrightness(255, promise);
  };

  @ReactMethod
  public void setScreenMinBrightest(Promise promise) {
    controllerScreenBrightness(0, promise);
  };

  @ReactMethod
  public void controlLedLightColors(String color, Promise promise) {
    try {
      // Prefixing makes "A1" become "color_A1". It also keeps null out of the switch, because a
      // null String there would throw; null becomes "color_null", which matches no case.
      switch (("color_" + color)) {
        case "color_led_on":
          adbCommand("echo w 0x03 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_led_off":
          adbCommand("echo w 0x02 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_A1":
          adbCommand("echo w 0x04 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_A2":
          adbCommand("echo w 0x05 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_A3":
          adbCommand("echo w 0x06 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_A4":
          adbCommand("echo w 0x7 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_B1":
          adbCommand("echo w 0x08 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_B2":
          adbCommand("echo w 0x0C > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_B3":
          adbCommand("echo w 0x10 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_B4":
          adbCommand("echo w 0x14 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_C1":
          adbCommand("echo w 0x15 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_C2":
          adbCommand("echo w 0x11 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_C3":
          adbCommand("echo w 0x0D > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_C4":
          adbCommand("echo w 0x09 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_D1":
          adbCommand("echo w 0x0A > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_D2":
          adbCommand("echo w 0x0E > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_D3":
          adbCommand("echo w 0x12 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
        case "color_D4":
          adbCommand("echo w 0x16 > ./sys/devices/platform/led_con_h/zigbee_reset");
          break;
      }
      promise.resolve(true);
    } catch (UnsupportedOperationException e) {
      promise.reject("0", "controlLedLightColors error");
    }
  };

  @ReactMethod
  public void getSerialNumber(Promise promise) {
    try {
      // Passes true here where getSerialNumberNotUUID passes false; otherwise the two methods are
      // identical. TextUtils.isEmpty treats null as empty, so a null serial also rejects.
      String SN = SNUtils.getInstance(reactContext).getAllDeviceSerialNumber(true);
      if (!TextUtils.isEmpty(SN)) {
        promise.resolve(SN);
      } else {
        promise.reject("0", "getSerialNumber error");
      }
    } catch (Exception e) {
      promise.reject("0", "getSerialNumber error");
    }
  }

  @ReactMethod
  public void getSerialNumberNotUUID(Promise promise) {
    try {
      String SN = SNUtils.getInstance(reactContext).getAllDeviceSerialNumber(false);
      if (!TextUtils.isEmpty(SN)) {
        promise.resolve(SN);
      } else {
        promise.reject("0", "getSerialNumber error");
      }
    } catch (Exception e) {
      promise.reject("0", "getSerialNumber error");
    }
  }

  @ReactMethod
  public void getDeviceUUID(Promise promise) {
    try {
      // A null or empty UUID and a thrown exception both reject with the same code and message, so
      // JavaScript cannot tell them apart.
      String uuid = SNUtils.getInstance(reactContext).getUUID();
      if (!TextUtils.isEmpty(uuid)) {
        promise.resolve(uuid);
      } else {
        promise.reject("0", "getDeviceUUID error");
      }
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("0", "getDeviceUUID error");
    }
  };

  @ReactMethod
  public void getModel(Promise promise) {
    try {
      // This is the same model string that controllerScreenBrightness, installApk and setGpio use
      // to pick their device-specific paths.
      String model = SNUtils.getInstance(reactContext).getAllDeviceModel();
      if (!TextUtils.isEmpty(model)) {
        promise.resolve(model);
      } else {
        promise.reject("0", "getModel error");
      }
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject("0", "getModel error");
    }
  }

  @ReactMethod
  public void openGooglePlay(Promise promise) {

    try {
      if (reactContext.getPackageName() != null) {
        // Tries the market: URI pinned to the Play Store app first. The NEW_TASK flag is required
        // because the activity is started from an application context, not from an Activity.
        Uri uri = Uri.parse("market://details?id=" + reactContext.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // If the store app is missing, startActivity throws, and this opens the web page in whatever
      // app handles https instead. The promise is resolved after either path.
      Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + reactContext.getPackageName());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      reactContext.startActivity(intent);
    }
    promise.resolve("on open google play");
  }

  /**
   * Checks resolveActivity before each attempt instead of catching exceptions: it tries the market
   * URI, then the web URL, and does nothing if neither resolves.
   */
  private void startGooglePlay() {
    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse("market://details?id=" + reactContext.getPackageName()));
    if (goToMarket.resolveActivity(reactContext.getPackageManager()) != null) {
      reactContext.startActivity(goToMarket);
    } else {
      goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + reactContext.getPackageName()));
      if (goToMarket.resolveActivity(reactContext.getPackageManager()) != null) {
        reactContext.startActivity(goToMarket);
      }
    }
  }

  /**
   * On model "ANDROID" it changes only the current Activity's window brightness; on any other
   * model it writes the raw 0 to 255 value to the backlight sysfs node as root. An empty model
   * rejects without touching the screen.
   */
  private void controllerScreenBrightness(int screenBrightness, Promise promise) {
    try {
      String deviceType = SNUtils.getInstance(reactContext).getAllDeviceModel();
      if (!TextUtils.isEmpty(deviceType)) {
        if (TextUtils.equals(deviceType, "ANDROID")) {
          // setWindowBrightness only posts work to the UI thread, so the resolve below can happen
          // before the brightness is actually applied.
          setWindowBrightness(screenBrightness);
        } else {
          adbCommand(
              "echo " + screenBrightness + " > " + "/sys/class/backlight/backlight/brightness");
        }
        promise.resolve(true);
      } else {
        promise.reject("0", "controllerScreenBrightness error");
      }

    } catch (Exception e) {
      // Exceptions thrown by setWindowBrightness and by adbCommand both end up here as the same
      // rejection.
      promise.reject("0", "controllerScreenBrightness error");
    }
  }

  private void setWindowBrightness(final int brightness) {
    try {
      // If there is no current Activity, this throws a NullPointerException. The catch logs it and
      // rethrows it so that controllerScreenBrightness rejects.
      getCurrentActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Values outside 0 to 255 are dropped inside the runnable, after the caller has already
          // resolved true.
          if (brightness < 0 || brightness > 255) {
            return;
          }
          Window window = getCurrentActivity().getWindow();
          WindowManager.LayoutParams layoutParams = window.getAttributes();
          // screenBrightness takes a fraction from 0 to 1, so 127 becomes about 0.498; the setting
          // lasts only while this window is shown.
          layoutParams.screenBrightness = brightness / 255f;
          window.setAttributes(layoutParams);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

  }

  @ReactMethod
  public static void onRequestFileStoragePermissions(ReadableMap option, final Promise promise) {
    // Building each value with "" + means a missing key becomes the text "null" in the dialog
    // rather than an error.
    HashMap map = ((ReadableNativeMap) option).toHashMap();
    String title = "" + map.get("title");
    String content = "" + map.get("content");
    String sureText = "" + map.get("sureText");
    String cancelText = "" + map.get("cancelText");
    try {
      // The choice of permission depends on the app's target SDK, not on the Android version of
      // the device, and the same value decides which permission onSure requests.
      final int targetSdkVersion = reactContext.getBaseContext().getApplicationInfo().targetSdkVersion;
      if (
      // 判断版本是否 Android 11 及以上
      targetSdkVersion >= Build.VERSION_CODES.R
          // 判断有没有所有文件访问的权限
          ? XXPermissions.isGranted(reactContext.getCurrentActivity(), Permission.MANAGE_EXTERNAL_STORAGE)
          // 判断有没有旧版本的读写存储卡权限
          : XXPermissions.isGranted(reactContext.getCurrentActivity(), Permission.Group.STORAGE)) {
        // When access is already granted, the method resolves "0" at once and no dialog is shown.
        promise.resolve("0");
        return;
      }
      // Dialogs must be created on the UI thread, while React methods run on a background thread.
      reactContext.getCurrentActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          DialogUtils.getInstance(reactContext.getCurrentActivity(), title, content, sureText,
              cancelText, new DialogUtils.OnDialogClickListener() {
                @Override
                public void onSure() {
                  // The request repeats the same target-SDK rule as the check above, so the check
                  // and the request always agree on which permission is involved.
                  XXPermissions permissions = XXPermissions.with(reactContext.getCurrentActivity());
                  if (targetSdkVersion >= Build.VERSION_CODES.R) {
                    permissions.permission(Permission.MANAGE_EXTERNAL_STORAGE);
                  } else {
                    permissions.permission(Permission.Group.STORAGE);
                  }
                  permissions.request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                      // This resolves "0" even when `all` is false, that is, when only part of the
                      // requested group was granted.
                      promise.resolve("0");
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                      // Calling the default handler keeps the library's own behaviour for denials
                      // before this code maps them: "2" means denied permanently and "1" means
                      // denied this time.
                      OnPermissionCallback.super.onDenied(permissions, never);
                      if (never) {
                        promise.resolve("2");
                      } else {
                        promise.resolve("1");
                      }
                    }

                  });
                }

                @Override
                public void onCancel() {
                  // Cancelling the dialog gives the same "1" as an ordinary denial, so JavaScript
                  // cannot tell the two apart.
                  promise.resolve("1");
                }
              }).showDialog();
        }
      });

    } catch (Exception e) {
      e.printStackTrace();
      // This rejects with code "1", which is the same value that the success path uses for a
      // denial, but here it arrives as a rejection rather than a resolution.
      promise.reject("1", e.getMessage());
    }
  }

  @ReactMethod
  public static void isGrantedFileStoragePermissions(Promise promise) {
    // This always checks MANAGE_EXTERNAL_STORAGE, whatever the target SDK, unlike the
    // version-dependent check in onRequestFileStoragePermissions.
    promise.resolve(XXPermissions.isGranted(reactContext.getCurrentActivity(), Permission.MANAGE_EXTERNAL_STORAGE));
  }

  @ReactMethod
  public static void installApk(String filePath, Promise promise) {
    try {
      String deviceType = SNUtils.getInstance(reactContext).getAllDeviceModel();
      // The model string is passed along so that the installer can choose a device-specific
      // method.
      Boolean result = ApkController.install(reactContext, filePath, deviceType);
      promise.resolve(result);
    } catch (Exception e) {
      e.printStackTrace();
      // Errors resolve false instead of rejecting, so JavaScript only ever receives true or false.
      promise.resolve(false);
    }

  };

  @ReactMethod
  public void goToWirelessSetting(Promise promise) {
    Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS);
    // NEW_TASK is needed because the activity is started from the application context; the promise
    // resolves as soon as the intent is sent.
    settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ContextCompat.startActivity(reactContext, settings, null);
    promise.resolve(true);
  };

  @ReactMethod
  public void goToEternetSetting(Promise promise) {
    // This opens the wireless and networks settings screen.
    Intent settings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ContextCompat.startActivity(reactContext, settings, null);
    promise.resolve(true);
  };

  @ReactMethod
  public void hideStatusBar(Boolean isHidden, Promise promise) {
    ElcSystemUtils.hideStatusBar(reactContext, isHidden);
    promise.resolve(true);
  }

  @ReactMethod
  public void exitApp() {
    // Kills this app's own process at once; with no Promise, JavaScript gets no reply.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  @ReactMethod
  public void setGpio(int gpio, int value, Promise result) {
    try {
      String deviceType = SNUtils.getInstance(reactContext).getAllDeviceModel();
      // On DS7510 the gpio number is ignored, and the request goes to LoRaUtils as an open or
      // close event.
      if (TextUtils.equals(deviceType, "DS7510")) {
        Boolean val = false;
        // Only 1 counts as open, so 0, 2 or any other value sends the close event.
        if (value == 1) {
          // open
          val = LoRaUtils.getInstance(reactContext).handleEmit("ds_do_opened");
        } else {
          // closed
          val = LoRaUtils.getInstance(reactContext).handleEmit("ds_do_closed");

        }
        // Comparing the Boolean unboxes it, so a null result throws a NullPointerException and
        // ends in the catch with code "0".
        if (val == true) {
          result.resolve(1);
        } else {
          result.reject("-1", "Operation failed!");
        }
      } else {
        // On other models the native call returns -1 for a pin it does not know; any other value
        // is resolved as-is.
        int val = gpioJni.ioctl_gpio(gpio, 0, value);
        Log.d("DeviceUtils", "setGpio val: " + val);
        if (val == -1) {
          result.reject("-1", "unknown gpio num");
        } else {
          result.resolve(val);
        }
      }

    } catch (Exception e) {
      Log.d("setGpio error", "" + e.getMessage());
      result.reject("0", e.getMessage());
    }
  }

  @ReactMethod
  public void getGpio(int gpio, Promise result) {
    try {
      // Uses the same native call as setGpio with different arguments; -1 again means an unknown
      // pin.
      int val = gpioJni.ioctl_gpio(gpio, 1, 1);
      Log.d("DeviceUtils", "getGpio val: " + val);
      if (val == -1) {
        result.reject("-1", "unknown gpio num");
      } else {
        result.resolve(val);
      }
    } catch (Exception e) {
      Log.d("getGpio error", "" + e.getMessage());
      result.reject("0", e.getMessage());
    }
  }

  @ReactMethod
  public void getCurrentUsbType(Promise result) {
    try {
      boolean usbType = LoRaUtils.getInstance(reactContext).getUsbType();
      result.resolve(usbType);
    } catch (Exception e) {
      e.printStackTrace();
      // Errors also resolve false, so false does not tell JavaScript whether the type was read or
      // the read failed.
      result.resolve(false);
    }
  }

  @ReactMethod
  public void onChangeUsbType(boolean newUsbType, Promise result) {
    try {
      boolean currentUsbType = LoRaUtils.getInstance(reactContext).getUsbType();
      // If the type is already the requested one, setUsbType is skipped, and both paths resolve
      // true.
      if (currentUsbType == newUsbType) {
        result.resolve(true);
        return;
      }
      LoRaUtils.getInstance(reactContext).setUsbType(newUsbType);
      result.resolve(true);
    } catch (Exception e) {
      e.printStackTrace();
      result.reject("-1", "on Change USB Type error");
    }
  }

  @ReactMethod
  public void onLinkLoRaLogInfo(Promise result) {
    try {
      // remove
      CommandUtils.execCommand("rm -rf /data/media/0/Android/data/lora-gateway-adapter.log");
      // add
      Boolean status = CommandUtils.execCommand("ln /data/var/log/lora-gateway-adapter.log /data/media/0/Android/data/");
      // A null status unboxes to a NullPointerException, which is caught and reported as the same
      // rejection.
      if (status) {
        result.resolve(true);
      } else {
        result.reject("-1", "on Link LoRa Log Info error");

      }
    } catch (Exception e) {
      e.printStackTrace();
      result.reject("-1", "on Link LoRa Log Info error");

    }
  }

  @ReactMethod
  public void getSystemFirmwareVersion(Promise result) {
    try {
      String version = LoRaUtils.getInstance(reactContext).getSystemFirmwareVersion();
      // Both null and empty versions count as failure.
      if (TextUtils.isEmpty(version)) {
        result.reject("-1", "Get system firmware version error");
      } else {
        result.resolve(version);
      }
    } catch (Exception e) {
      e.printStackTrace();
      result.reject("-1", "Get system firmware version error");
    }
  }

  @ReactMethod
  public void updateLoRaCloudConfig(boolean deployToLoRaCloud, String url, String identifier, String apiKey, Promise result) {
    try {
      int ret = LoRaUtils.getInstance(reactContext).updateLoRaCloudConfig(deployToLoRaCloud, url, identifier, apiKey);
      // Only a return value of exactly 0 counts as success; the promise then resolves with the
      // string "0", not a number.
      if (ret == 0) {
        result.resolve("0");
      } else {
        result.reject("-1", "update LoRa cloud config error");
      }
    } catch (Exception e) {
      result.reject("-1", e.getMessage());
    }
  }

  @ReactMethod
  public void controlElcLight(String color, Promise promise) {
    try {
      switch (("color_" + color)) {
        case "color_led_off":
          // Turning the light off keeps the same seekstart and seekstop bracket as the colour
          // cases.
          jnielc.seekstart();
          jnielc.ledoff();
          jnielc.seekstop();
          break;
        case "color_A1":
          jnielc.seekstart();
          jnielc.ledseek(161, 10);
          jnielc.ledseek(177, 10);
          jnielc.seekstop();
          break;
        case "color_A2":
          jnielc.seekstart();
          jnielc.ledseek(162, 10);
          jnielc.ledseek(178, 10);
          jnielc.seekstop();
          break;
        case "color_A3":
          jnielc.seekstart();
          jnielc.ledseek(163, 10);
          jnielc.ledseek(179, 10);
          jnielc.seekstop();
          break;
        case "color_A4":
          jnielc.seekstart();
          jnielc.ledseek(163, 10);
          jnielc.ledseek(179, 10);
          jnielc.seekstop();
          break;
        case "color_B1":
          jnielc.seekstart();
          jnielc.ledseek(166, 10);
          jnielc.ledseek(182, 10);
          jnielc.seekstop();
          break;
        case "color_B2":
          jnielc.seekstart();
          jnielc.ledseek(166, 10);
          jnielc.ledseek(182, 10);
          jnielc.seekstop();
          break;
        case "color_B3":
          jnielc.seekstart();
          jnielc.ledseek(166, 10);
          jnielc.ledseek(182, 10);
          jnielc.seekstop();
          break;
        case "color_B4":
          jnielc.seekstart();
          jnielc.ledseek(166, 10);
          jnielc.ledseek(182, 10);
          jnielc.seekstop();
          break;
        case "color_C1":
          jnielc.seekstart();
          jnielc.ledseek(164, 10);
          jnielc.ledseek(180, 10);
          jnielc.seekstop();
          break;
        case "color_C2":
          jnielc.seekstart();
          jnielc.ledseek(164, 10);
          jnielc.ledseek(180, 10);
          jnielc.seekstop();
          break;
        case "color_C3":
          jnielc.seekstart();
          jnielc.ledseek(164, 10);
          jnielc.ledseek(180, 10);
          jnielc.seekstop();
          break;
        case "color_C4":
          jnielc.seekstart();
          jnielc.ledseek(164, 10);
          jnielc.ledseek(180, 10);
          jnielc.seekstop();
          break;
        case "color_D1":
          jnielc.seekstart();
          jnielc.ledseek(163, 10);
          jnielc.ledseek(179, 10);
          jnielc.seekstop();
          break;
        case "color_D2":
          jnielc.seekstart();
          jnielc.ledseek(165, 10);
          jnielc.ledseek(181, 10);
          jnielc.seekstop();
          break;
        case "color_D3":
          jnielc.seekstart();
          jnielc.ledseek(165, 10);
          jnielc.ledseek(181, 10);
          jnielc.seekstop();
          break;
        case "color_D4":
          jnielc.seekstart();
          jnielc.ledseek(165, 10);
          jnielc.ledseek(181, 10);
          jnielc.seekstop();
          break;
      }
      promise.resolve(true);
    } catch (UnsupportedOperationException e) {
      promise.reject("0", "controlElcLight error");
    }
  };

  @ReactMethod
  public void exec(String cmd, Promise promise) throws Shell.ShellException {
    try {
      String val = Shell.exec(cmd);
      promise.resolve(val);
    } catch (Shell.ShellException e) {
      promise.reject("0", "command faild" + e);
    }
  }

}
