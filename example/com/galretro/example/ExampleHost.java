/*
 * Runs native modules and frame-processor plugins outside an app. run builds a React context with
 * a resumed Activity, indexes every module of the two packages by name, then reads the calls file
 * line by line. Each call line is resolved to a @ReactMethod by find, its JSON arguments are
 * converted with convert, array and map, and the outcome is read back from a HostPromise. Frame
 * lines decode an image into a CameraFrame for the named plugin. json turns every result into one
 * printed line, and any exception becomes a "threw" result instead of stopping the run.
 */
package com.galretro.example;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.galretro.FaceDetectFrameProcessorPluginPackage;
import com.galretro.KioskModulesPackage;
import com.mrousavy.camera.frameprocessor.FrameProcessorPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Example host: does React Native's and the camera library's part and no more. It builds a
 * ReactApplicationContext with a started Activity, asks both packages for their modules and
 * plugins, then runs the calls in the file given with -Dcalls=FILE, one a line:
 * {@code Module.method [json args]} or {@code frame faceDetect IMAGE}. It prints one result line
 * a call.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * When two modules share a getName, the later package's module replaces the earlier one, so
     * FaceDetectFrameProcessorPluginPackage wins over KioskModulesPackage.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "");
        if (calls.isEmpty()) {
            System.out.println("ExampleHost: give the calls file with -Dcalls=FILE");
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // setup() drives the Activity through create, start and resume, so modules that ask the
        // context for a current Activity find one.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        for (ReactPackage reactPackage : Arrays.asList(new KioskModulesPackage(), new FaceDetectFrameProcessorPluginPackage())) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String result;
            try {
                result = line.startsWith("frame ") ? frame(line.split("\\s+", 3)) : call(line);
            } catch (InvocationTargetException e) {
                result = "threw " + e.getCause();
            } catch (Exception e) {
                result = "threw " + e;
            }
            System.out.println(line + " -> " + result);
        }
    }

    /**
     * words is the line split into at most three parts, so the image path in words[2] may contain
     * spaces. A line with no path throws ArrayIndexOutOfBoundsException, which run prints as
     * threw. The plugin gets no arguments.
     */
    private String frame(String[] words) {
        FrameProcessorPlugin plugin = FrameProcessorPlugin.getPlugin(words[1]);
        if (plugin == null) {
            return "threw no plugin " + words[1];
        }
        CameraFrame image = new CameraFrame(BitmapFactory.decodeFile(words[2]));
        return "resolve " + json(plugin.callback(image, new Object[0]));
    }

    /**
     * A line such as Mod.method [1, "a"] splits at its first space into the target and a JSON
     * array; with no space the array is empty. A target without a dot throws from substring, and
     * run prints it as threw.
     */
    private String call(String line) throws Exception {
        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
        int dot = target.indexOf('.');
        NativeModule module = modules.get(target.substring(0, dot));
        if (module == null) {
            return "threw no module " + target.substring(0, dot);
        }
        Method method = find(module, target.substring(dot + 1), args.length());
        if (method == null) {
            return "threw no method " + target + " taking " + args.length() + " arguments";
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        HostPromise promise = null;
        // Parameter i takes JSON argument i, except that a Promise parameter takes a fresh
        // HostPromise, which the result is later read from.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                values[i] = promise = new HostPromise();
            } else {
                values[i] = convert(args.get(i), types[i]);
            }
        }
        method.invoke(module, values);
        // Runs the tasks the module posted to the main looper, so a promise settled there is
        // settled before its state is read. A promise settled later on another thread still shows
        // as pending.
        ShadowLooper.idleMainLooper();
        if (promise == null) {
            return "returned";
        }
        if ("resolve".equals(promise.state)) {
            return "resolve " + json(promise.value);
        }
        if ("reject".equals(promise.state)) {
            return "reject " + promise.code + " " + promise.message;
        }
        return "pending";
    }

    private static Method find(NativeModule module, String name, int argCount) {
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            boolean promise = types.length > 0 && types[types.length - 1] == Promise.class;
            if (types.length - (promise ? 1 : 0) == argCount) {
                return method;
            }
        }
        return null;
    }

    /**
     * Numbers are narrowed to the parameter's type, so 2.9 passed to an int parameter arrives as
     * 2. JSON null becomes null, and strings and booleans pass through for invoke to match or
     * unbox.
     */
    private static Object convert(Object arg, Class<?> type) throws Exception {
        if (type == int.class || type == Integer.class) {
            return ((Number) arg).intValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) arg).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) arg).floatValue();
        }
        if (type == ReadableArray.class) {
            return array((JSONArray) arg);
        }
        if (type == ReadableMap.class) {
            return map((JSONObject) arg);
        }
        return arg == JSONObject.NULL ? null : arg;
    }

    /**
     * Only numbers and nested arrays are handled: each number is pushed as a double, and any other
     * element throws ClassCastException.
     */
    private static WritableNativeArray array(JSONArray json) throws Exception {
        WritableNativeArray array = new WritableNativeArray();
        for (int i = 0; i < json.length(); i++) {
            Object value = json.get(i);
            if (value instanceof JSONArray) {
                array.pushArray(array((JSONArray) value));
            } else {
                array.pushDouble(((Number) value).doubleValue());
            }
        }
        return array;
    }

    /**
     * Numbers become doubles, so 3 reads back as 3.0. A nested object or a JSON null is stored as
     * its text, the latter as the string null.
     */
    private static WritableNativeMap map(JSONObject json) throws Exception {
        WritableNativeMap map = new WritableNativeMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof JSONArray) {
                map.putArray(key, array((JSONArray) value));
            } else {
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }

    /**
     * Bridge maps and arrays go through their Java collection forms. Strings are quoted, and
     * anything else, null included, is printed with String.valueOf.
     */
    private static String json(Object value) {
        if (value instanceof ReadableMap) {
            return new JSONObject(((ReadableMap) value).toHashMap()).toString();
        }
        if (value instanceof ReadableArray) {
            return new JSONArray(((ReadableArray) value).toArrayList()).toString();
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value).toString();
        }
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }
}
