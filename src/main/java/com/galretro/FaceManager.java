/*
 * Wraps FaceLib for live recognition on camera frames, for comparing a camera face with a face
 * from a card image, for registering people from image files, and for managing the stored feature
 * database. Frames arrive as NV21 bytes and are read with previewWidth, previewHeight and
 * dataOrientation, so setPreviewParam must match the frames being passed in.
 * setCardFeatureFromImage must succeed before compareWithCardFeature can return a real score. The
 * constructor stores itself in the static instance. faceInfo, registerResult and addPersonResult
 * are single objects that are reset and refilled on each call and handed back to callers.
 */
package com.galretro;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import cn.quavovik.module.util.BitmapUtil;

import com.example.face.FaceLib;
import com.facebook.react.bridge.Promise;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import quavovik.api.core.RSUtil;
import quavovik.api.enity.YMFace;
import quavovik.api.enity.YMPerson;

public class FaceManager {

    private static final String TAG = "FaceManager";

    /**
     * Static, and overwritten by every constructor call. getInstance and the image path resolution
     * in setCardFeatureFromImage and register both use it.
     */
    private static Context context;
    public FaceLib faceLib;

    /**
     * Refilled by faceIdentification and getRecognitionFace, and returned as the same object each
     * time.
     */
    public FaceInfoFlag faceInfo;

    /**
     * Set together by setCardFeatureFromImage. compareWithCardFeature needs both to be non-null,
     * and it matches each one to frames with and without occlusion.
     */
    private float[] cardFeature = null;
    private float[] cardFeatureOcclusion = null;

    public int previewWidth = 640;

    public int previewHeight = 480;

    public int dataOrientation = 0;

    /**
     * Passed unchanged to FaceExtKt.faceInScreenCenter by getRecognitionFace and
     * checkFaceAvailable.
     */
    public boolean widthIsWidth = false;

    /**
     * boolPromise goes straight to initRsFaceRecognition. The constructor also replaces the static
     * context and instance, so the newest FaceManager is the one getInstance returns.
     */
    public FaceManager(Context context, Promise boolPromise) {
        this.faceInfo = new FaceInfoFlag(0);
        Log.d("debugdebug", "FaceManager 构造函数");
        this.context = context;
        faceLib = new FaceLib(context);
        faceLib.initRsFaceRecognition(boolPromise);
        instance = this;
    }

    public static FaceManager instance = null;

    /**
     * Lazily builds a FaceManager with a null promise, using whatever context the last constructor
     * call stored.
     */
    public static FaceManager getInstance() {
        Log.d("debugdebug", "FaceManager getInstance");
        if (instance == null) {
            Log.d(TAG, "new FaceManager");
            instance = new FaceManager(context, null);
        }
        return instance;
    }

    /**
     * A single instance of this is reset and refilled by registerOnePerson. personId stays -1 and
     * both feature arrays stay empty unless registration reaches the end.
     */
    public static class RegisterResult {
        public boolean lastRegisterSuccess;
        public String msg;
        public String userName;
        public int personId;
        public float[] feature;
        public float[] occlusionFeature;

        RegisterResult() {
            this.msg = "";
            this.userName = "";
            this.feature = new float[0];
            this.occlusionFeature = new float[0];
            this.personId = -1;
        }

        void reset() {
            this.lastRegisterSuccess = false;
            this.msg = "";
            this.userName = "";
            this.feature = new float[0];
            this.occlusionFeature = new float[0];
            this.personId = -1;
        }
    }

    public class FaceInfoFlag {
        public int trackId;
        public int personId;
        public int errorCode;
        public int confidence;
        public String userName;
        public String msg;

        public float left;
        public float top;
        public float width;
        public float height;

        public Info recoInfo, colorLivenessInfo;
        public long timeIn;
        public boolean pass;

        /**
         * Every field is set to its default first, and the trackId argument is applied last.
         * timeIn stays -1 until clear stamps the current time.
         */
        public FaceInfoFlag(int trackId) {
            this.trackId = -1;
            this.personId = -1;
            this.errorCode = -1;
            this.confidence = -1;
            this.userName = "";
            this.msg = "";

            this.left = 0;
            this.top = 0;
            this.width = 0;
            this.height = 0;
            recoInfo = new Info(0, 0);
            colorLivenessInfo = new Info(0, 0);
            timeIn = -1;
            pass = false;
            this.trackId = trackId;
        }


