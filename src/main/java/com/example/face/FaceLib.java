package com.example.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.galretro.FaceExtKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quavovik.api.core.RSDeepFace;
import quavovik.api.core.RSDetect;
import quavovik.api.core.RSFaceRecognition;
import quavovik.api.core.RSLicense;
import quavovik.api.core.RSLivenessDetect;
import quavovik.api.core.RSOcclusion;
import quavovik.api.core.RSTrack;
import quavovik.api.enity.YMFace;
import quavovik.api.enity.YMPerson;

/**
 * The face SDK for FaceManager: the licence, the engines and the album. Until initEngines has run
 * every engine handle is -1, so each call fails through the SDK's own "Uninitialized" guards
 * (null, -1 or an empty result).
 *
 * Rotation: the NV21/Bitmap calls pass the orientation on to the SDK, so the rects they return and
 * take are in the upright (rotated) image.
 */
public class FaceLib {

    private static final String TAG = "FaceLib";

    /**
     * The app id and secret the face SDK's vendor issues for this app. None is shipped with the
     * library, so the licence manager refuses and initRsFaceRecognition rejects.
     */
    private static final String APP_ID = "";
    private static final String APP_SECRET = "";

    /** Folder under the app's files holding the album. */
    private static final String ALBUM_DIR = "face_album";

    /** Algo classes of the album: plain features and occlusion (mask) features. */
    private static final int ALGO_PLAIN = 200;
    private static final int ALGO_OCCLUSION = 201;

    private final Context context;

    private RSLicense rsLicense;
    private RSTrack rsTrack;
    private RSDetect rsDetect;
    private RSDeepFace rsDeepFace;
    private RSLivenessDetect rsLivenessDetect;
    private RSOcclusion rsOcclusion;
    private RSFaceRecognition rsFaceRecognition;

    public FaceLib(Context context) {
        this.context = context;
    }

    /**
     * Starts the licence, then the engines. A refused licence rejects with "0" and leaves every
     * engine uninitialised; a granted one resolves true. A null promise is left alone.
     */
    public void initRsFaceRecognition(Promise promise) {
        rsLicense = RSLicense.getInstance(context, APP_ID, APP_SECRET);
        rsLicense.init();
        // Built after the licence's init: the engines copy its handle in their constructors.
        rsTrack = new RSTrack(rsLicense);
        rsDetect = new RSDetect(rsLicense);
        rsDeepFace = new RSDeepFace(rsLicense);
        rsLivenessDetect = new RSLivenessDetect(rsLicense);
        rsOcclusion = new RSOcclusion(rsLicense);
        // RSFaceRecognition throws an Error when its folder does not exist.
        File albumDir = new File(context.getFilesDir(), ALBUM_DIR);
        albumDir.mkdirs();
        rsFaceRecognition = new RSFaceRecognition(rsLicense, albumDir.getAbsolutePath());
        if (rsLicense.handle < 0) {
            Log.e(TAG, "license refused, code " + rsLicense.handle);
            if (promise != null) {
                promise.reject("0", "face SDK license refused, code " + rsLicense.handle);
            }
            return;
        }
        initEngines();
        if (promise != null) {
            promise.resolve(true);
        }
    }

    /**
     * Initialises the engines built by initRsFaceRecognition; it runs once the licence is granted.
     */
    public void initEngines() {
        rsTrack.init();
        rsDetect.init();
        rsDeepFace.init();
        rsLivenessDetect.init();
        rsOcclusion.init();
        rsFaceRecognition.init();
    }

    /**
     * Faces of a Bitmap; the Bitmap gives its own size, so width and height are not read. With
     * maxFaceOnly only the largest face is kept. Null when detection fails.
     */
    public List<YMFace> faceDetect(int width, int height, int orientation, Bitmap bitmap, boolean maxFaceOnly) {
        List<YMFace> faces = rsDetect.runDetect(bitmap, orientation);
        if (faces != null && maxFaceOnly && faces.size() > 1) {
            List<YMFace> max = new ArrayList<>();
            max.add(FaceExtKt.findMaxFace(faces));
            return max;
        }
        return faces;
    }

