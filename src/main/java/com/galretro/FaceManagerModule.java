/*
 * Exposes one shared FaceManager to React Native JavaScript under the module name "FaceManager".
 * It turns bridge arguments into Java float arrays and turns results back into WritableMap or
 * WritableArray values that settle a Promise. One static FaceManager serves the whole process:
 * init and reInit replace it, and getFaceManagerInstance builds one with a null promise if neither
 * has run. The constructor stores the application context in a static field, so a module must be
 * constructed before the lazy path can build a FaceManager. Rejections use the code "0" with
 * either FaceManager's message or a fixed text.
 */
package com.galretro;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.concurrent.CompletableFuture;

public class FaceManagerModule extends ReactContextBaseJavaModule {

    /**
     * Every method here, and any outside caller of getFaceManagerInstance, shares this one
     * instance; each assignment in init or reInit replaces the previous instance rather than
     * reusing it.
     */
    public static FaceManager faceManager;

    /**
     * Static so the static getFaceManagerInstance can reach it; only the constructor sets it, so
     * it stays null until a module has been created.
     */
    private static ReactApplicationContext reactContext;

    public FaceManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        FaceManagerModule.reactContext = reactContext;
    }

    /**
     * Builds a FaceManager with no promise when none exists yet. Every bridge method below goes
     * through here, so they still get an instance if JavaScript never called init.
     */
    public static FaceManager getFaceManagerInstance() {
        Log.d("debugdebug", "FaceManagerModule getFaceManagerInstance");
        if (faceManager == null) {
            faceManager = new FaceManager(reactContext, null);
        }

        return faceManager;
    }

    @Override
    public String getName() {
        return "FaceManager";
    }

    @ReactMethod
    public void init(Promise promise) {
        Log.d("debugdebug", "FaceManagerModule init");
        // The promise is handed to FaceManager instead of being resolved here, so JavaScript's
        // init call settles only when FaceManager settles it.
        faceManager = new FaceManager(reactContext, promise);
    }

    @ReactMethod
    public void reInit(Promise promise) {
        Log.d("debugdebug", "FaceManagerModule reInit");
        // Unlike init, the new FaceManager gets no promise, and this method resolves at once with
        // a fixed action/status map.
        faceManager = new FaceManager(reactContext, null);
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putString("action", "reInit FaceManagerModule");
        writableMap.putBoolean("status", true);
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void getModuleName(Promise promise) {
        promise.resolve(getName());
    }

    @ReactMethod
    public void setCardFeatureFromImage(String nfcCardImagePath, Promise promise) {
        // A return of 0 means no face was found in the card image and rejects; any other value
        // resolves with 1.
        if (getFaceManagerInstance().setCardFeatureFromImage(nfcCardImagePath) == 0) {
            promise.reject("0", "not face detect");
        } else {
            promise.resolve(1);
        }
    }

    @ReactMethod
    public void registerFaceFromImage(String imagePath, String userName, Promise promise) {
        // join blocks the calling bridge thread until registration completes, so the promise is
        // settled within this same call.
        CompletableFuture<FaceManager.RegisterResult> registerFuture = getFaceManagerInstance().register(imagePath, userName);
        FaceManager.RegisterResult registerResult = registerFuture.join();
        if (!registerResult.lastRegisterSuccess) {
            promise.reject("0", registerResult.msg);
        } else {
            WritableMap dataMap = new WritableNativeMap();
            WritableArray featureArray = new WritableNativeArray();
            WritableArray occlusionFeatureArray = new WritableNativeArray();
            // Each float feature is widened to a double, since WritableArray offers pushDouble but
            // no float variant.
            for (int i = 0; i < registerResult.feature.length; i++) {
                featureArray.pushDouble(registerResult.feature[i]);
            }
            for (int j = 0; j < registerResult.occlusionFeature.length; j++) {
                occlusionFeatureArray.pushDouble(registerResult.occlusionFeature[j]);
            }
            dataMap.putString("message", registerResult.msg);
            dataMap.putString("userName", registerResult.userName);
            dataMap.putInt("personId", registerResult.personId);
            dataMap.putArray("feature", featureArray);
            dataMap.putArray("occlusionFeature", occlusionFeatureArray);
            promise.resolve(dataMap);
        }
    }

    @ReactMethod
    public void removeAllFace(Promise promise) {
        // Neither this call nor setPreviewParam reads a result from FaceManager, so both always
        // resolve with 1.
        getFaceManagerInstance().removeAllUser();
        promise.resolve(1);
    }

    @ReactMethod
    public void setPreviewParam(int width, int height, int orientation, Promise promise) {
        getFaceManagerInstance().setPreviewParam(width, height, orientation);
        promise.resolve(1);
    }

    @ReactMethod
    public void addPerson(ReadableArray feature, ReadableArray occlusionFeature, String userName, int memberId, Promise promise) {
        FaceManager faceManagerInstance = getFaceManagerInstance();
        // The float arrays are sized from the bridge arrays, so the loops below fill every slot.
        // Each element is parsed from its string form, which narrows JavaScript doubles to float:
        // 0.1 becomes the nearest float, 0.1f.
        float[] featureFloat = new float[feature.size()];
        float[] occlusionFeatureFloat = new float[occlusionFeature.size()];
        int i = 0;
        for (Object object : feature.toArrayList()) {
            featureFloat[i++] = Float.parseFloat(object.toString());
        }
        int j = 0;
        for (Object object : occlusionFeature.toArrayList()) {
            occlusionFeatureFloat[j++] = Float.parseFloat(object.toString());
        }
        // A false status rejects with FaceManager's message; otherwise the stored name and both
        // ids are returned to JavaScript.
        FaceManager.AddPersonResult addPersonResult = faceManagerInstance.addPerson(featureFloat, occlusionFeatureFloat, userName, memberId);
        if (!addPersonResult.status) {
            promise.reject("0",addPersonResult.msg);
        } else {
            WritableMap writableMap = new WritableNativeMap();
            writableMap.putString("message", addPersonResult.msg);
            writableMap.putString("userName", addPersonResult.userName);
            writableMap.putInt("memberId", addPersonResult.memberId);
            writableMap.putInt("personId", addPersonResult.personId);
            promise.resolve(writableMap);
        }
    }

    @ReactMethod
    public void getUserCount(Promise promise) {
        int userCount = getFaceManagerInstance().getUserCount();
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putString("action", "getUserCount");
        writableMap.putInt("count", userCount);
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void getAllPersonId(Promise promise) {
        WritableMap writableMap = new WritableNativeMap();
        WritableArray idsArray = new WritableNativeArray();
        // Only a null result counts as failure; an empty array still resolves, with an empty ids
        // list.
        int[] personIds = getFaceManagerInstance().getAllPersonId();
        if (personIds == null) {
            promise.reject("0","getAllPersonId failed");
        } else {
            for (int i = 0; i < personIds.length; i++) {
                idsArray.pushInt(personIds[i]);
            }
            writableMap.putString("action", "getAllPersonId");
            writableMap.putArray("ids", idsArray);
            promise.resolve(writableMap);
        }
    }

    @ReactMethod
    public void getFaceFeaturesByPersonId(int personId, Promise promise) {
        // Each inner float array becomes one nested bridge array, so a person with two stored
        // features yields features: [[...], [...]].
        float[][] faceFeatures = getFaceManagerInstance().getFaceFeaturesByPersonId(personId);
        WritableMap writableMap = new WritableNativeMap();
        WritableArray featuresArray = new WritableNativeArray();
        for (int i = 0; i < faceFeatures.length; i++) {
            float[] faceFeature = faceFeatures[i];
            WritableArray featureArray = new WritableNativeArray();
            for (int j = 0; j < faceFeature.length; j++) {
                featureArray.pushDouble(faceFeature[j]);
            }
            featuresArray.pushArray(featureArray);
        }
        writableMap.putString("action", "getFaceFeaturesByPersonId");
        writableMap.putArray("features", featuresArray);
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void deleteUser(int personId, Promise promise) {
        // The status map is sent only on success; on failure the promise is rejected with a fixed
        // message and the map is dropped.
        boolean deleteUser = getFaceManagerInstance().deleteUser(personId);
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putString("action", "deleteUser");
        writableMap.putBoolean("status", deleteUser);
        if(deleteUser){
            promise.resolve(writableMap);
        }else{
            promise.reject("0","deleteUser failed");
        }
    }

    @ReactMethod
    public void deleteAllUser(Promise promise) {
        // Uses the same resolve-or-reject pattern as deleteUser, but applied to every stored user
        // at once.
        boolean deleteAllUser = getFaceManagerInstance().deleteAllUser();
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putString("action", "deleteAllUser");
        writableMap.putBoolean("status", deleteAllUser);
        if(deleteAllUser){
            promise.resolve(writableMap);
        }else{
            promise.reject("0","deleteAllUser failed");
        }
    }

    @ReactMethod
    public void compareFaceFeature(ReadableArray faceFeature1, ReadableArray faceFeature2, Promise promise) {
        // Both inputs are parsed the same way as in addPerson; the arrays are passed on even if
        // their lengths differ, so any length rule is left to FaceManager.
        float[] featureFloat1 = new float[faceFeature1.size()];
        float[] featureFloat2 = new float[faceFeature2.size()];
        int i = 0;
        for (Object object : faceFeature1.toArrayList()) {
            featureFloat1[i++] = Float.parseFloat(object.toString());
        }
        int j = 0;
        for (Object object : faceFeature2.toArrayList()) {
            featureFloat2[j++] = Float.parseFloat(object.toString());
        }
        double matchConfidence = getFaceManagerInstance().compareFaceFeature(featureFloat1, featureFloat2);
        WritableMap writableMap = new WritableNativeMap();
        writableMap.putString("action", "compareFaceFeature");
        // The score from FaceManager is passed through unchanged; this method applies no threshold
        // of its own.
        writableMap.putDouble("confidence", matchConfidence);
        promise.resolve(writableMap);
    }
}