        /**
         * Resets the per-track verdict and both Info counters. left, top, width and height are not
         * touched, so the face box keeps its last values until the next detected face overwrites
         * them.
         */
        void clear(int trackId) {
            this.trackId = trackId;
            pass = false;
            recoInfo.clear();
            colorLivenessInfo.clear();
            timeIn = System.currentTimeMillis();
            errorCode = -1;
            confidence = -1;
            personId = -1;
            userName = "";
            msg = "";
        }

        /**
         * Tracks one check for the current face. flag equal to SUCCESS means the check passed, and
         * count is raised once per failed attempt.
         */
        public class Info {
            private static final int LIMIT = 5;
            private static final int SUCCESS = 1;
            int count;
            int flag;

            public Info(int count, int flag) {
                this.count = count;
                this.flag = flag;
            }

            void clear() {
                this.count = 0;
                this.flag = 0;
            }

            void increase() {
                this.count += 1;
            }

            void setOK() {
                this.flag = SUCCESS;
            }

            /**
             * Depends only on flag, so count has no effect on whether the check passes.
             */
            boolean canPass() {
                return isOk();
            }

            public boolean isOk() {
                return this.flag == SUCCESS;
            }
        }
    }

    /**
     * A single instance of this is reused by addPerson. memberId and personId stay -1 unless the
     * person is actually added.
     */
    public static class AddPersonResult {
        public boolean status;
        public String msg;
        public String userName;
        public int memberId;
        public int personId;

        AddPersonResult() {
            this.msg = "";
            this.userName = "";
            this.memberId = -1;
            this.personId = -1;
        }

        void reset() {
            this.status = false;
            this.msg = "";
            this.userName = "";
            this.memberId = -1;
            this.personId = -1;
        }
    }

    /**
     * Set only when setCardFeatureFromImage finds a face, so it names the image the current card
     * features came from.
     */
    public String imgPath;

    /**
     * Uses only the first detected face. Returns 0 and clears cardFeature when the image cannot be
     * read or has no face, but cardFeatureOcclusion keeps its previous value. The image is upright,
     * so orientation 0 is used throughout, as in registration.
     */
    public int setCardFeatureFromImage(String imgPath) {
        Uri imageUri = Uri.parse(imgPath);
        // Uses the same decode call and 3000, 3000 arguments as register, so card and registration
        // images are read the same way.
        Bitmap bitmap = BitmapUtil.decodeScaleImage(FileUtil.getFileAbsolutePath(context, imageUri), 3000, 3000);
        List<YMFace> list = bitmap == null ? null : faceLib.faceDetect(bitmap.getWidth(), bitmap.getHeight(), 0, bitmap, false);
        if (list == null || list.isEmpty()) {
            cardFeature = null;
            Log.i(TAG, "set cardFeature null");
            return 0;
        }
        float[] rect = list.get(0).getRect();
        this.cardFeature = faceLib.getFeatureCard(bitmap, bitmap.getWidth(), bitmap.getHeight(), 0, rect);
        this.cardFeatureOcclusion = faceLib.getOcclusionFeature(bitmap, bitmap.getWidth(), bitmap.getHeight(), 0, rect);
        this.imgPath = imgPath;
        Log.i(TAG, "set cardFeature");
        Log.i(TAG, "set cardFeatureOcclusion");
        return 1;
    }

    /**
     * Uses the first tracked face rather than the largest. Its blur is measured on the frame and
     * stored on the face before checkFaceAvailable judges it. Returns null when nothing is tracked
     * or the face is rejected.
     */
    public YMFace getCardFace(byte[] nv21ByteArray) {
        List<YMFace> list = faceLib.track(nv21ByteArray, previewWidth, previewHeight, dataOrientation);
        if (list == null) {
            return null;
        }
        if (!list.isEmpty()) {
            YMFace face = list.get(0);
            YMFace faceBlurAndBrightnessInfo = faceLib.getFaceBlurAndBrightness(nv21ByteArray, previewWidth, previewHeight, dataOrientation, face.getRect());
            float blur = faceBlurAndBrightnessInfo.getBlur();
            face.setBlur(blur);

            boolean availableFaceCardFile = checkFaceAvailable(face);
            if (availableFaceCardFile) {
                return face;
            }
        }
        return null;
    }