    public List<YMFace> track(byte[] nv21, int width, int height, int orientation) {
        return rsTrack.runTrack(nv21, width, height, orientation);
    }

    /**
     * Blur and brightness of the luma inside rect (x, y, w, h in the upright image).
     * Brightness: the mean luma, 0..255.
     * Blur: 0..1, larger is blurrier. The rect is smoothed with a 9-pixel box filter along each
     * axis; blur is the share of the neighbour differences that this smoothing keeps, taking the
     * worse axis. Sharp edges lose most of their difference (blur near 0), edges that are already
     * soft keep it (towards 1), and a rect with no variation at all gives 1.
     * A null rect or frame, or a rect with no pixels inside the image, gives null.
     */
    public YMFace getFaceBlurAndBrightness(byte[] nv21, int width, int height, int orientation, float[] rect) {
        if (nv21 == null || rect == null || nv21.length < width * height) {
            return null;
        }
        boolean swap = orientation == 90 || orientation == 270;
        int upW = swap ? height : width;
        int upH = swap ? width : height;
        int x0 = Math.max(0, (int) rect[0]);
        int y0 = Math.max(0, (int) rect[1]);
        int x1 = Math.min(upW, (int) (rect[0] + rect[2]));
        int y1 = Math.min(upH, (int) (rect[1] + rect[3]));
        int w = x1 - x0;
        int h = y1 - y0;
        if (w <= 0 || h <= 0) {
            return null;
        }
        float[] luma = new float[w * h];
        double sum = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = nv21[rawIndex(x0 + x, y0 + y, width, height, orientation)] & 0xff;
                luma[y * w + x] = v;
                sum += v;
            }
        }
        float blurH = blurAlong(luma, w, h, true);
        float blurV = blurAlong(luma, w, h, false);
        YMFace face = new YMFace();
        face.setRect(rect);
        face.setBlur(Math.max(blurH, blurV));
        face.setBrightness((float) (sum / (w * h)));
        return face;
    }

    /** Index into the raw frame of the upright pixel (x, y), the frame turned by orientation clockwise. */
    private static int rawIndex(int x, int y, int width, int height, int orientation) {
        switch (orientation) {
            case 90:
                return (height - 1 - x) * width + y;
            case 180:
                return (height - 1 - y) * width + (width - 1 - x);
            case 270:
                return x * width + (width - 1 - y);
            default:
                return y * width + x;
        }
    }

    private static float blurAlong(float[] luma, int w, int h, boolean horizontal) {
        int n = horizontal ? w : h;
        int lines = horizontal ? h : w;
        double diff = 0;
        double kept = 0;
        float[] line = new float[n];
        float[] smooth = new float[n];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < n; i++) {
                line[i] = horizontal ? luma[l * w + i] : luma[i * w + l];
            }
            for (int i = 0; i < n; i++) {
                float s = 0;
                int c = 0;
                for (int k = Math.max(0, i - 4); k <= Math.min(n - 1, i + 4); k++) {
                    s += line[k];
                    c++;
                }
                smooth[i] = s / c;
            }
            for (int i = 1; i < n; i++) {
                float d = Math.abs(line[i] - line[i - 1]);
                float ds = Math.abs(smooth[i] - smooth[i - 1]);
                diff += d;
                kept += Math.min(d, ds);
            }
        }
        return diff == 0 ? 1f : (float) (kept / diff);
    }

    public float[] getFeature(Bitmap bitmap, int width, int height, int orientation, float[] rect) {
        return rsDeepFace.getDeepFaceFeature(bitmap, orientation, rect);
    }

    /** ID-card model; the Bitmap gives its own size, so width and height are not read. */
    public float[] getFeatureCard(Bitmap bitmap, int width, int height, int orientation, float[] rect) {
        return rsDeepFace.getDeepFaceFeatureIdcard(bitmap, orientation, rect);
    }

    public float[] getFeatureCard(byte[] nv21, int width, int height, int orientation, float[] rect) {
        return rsDeepFace.getDeepFaceFeatureIdcard(nv21, width, height, orientation, rect);
    }

    /** Occlusion model; the Bitmap gives its own size, so width and height are not read. */
    public float[] getOcclusionFeature(Bitmap bitmap, int width, int height, int orientation, float[] rect) {
        return rsDeepFace.getDeepFaceOcclusionFeature(bitmap, orientation, rect);
    }

    public float[] getOcclusionFeature(byte[] nv21, int width, int height, int orientation, float[] rect) {
        return rsDeepFace.getDeepFaceOcclusionFeature(nv21, width, height, orientation, rect);
    }

    /** 1 when the face is occluded (a mask), 0 when not, -1 on failure. */
    public int getOcclusion(byte[] nv21, int width, int height, float[] rect, int orientation) {
        return rsOcclusion.getOcclusion(nv21, width, height, orientation, rect);
    }

    /** 1 when live, 0 when not, -1 on failure. */
    public int rgbLivenessDetect(byte[] nv21, int width, int height, float[] rect, int orientation) {
        return rsLivenessDetect.runLivenessDetect(nv21, width, height, orientation, rect);
    }

    /**
     * Searches the album with the occlusion feature (class 201) when the face is occluded, else
     * with the plain one (class 200). Never null: an unknown face, or a failed step, gives person
     * -1 with confidence 0.
     */
    public YMFace recognizeTwoModel(byte[] nv21, int width, int height, float[] rect, int orientation) {
        YMFace result = new YMFace();
        result.setRect(rect);
        result.setIdentifiedPerson(-1, 0);
        int occlusion = getOcclusion(nv21, width, height, rect, orientation);
        result.setOcclusion(occlusion);
        float[] feature;
        int algoClass;
        if (occlusion == 1) {
            feature = rsDeepFace.getDeepFaceOcclusionFeature(nv21, width, height, orientation, rect);
            algoClass = ALGO_OCCLUSION;
        } else {
            feature = rsDeepFace.getDeepFaceFeature(nv21, width, height, orientation, rect);
            algoClass = ALGO_PLAIN;
        }
        if (feature == null) {
            return result;
        }
        YMPerson person = rsFaceRecognition.faceIdentification(feature, algoClass);
        if (person != null) {
            // Truncated, so a score just under a threshold stays under it.
            result.setIdentifiedPerson(person.getPersonId(), (int) person.getConfidence());
        }
        return result;
    }

    /**
     * Creates a person from the plain feature and adds the occlusion feature to it as class 201.
     * Returns the person id, or a negative value when the person could not be created.
     */
    public int addPerson(float[] feature, float[] occlusionFeature) {
        int personId = rsFaceRecognition.personCreate(feature, ALGO_PLAIN);
        if (personId > 0) {
            rsFaceRecognition.personAddFace(personId, occlusionFeature, ALGO_OCCLUSION);
        }
        return personId;
    }

    /** The best match of a plain feature, or null when none reaches the album's confidence. */
    public YMPerson faceIdentification(float[] feature) {
        return rsFaceRecognition.faceIdentification(feature, ALGO_PLAIN);
    }

    /** -1 when the album is not initialised. */
    public int getUserCount() {
        return rsFaceRecognition.getAlbumSize();
    }

    /** Null when the album is not initialised. */
    public List<Integer> getAllPersonId() {
        return rsFaceRecognition.getEnrolledPersonIds();
    }

    /** The person's features of both classes; empty for an unknown person or an uninitialised album. */
    public List<float[]> getFaceFeaturesByPersonId(int personId) {
        List<float[]> features = rsFaceRecognition.getFaceFeaturesByPersonId(personId);
        return features == null ? new ArrayList<>() : features;
    }

    public boolean deleteUser(int personId) {
        return rsFaceRecognition.personDelete(personId) == 0;
    }

    /** True when the album is empty afterwards. */
    public boolean deleteAllUser() {
        rsFaceRecognition.resetAlbum();
        return rsFaceRecognition.getAlbumSize() == 0;
    }

    public void releaseAll() {
        rsTrack.unInit();
        rsDetect.unInit();
        rsDeepFace.unInit();
        rsLivenessDetect.unInit();
        rsOcclusion.unInit();
        rsFaceRecognition.unInit();
    }
}
