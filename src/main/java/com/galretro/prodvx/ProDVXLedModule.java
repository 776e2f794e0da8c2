/*
 * Exposes LED control to React Native JavaScript as promise-based methods. A colour code from JS
 * is prefixed with "color_" and dispatched by a switch. On devices whose UUID contains "10DSKPL"
 * the switch calls DSKPLLedControlUtil. Otherwise it calls LedControlUtil, which for colours
 * receives a value built by getLedColorValue from three channel strings. Each bridge method
 * resolves true once its calls return, and rejects with code "0" if an exception escapes. The
 * React context is kept in a static field so the UUID lookup can reach it.
 */
package com.galretro.prodvx;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.galretro.SNUtils;

public class ProDVXLedModule extends ReactContextBaseJavaModule {

    private static final String TAG = "ProDVXLedModule";
    /**
     * Overwritten by every constructor call, so it holds the context of the most recently created
     * module; controlProDVXLedLightColors passes it to SNUtils.
     */
    public static ReactApplicationContext reactContext;

    public ProDVXLedModule(ReactApplicationContext reactContext) {
        super(reactContext);
        ProDVXLedModule.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // Name under which React Native registers this module for JavaScript.
        return "ProDVXLedModule";
    }

    @ReactMethod
    public void onCloseProDVXLed(final Promise promise) {
        try {
            // Blocks the calling thread for 50 ms before switching all LEDs off; an interrupt
            // during the sleep lands in the catch and rejects the promise.
            Thread.sleep(50);
            LedControlUtil.getInstance().AllOff();
            promise.resolve(true);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("0","onCloseLed error");
        }
    }

    // 改变灯光颜色
    @ReactMethod
    public void controlProDVXLedLightColors(final String code, final Promise promise) {
        // Concatenating with an empty string logs "null" for a null code instead of throwing.
        Log.e("controlProDVXLed", "" + code);
        try {
            // 获取当前设备UUID
            String uuid = SNUtils.getInstance(reactContext).getUUID();
            // 判断是否为DSKPL设备
            boolean isDSKPLDevice = (uuid.indexOf("10DSKPL") != -1);
            if (isDSKPLDevice) {
                changeDSKPLDeviceLed(code);
            } else {
                changeXPLNAndSLBNDeviceLed(code);
            }
            // Reached even when the code matched no case, since neither switch has a default; for
            // example code "Z9" changes nothing and still resolves true.
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("0","controlLedLightColors error");
        }
    }

    // 更改DSKPL设备灯光颜色
    private void changeDSKPLDeviceLed(String code) throws Exception {
        // A null code becomes "color_null" rather than throwing, matches no case and leaves the
        // LEDs unchanged. Only five codes are handled here, so A3 through D4 do nothing on these
        // devices, and "led_on" lights green.
        switch ("color_" + code) {
            case "color_A2":    // 绿色
                DSKPLLedControlUtil.getInstance().openGreenLed();
                break;
            case "color_B1":    // 黄色
                DSKPLLedControlUtil.getInstance().openYellowLed();
                break;
            case "color_A1":    // 红色
                DSKPLLedControlUtil.getInstance().openRedLed();
                break;
            case "color_led_on":    // 亮灯
                DSKPLLedControlUtil.getInstance().openGreenLed();
                break;
            case "color_led_off":
                DSKPLLedControlUtil.getInstance().closeAllLed();
                break;
        }
    }

    // 更改XPLN、SLBN设备灯光颜色
    private void changeXPLNAndSLBNDeviceLed(String code) throws Exception {
        switch ("color_" + code) {
            case "color_A1":    // 红色
                // Each colour case passes three strings as r, g and b; for example code "A1"
                // becomes "color_A1" and calls openProDVXLed("FF", "02", "02").
                openProDVXLed("FF", "02", "02");
                break;
            case "color_A2":    // 绿色
                openProDVXLed("0F", "FF", "02");
                break;
            case "color_A3":    // 蓝色
                openProDVXLed("00", "00", "FF");
                break;
            case "color_A4":
                openProDVXLed("54", "81", "FF");
                break;
            case "color_B1":
                openProDVXLed("FF", "50", "05");
                break;
            case "color_B2":
                openProDVXLed("FF", "92", "05");
                break;
            case "color_B3":
                openProDVXLed("FF", "C3", "00");
                break;
            case "color_B4":
                openProDVXLed("FA", "FF", "00");
                break;
            case "color_C1":
                openProDVXLed("00", "61", "FF");
                break;
            case "color_C2":
                openProDVXLed("00", "72", "FF");
                break;
            case "color_C3":
                openProDVXLed("00", "AE", "FF");
                break;
            case "color_C4":
                openProDVXLed("00", "CC", "FF");
                break;
            case "color_D1":
                openProDVXLed("14", "14", "FF");
                break;
            case "color_D2":
                openProDVXLed("28", "14", "FF");
                break;
            case "color_D3":
                openProDVXLed("3C", "14", "FF");
                break;
            case "color_D4":
                openProDVXLed("50", "14", "FF");
                break;
            case "color_led_on":
                // On and off go through AllOn and AllOff rather than through a colour value.
                LedControlUtil.getInstance().AllOn();
                break;
            case "color_led_off":
                LedControlUtil.getInstance().AllOff();
                break;
        }
    }

    private void openLedColor(int r, int g, int b){
        LedControlUtil.getInstance().openLedColor(r, g, b);
    }
    private void openProDVXLed(String r, String g, String b) {
        // Builds the colour value from the symbol "fb" and the three channel strings, then hands
        // that int to setLedOn.
        LedControlUtil.getInstance().setLedOn(getLedColor("fb",r,g,b));
    }

    private int getLedColor(String symbol,String r,String g,String b){
        return LedControlUtil.getInstance().getLedColorValue(symbol,r,g,b);
    }
}