    /**
     * Returns null when getCardFace finds no usable face. Otherwise the map holds a Boolean under
     * "occlusion" and a float[] under "feature". When getOcclusion returns 1 the occlusion-model
     * feature is extracted, and any other value uses the card feature. This lets
     * compareWithCardFeature choose the matching card feature.
     */
    public HashMap<String, Object> getFeature(byte[] nv21ByteArray) {
        YMFace face = getCardFace(nv21ByteArray);
        if (face == null) {
            Log.i(TAG, "face is null");
            return null;
        }
        float[] rect = face.getRect();
        HashMap<String, Object> map = new HashMap<>();
        int occlusion = faceLib.getOcclusion(nv21ByteArray, previewWidth, previewHeight, face.getRect(), dataOrientation);
        Log.d(TAG, "getOcclusion occlusion: " + occlusion);
        if (occlusion == 1) {
            float[] occlusionFeature = faceLib.getOcclusionFeature(nv21ByteArray, previewWidth, previewHeight, dataOrientation, rect);
            Log.d(TAG, "run:  occlusionFeature");
            map.put("occlusion", true);
            map.put("feature", occlusionFeature);
        } else {
            float[] feature = faceLib.getFeatureCard(nv21ByteArray, previewWidth, previewHeight, dataOrientation, rect);
            map.put("occlusion", false);
            map.put("feature", feature);
            Log.d(TAG, "run:  feature");
        }
        return map;
    }

    /**
     * Returns 0.0 when there is no usable face or either card feature is missing, -1.0 when any
     * exception is thrown, and otherwise the score from RSUtil.compareFaceFeatureIdcard.
     */
    public float compareWithCardFeature(byte[] nv21ByteArray) {
        try {
            HashMap<String, Object> map = getFeature(nv21ByteArray);
            if (map == null || cardFeature == null || cardFeatureOcclusion == null) {
                if (cardFeature == null) {
                    Log.d(TAG, "cardFeature is null");
                }
                if (cardFeatureOcclusion == null) {
                    Log.d(TAG, "cardFeatureOcclusion is null");
                }
                if (map == null) {
                    Log.i(TAG, "face is null");
                }
                return 0.0f;
            }
            Log.i(TAG, "occlusion: " + map.get("occlusion"));
            float confidence = 0.0f;
            float[] feature = (float[]) map.get("feature");
            // The Boolean stored by getFeature is boxed, so equals(true) compares it with
            // Boolean.TRUE.
            if (map.get("occlusion").equals(true)) {
                confidence = RSUtil.compareFaceFeatureIdcard(feature, cardFeatureOcclusion);
            } else {
                confidence = RSUtil.compareFaceFeatureIdcard(feature, cardFeature);
            }
            Log.d(TAG, "confidence: " + confidence);
            return confidence;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1.0f;
    }

    public float[] getCardFeature() {
        return cardFeature;
    }

    /**
     * Picks the largest tracked face and requires it to be centred, facing forward and clear, in
     * that order. Blur is measured only after the first two checks pass. A new trackId clears
     * faceInfo for the new face.
     */
    public YMFace getRecognitionFace(byte[] nv21ByteArray) {
        List<YMFace> list = faceLib.track(nv21ByteArray, previewWidth, previewHeight, dataOrientation);
        if (list == null) {
            return null;
        }
        if (!list.isEmpty()) {
            YMFace maxFace = FaceExtKt.findMaxFace(list);
            boolean inScreenCenter = FaceExtKt.faceInScreenCenter(maxFace, previewWidth, previewHeight, widthIsWidth);
            if (inScreenCenter && FaceExtKt.faceIsPositive(maxFace)) {
                YMFace faceBlurAndBrightnessInfo = faceLib.getFaceBlurAndBrightness(nv21ByteArray, previewWidth, previewHeight, dataOrientation, maxFace.getRect());
                maxFace.setBlur(faceBlurAndBrightnessInfo.getBlur());
                boolean isClear = FaceExtKt.faceIsClear(maxFace);
                if (isClear) {
                    if (faceInfo.trackId != maxFace.getTrackId()) {
                        faceInfo.clear(maxFace.getTrackId());
                    }
                    return maxFace;
                }
            }
        }
        return null;
    }

    /**
     * These three values are used for every track, feature and liveness call on frames, so they
     * must describe the NV21 data that callers pass in.
     */
    public void setPreviewParam(int width, int height, int orientation) {
        previewWidth = width;
        previewHeight = height;
        this.dataOrientation = orientation;
    }

    /**
     * Runs liveness and then recognition on one frame and reports through faceInfo. Clearing first
     * resets pass, both Info flags, errorCode, personId and msg, so each frame is judged on its
     * own. For example, liveness ret 1 with confidence 80 and personId 3 gives pass true and
     * errorCode 0. If both checks fail, errorCode ends at -3, because recognition runs after
     * liveness.
     */
    public FaceInfoFlag faceIdentification(byte[] nv21ByteArray) {
        this.faceInfo.clear(-1);
        YMFace face = getRecognitionFace(nv21ByteArray);
        if (face == null) {
            this.faceInfo.clear(-1);
            // With no usable face, errorCode stays at the -1 set by clear, and only the message is
            // set.
            faceInfo.msg = "检测不到人脸";
            return this.faceInfo;
        }

        // The rect order is read as left, top, width and height; isFaceAvailable also treats
        // rect[2] as the width.
        float[] rect = face.getRect();
        if (rect != null) {
            this.faceInfo.left = rect[0];
            this.faceInfo.top = rect[1];
            this.faceInfo.width = rect[2];
            this.faceInfo.height = rect[3];
        }
        if (faceInfo.pass) {
            return faceInfo;
        }
        if (!this.faceInfo.colorLivenessInfo.isOk()) {

            long colorLivenessTimeStart = System.currentTimeMillis();
            int ret = faceLib.rgbLivenessDetect(nv21ByteArray, this.previewWidth, this.previewHeight, rect, this.dataOrientation);
            long colorLivenessTimeEnd = System.currentTimeMillis();
            Log.d(TAG, "rgbLivenessDetect cost: " + (colorLivenessTimeEnd - colorLivenessTimeStart) + " ms , ret: " + ret);

            // Only a return value of 1 counts as live. Any other value sets errorCode -2, and a
            // later recognition failure on the same frame overwrites that code.
            if (ret == 1) {
                this.faceInfo.colorLivenessInfo.setOK();
            } else {
                this.faceInfo.msg = "活体检测失败";
                this.faceInfo.pass = false;
                this.faceInfo.errorCode = -2;
                this.faceInfo.colorLivenessInfo.increase();
            }
        }
        if (!this.faceInfo.recoInfo.isOk()) {
            long recognizeTwoModelTimeStart = System.currentTimeMillis();
            YMFace faceResult = faceLib.recognizeTwoModel(nv21ByteArray, this.previewWidth, this.previewHeight, rect, this.dataOrientation);
            this.faceInfo.confidence = faceResult.getConfidence();
            this.faceInfo.personId = faceResult.getPersonId();
            long recognizeTwoModelTimeEnd = System.currentTimeMillis();
            Log.d(TAG, "recognizeTwoModel cost: " + (recognizeTwoModelTimeEnd - recognizeTwoModelTimeStart) + " ms , confidence: " + faceResult.getConfidence());
            // Recognition needs a confidence of at least 75 and a positive personId. A confidence
            // of 90 with personId 0 still fails with errorCode -3.
            if (faceResult.getConfidence() >= 75 && faceResult.getPersonId() > 0) {
                this.faceInfo.recoInfo.setOK();
                // A liveness failure on this frame keeps its message, as it keeps its errorCode.
                if (this.faceInfo.colorLivenessInfo.isOk()) {
                    this.faceInfo.msg = "人脸识别成功";
                }
                this.faceInfo.confidence = faceResult.getConfidence();
                this.faceInfo.personId = faceResult.getPersonId();
            } else {
                this.faceInfo.confidence = faceResult.getConfidence();
                this.faceInfo.msg = "人脸识别失败";
                this.faceInfo.pass = false;
                this.faceInfo.errorCode = -3;
                this.faceInfo.recoInfo.increase();
            }
        }
        // pass is set only when both the liveness and recognition flags succeeded on this call.
        if (this.faceInfo.recoInfo.canPass() && this.faceInfo.colorLivenessInfo.canPass()) {
            this.faceInfo.pass = true;
            this.faceInfo.errorCode = 0;
            return this.faceInfo;
        }
        return this.faceInfo;
    }

    /**
     * Every register call resets and refills this one object, and each returned future completes
     * with this same object.
     */
    private final RegisterResult registerResult = new RegisterResult();

    /**
     * Paths that start with "/data" are decoded as plain file paths, and anything else is parsed
     * as a Uri and resolved through FileUtil. Decoding happens on the calling thread, and the rest
     * runs on the common fork-join pool. The future completes with registerResult whether or not
     * registration worked, so callers must check lastRegisterSuccess.
     */
    public CompletableFuture<RegisterResult> register(String imagePath, String userName) {
        Bitmap bitmap = null;
        if (!imagePath.startsWith("/data")) {
            Uri imageUri = Uri.parse(imagePath);
            bitmap = BitmapUtil.decodeScaleImage(FileUtil.getFileAbsolutePath(context, imageUri), 3000, 3000);
        } else {
            bitmap = BitmapUtil.decodeScaleImage(imagePath, 3000, 3000);
        }

        Bitmap finalBitmap = bitmap;
        return CompletableFuture.supplyAsync(() -> {
            registerOnePerson(finalBitmap, userName);
            return registerResult;
        });
    }

    /**
     * The boolean result is not used by register, so the outcome is reported only through
     * registerResult.msg and its other fields. The steps are: detect, measure blur, check pose and
     * size, extract both features, then add the person. The first failing step sets msg and stops.
     */
    private boolean registerOnePerson(Bitmap bitmap, String userName) {
        registerResult.reset();
        if (bitmap == null) {
            Log.e(TAG, "register: bitmap == null");
            registerResult.msg = "图片为空";
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Orientation 0 throughout: the bitmap comes upright from the file, not from the camera.
        List<YMFace> list = faceLib.faceDetect(width, height, 0, bitmap, false);
        if (list == null || list.isEmpty()) {
            registerResult.msg = "检测不到人脸";
            return false;
        }
        YMFace face = list.get(0);
        // getFaceBlurAndBrightness takes NV21 bytes, so the bitmap is converted first. Blur is
        // copied onto the face only when a result comes back.
        byte[] nv21ByteArray = BitmapUtil.bitmapToNv21(bitmap, bitmap.getWidth(), bitmap.getHeight());
        YMFace faceBlurAndBrightnessInfo = faceLib.getFaceBlurAndBrightness(nv21ByteArray, bitmap.getWidth(), bitmap.getHeight(), 0, face.getRect());
        if (faceBlurAndBrightnessInfo != null) {
            face.setBlur(faceBlurAndBrightnessInfo.getBlur());
        }
        // isFaceAvailable writes its own rejection message into registerResult.msg.
        if (!isFaceAvailable(face)) {
            return false;
        }
        float[] feature = faceLib.getFeature(bitmap, width, height, 0, face.getRect());
        float[] occlusionFeature = faceLib.getOcclusionFeature(bitmap, width, height, 0, face.getRect());
        if (feature == null || occlusionFeature == null) {
            registerResult.msg = "提特征失败，不适合注册";
            return false;
        }
        // A negative id from addPerson means the database insert failed.
        int personId = faceLib.addPerson(feature, occlusionFeature);
        if (personId < 0) {
            registerResult.msg = "添加人脸到特征数据库失败";
            return false;
        }
        registerResult.lastRegisterSuccess = true;
        registerResult.msg = "注册成功";
        registerResult.userName = userName;
        registerResult.personId = personId;
        registerResult.feature = feature;
        registerResult.occlusionFeature = occlusionFeature;

        return true;

    }
    /**
     * Runs the deletion on the common fork-join pool. The boolean from deleteAllUser is dropped,
     * so the future only signals completion.
     */
    public CompletableFuture removeAllUser() {
        return CompletableFuture.runAsync(() -> {
            faceLib.deleteAllUser();
        });
    }
    /**
     * Resets the per-face state and then calls releaseAll on faceLib.
     */
    public void clear() {
        faceInfo.clear(-1);
        faceLib.releaseAll();
    }

    /**
     * All three checks are always evaluated, and the face passes only if it is centred, facing
     * forward and clear.
     */
    private boolean checkFaceAvailable(YMFace face) {
        boolean inScreenCenter = FaceExtKt.faceInScreenCenter(face, previewWidth, previewHeight, widthIsWidth);
        boolean isPositive = FaceExtKt.faceIsPositive(face);
        boolean isClear = FaceExtKt.faceIsClear(face);

        return inScreenCenter && isPositive && isClear;
    }

    /**
     * Rejects the face if any of the three head pose angles is beyond 30 in either direction, or
     * if the face width is below 80. The messages are joined, so head pose {35, 0, 0} with width
     * 60 produces both. registerResult.msg is overwritten even on success, with an empty string.
     */
    private boolean isFaceAvailable(YMFace face) {
        if (face == null) {
            return false;
        }
        float[] headpose = face.getHeadpose();
        boolean result = true;
        String msg = "";
        float[] rect = face.getRect();
        float faceWidth = rect[2];
        if (Math.abs(headpose[0]) > 30 || Math.abs(headpose[1]) > 30 || Math.abs(headpose[2]) > 30) {
            msg = msg + "人脸角度不佳，";
            result = false;
        }
        if (faceWidth < 80) {
            msg = msg + "人脸太小";
            result = false;
        }
        registerResult.msg = msg;
        return result;
    }

    /**
     * Uses the same 75 confidence threshold as live recognition, so a feature that would be
     * recognised counts as already stored.
     */
    public boolean featureExisted(float[] feature) {
        YMPerson person = faceLib.faceIdentification(feature);
        return person != null && person.getConfidence() >= 75f;
    }

    private final AddPersonResult addPersonResult = new AddPersonResult();

    /**
     * The duplicate check runs before anything is added, so a feature that already matches at 75
     * or above leaves status false and personId -1.
     */
    public AddPersonResult addPerson(float[] feature, float[] occlusionFeature, String userName, int memberId) {
        addPersonResult.reset();
        if (featureExisted(feature)) {
            addPersonResult.msg = "人脸已存在";
            return addPersonResult;
        }

        int personId = faceLib.addPerson(feature, occlusionFeature);
        if (personId < 0) {
            addPersonResult.msg = "添加人脸到特征数据库失败";
            return addPersonResult;
        }
        addPersonResult.status = true;
        addPersonResult.msg = "新增人脸成功";
        addPersonResult.userName = userName;
        addPersonResult.memberId = memberId;
        addPersonResult.personId = personId;
        return addPersonResult;
    }

    public int getUserCount() {
        return faceLib.getUserCount();
    }

    /**
     * Returns an empty array below API level N, where streams are unavailable, and also when any
     * exception is thrown. mapToInt unboxes each Integer id.
     */
    public int[] getAllPersonId() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return this.faceLib.getAllPersonId().stream().mapToInt(Integer::valueOf).toArray();
            }
            return new int[0];
        } catch(Exception e) {
            e.printStackTrace();
            return new int[0];
        }
    }

    /**
     * Returns an empty array below API level N. Each inner array is the list's own float[] and is
     * not copied. Unlike getAllPersonId, exceptions from faceLib are not caught here.
     */
    public float[][] getFaceFeaturesByPersonId(int personId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<float[]> faceFeaturesByPersonId = faceLib.getFaceFeaturesByPersonId(personId);
            float[][] floats = new float[faceFeaturesByPersonId.size()][];
            for (int i = 0; i < faceFeaturesByPersonId.size(); i++) {
                floats[i] = faceFeaturesByPersonId.get(i);
            }
            return floats;
        }
        return new float[0][];
    }

    public boolean deleteUser(int personId) {
        return faceLib.deleteUser(personId);
    }

    public boolean deleteAllUser() {
        return faceLib.deleteAllUser();
    }

    /**
     * Uses RSUtil.compareFaceFeature, not the compareFaceFeatureIdcard variant that
     * compareWithCardFeature uses.
     */
    public float compareFaceFeature(float[] feature1, float[] feature2) {
        return RSUtil.compareFaceFeature(feature1, feature2);
    }


}
