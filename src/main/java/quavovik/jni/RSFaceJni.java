/*
 * Declares the Java side of a native face-analysis library. Every member except getSerial is a
 * static native method whose body lives in the library loaded by the static initializer. The
 * methods come as Init/UnInit pairs that take and return a long, plus run, compare, album and
 * utility calls that take one or more such longs alongside images as byte arrays, ByteBuffers or
 * Bitmaps, float arrays and Lists. No fields exist, so the long values are all the state Java
 * sees, and callers carry them from call to call themselves. Because loading happens during class
 * initialization, the first use of any member, getSerial included, loads the library.
 */
package quavovik.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.List;

import quavovik.api.enity.YMFace;
import quavovik.api.enity.YMPerson;

/**
 * JNI binds each native method by the fully qualified class name plus the method name. Moving the
 * package, renaming the class or renaming a method therefore breaks the link, which surfaces as
 * UnsatisfiedLinkError at call time unless the library registers its methods explicitly.
 */
public class RSFaceJni {

    static {
        // Runs once during class initialization, before any member can be used, and looks up
        // libreadface.so on the class loader's native library path. If loading fails,
        // UnsatisfiedLinkError propagates out of the initializer and the class is marked
        // erroneous. Every later use of RSFaceJni then throws NoClassDefFoundError instead.
        System.loadLibrary("readface");
        // Reached only after loadLibrary returns, because a failed load throws before this line.
        // On Android, standard output goes to logcat.
        System.out.println("Library files loaded successfully");

    }

    @Deprecated
    public native static int  rsDeepFaceGetIgnoreGlass();

    /**
     * Takes the level as an int but returns long, while the getter above returns int.
     */
    @Deprecated
    public native static long rsDeepFaceSetIgnoreGlass(int level);

    /**
     * The Init calls take a long handle and return a long. Java neither stores nor checks either
     * value, so the order of Init, run and UnInit calls on a handle is kept only by the caller and
     * the native code.
     */
    public native static long rsInitFaceQuality(long handle);

    public native static long rsUnInitFaceQuality(long handle);

    public native static long rsInitHelmetDetect(long handle);

    public native static long rsUnInitHelmetDetect(long handle);

    /**
     * Arrays are passed by reference. The landmark count native code needs is decided on the
     * native side and is not checked here.
     */
    public native static long rsRunHelmetDetect(long handle,
                                                byte[] data,
                                                int width,
                                                int height,
                                                int rotate,
                                                float[] landmarks);

    /**
     * No width or height is passed, so any image size the native side needs must come from the
     * Bitmap itself. A second long, alignHandle, is passed alongside the main handle.
     */
    public native static long rsRunHelmetDetectBitmap(long handle,
                                                      long alignHandle,
                                                      Bitmap bitmap,
                                                      int rotate,
                                                      float[] rect);

    public native static long rsGetFaceQualityScore(long handle,
                                                    byte[] data,
                                                    int width,
                                                    int height,
                                                    int rotate,
                                                    float[] landmarks);

    public native static long rsGetFaceQualityScoreBitmap(long handle,
                                                          Bitmap bitmap,
                                                          int rotate,
                                                          float[] landmarks);

    /**
     * The row stride is given as strideY, separately from width. Java passes the buffer object as
     * is and checks neither its capacity nor whether it is direct.
     */
    public native static long rsGetFaceQualityScoreByteBuffer(long handle,
                                                              ByteBuffer buffer,
                                                              int width,
                                                              int height,
                                                              int rotate,
                                                              int strideY,
                                                              float[] landmarks);

    public native static long rsInitDeepFace(long handle);

    public native static long rsUnInitDeepFace(long handle);

    public native static long rsInitDeepFaceOcclusion(long handle);

    public native static long rsUnInitDeepFaceOcclusion(long handle);

    /**
     * The caller supplies the rect and feature arrays. Their required lengths are fixed natively
     * and nothing here checks them, so the caller must size them to what the library expects.
     */
    public native static long rsGetDeepFaceFeature(long handle,long alignHandle, byte[] data, int width, int height, int rotate, float[] rect, float[] feature);

    public native static long rsGetDeepFaceFeatureBitmapOcclusion(long handle,long alignHandle, Bitmap bitmap, int rotate, float[] rect, float[] feature);

    public native static long rsGetDeepFaceFeatureOcclusion(long handle,long alignHandle, byte[] data, int width, int height, int rotate, float[] rect, float[] feature);

    /**
     * Takes three long handles and two flags, isFeature and isLiveness, which are passed through
     * unchanged. Which parts of the work the flags select is decided natively.
     */
    public native static long rsGetDeepFaceFeatureWithLiveness(long handle, long livenessHandle, long alignHandle,
                                                               byte[] data, int width, int height, int rotate,
                                                               float[] rect, float[] feature, float[] liveness,
                                                               boolean isFeature, boolean isLiveness);

    public native static long rsGetDeepFaceFeatureBitmap(long handle,long alignHandle, Bitmap bitmap, int rotate, float[] rect, float[] feature);

    /**
     * Adds an int flag that the other feature variants lack; its meaning is set natively.
     */
    public native static long rsGetDeepFaceFeatureByteBuffer(long handle,long alignHandle, ByteBuffer buffer, int width, int height, int rotate, int flag, float[] rect, float[] feature);

    public native static long rsInitDeepFace356x(long handle);

    public native static long rsUnInitDeepFace356x(long handle);

    public native static long rsGetDeepFaceFeature356x(long handle,long alignHandle, byte[] data, int width, int height, int rotate, float[] rect, float[] feature);

    public native static long rsGetDeepFaceFeatureBitmap356x(long handle,long alignHandle, Bitmap bitmap, int rotate, float[] rect, float[] feature);

    public native static long rsGetDeepFaceFeatureIdCard(long handle,long alignHandle, byte[] data, int width, int height, int rotate, float[] rect, float[] feature);

    public native static long rsGetDeepFaceFeatureIdCardBitmap(long handle,long alignHandle, Bitmap bitmap, int rotate, float[] rect, float[] feature);

    public native static long rsGetDeepFaceFeatureIdCardOcclusion(long handle,long alignHandle, byte[] data, int width, int height, int rotate, float[] rect, float[] feature);

    public native static long rsGetDeepFaceFeatureIdCardOcclusionBitmap(long handle,long alignHandle, Bitmap bitmap, int rotate, float[] rect, float[] feature);

    /**
     * The compare calls take two float arrays and no handle, so no Init state is passed from Java,
     * and they return a float rather than a long.
     */
    public native static float rsCompareFaceFeatureIdcard(float[] feature1,float[] feature2);

    public native static float rsCompareFaceFeatureIdcardOcclusion(float[] feature1,float[] feature2);

    public native static float rsCompareFaceFeature(float[] feature1,float[] feature2);

    public native static float rsCompareFaceFeatureForTest(float[] feature1,float[] feature2);

    public native static float rsCompareFaceOcclusionFeature(float[] feature1,float[] feature2);

    /**
     * The same netID is passed to Init, UnInit and run, so a caller must pass a consistent id to
     * all three.
     */
    public native static long rsInitNPUNet(long handle,int netID);

    public native static long rsUnInitNPUNet(long handle,int netID);

    public native static long rsRunNPUNet(long handle,long alignHandle,int netID, byte[] data, int width, int height, int rotate, float[] rect, float[] results);

    public native static long rsRunNPUNetBitmap(long handle,long alignHandle,int netID, Bitmap bitmap, int rotate, float[] rect, float[] results);

    /**
     * faceValidRatioInScreen is an int here but a float in rsInitFaceTrack. An int argument widens
     * silently to the float version, but passing a float such as 0.2f here does not compile
     * without a cast, and a cast truncates it to 0.
     */
    public native static long rsInitFaceTrackNpu(long handle, int faceValidRatioInScreen, int width, int height);

    public native static long rsUnInitFaceTrackNpu(long handle);

    /**
     * faceList is a raw List, so the compiler accepts a list of any element type. What the native
     * side adds or reads is decided there, and a wrong element type only shows up at run time when
     * the elements are used.
     */
    public native static long rsRunFaceTrackNpu(long handle, byte[] data, int width, int height,
                                                int rotate, List faceList);

    public native static long rsInitFaceTrack(long handle, float faceValidRatioInScreen);

    public native static long rsUnInitFaceTrack(long handle);

    public native static long rsRunFaceTrack(long handle, byte[] data, int width, int height,
                                             int rotate, List faceList);

    /**
     * pixelBytes is passed separately from width and height, so the bytes per pixel are not
     * derived from the buffer.
     */
    public native static long rsRunFaceTrackByteBuffer(long handle, ByteBuffer buffer, int width,
                                                       int height, int rotate, int pixelBytes, List faceList);

    /**
     * The database path string is passed as given. Java does not check that the path exists or is
     * writable.
     */
    public native static long rsInitFaceRecognition(long handle, String faceDatabasePath);

    public native  static long rsUnInitFaceRecognition(long handle);

    /**
     * Returns an int rather than a long, unlike most calls here. The algoClass value travels with
     * the feature on each album call that takes a feature.
     */
    public native static int  rsRecognitionPersonCreate(long handle, float[] feature, int algoClass);

    public native static int  rsRecognitionPersonCreateWithName(long handle, float[] feature, int algoClass, String name);

    public native static int  rsRecognitionPersonAddFace(long handle, int personId, float[] feature, int algoClass);

    public native static int  rsRecognitionPersonDelete(long handle,int personID);

    public native static long rsRecognitionResetAlbum(long handle);

    /**
     * List<YMPerson> is erased to List at run time, so the native side sees a plain
     * java.util.List. The type argument only constrains Java callers.
     */
    public native static long rsFindSimilarPerson(long handle, float[] feature,  int algoClass,  List<YMPerson> personList);

    public native static long rsRecognitionSetConfidence(long handle,float confidence);

    public native static int  rsRecognitionGetAlbumSize(long handle);

    public native static long rsGetEnrolledPersonIds(long handle, List<Integer> personIds);

    /**
     * Each element of features is a float[], so the list holds array references. The native side
     * decides how many are added and how long each is.
     */
    public native static long rsGetFaceFeaturesByPersonId(long handle, int personId, List<float[]> features);

    public native static int rsGetFaceCountByPersonId(long handle, int personId);

    /**
     * The getter takes an int[] while the setter takes detectCycle and trackCycle as two separate
     * ints.
     */
    public native static long rsGetDetectCycle(long handle, int[] cycles);

    public native static long rsSetDetectCycle(long handle, int detectCycle, int trackCycle);

    /**
     * Returns a String built natively, paired with the setter below, which takes the person id and
     * uuid.
     */
    public native static String rsRecognitionPersonGetUuid(long handle, int personId);

    public native static long rsRecognitionPersonSetUuid(long handle, int personId, String uuid);

    public native static long rsInitOcclusionDetect(long handle);

    public native static long rsUnInitOcclusionDetect(long handle);

    public native static long rsRunOcclusionDetect(long handle,long alignHandle, byte[] data, int width, int height, int rotate, float[] rect);

    public native static long rsRunOcclusionDetectBitmap(long handle,long alignHandle, Bitmap bitmap, int rotate, float[] rect);

    public native static long rsInitOcclusionDetect940(long handle);

    public native static long rsUnInitOcclusionDetect940(long handle);

    public native static long rsRunOcclusionDetect940(long handle, byte[] data, int width, int height, int rotate, float[] rect);

    public native static long rsRunOcclusionDetectBitmap940(long handle, Bitmap bitmap, int rotate, float[] rect);

    public native static long rsInitLivenessDetect(long handle);

    public native static long rsUnInitLivenessDetect(long handle);

    public native static long rsInitLivenessDetectInfrared(long handle);

    public native static long rsUnInitLivenessDetectInfrared(long handle);

    public native static long rsInitLivenessDetectInfrared940(long handle);

    public native static long rsUnInitLivenessDetectInfrared940(long handle);

    public native static long rsInitLivenessDetect3D(long handle);

    public native static long rsUnInitLivenessDetect3D(long handle);

    public native static String getSDKVersion();

    public native static long rsInitBodyDetect(long handle);

    public native static long rsUnInitBodyDetect(long handle);

    public native static long rsRunBodyDetect(long handle, byte[] data, int width, int height,
                                              int rotate, List bodyBoxList);

    public native static long rsRunBodyDetectBitmap(long handle, Bitmap bitmap, int rotate, List bodyBoxList);

    /**
     * Takes the application Context and two strings with no handle in, and returns a long. The
     * license calls below also work without any handle from another Init.
     */
    public native static long rsInitLicenseManager(Context ApplicationCtx, String customId, String activeKey);

    public native static long rsUnInitLicenseManager(long handle);

    public native static String nativeGetDeviceLicense(Context ApplicationCtx, String customId);

    public native static long nativeValidateLicenseAuth(String appActiveDate, String deviceLicense);

    public native static long rsInitFaceAlign(long handle);

    public native static long rsUnInitFaceAlign(long handle);

    public native static long rsInitFaceAlignV2(long handle);

    public native static long rsUnInitFaceAlignV2(long handle);

    public native static long rsInitFaceAttr(long handle);

    public native static long rsUnInitFaceAttr(long handle);

    public native static long rsRunFaceAttrBitmap(long handle, Bitmap bitmap, int rotate,
                                                  float[] rect, float[] landmarks, float[] result);

    public native static long rsRunFaceAttr(long handle, byte[] data, int width, int height, int rotate,
                                            float[] rect, float[] landmarks, float[] result);

    /**
     * The rsUtil calls take no handle. format is an int code that Java passes without interpreting
     * it.
     */
    public native static long rsUtilNativeSaveImg(byte[] data, int width, int height, int rotate, int format, String path);

    /**
     * Returns a Bitmap object created natively rather than a status long.
     */
    public native static Bitmap rsUtilNativeCropBitmap(byte[] data, int width, int height, int rotate, float[] box, int format);

    public native static long rsUtilNativeCropFace(byte[] data, int width, int height, int rotate, float[] box, int format, String path);

    /**
     * Java char is an unsigned 16-bit type, so a char[] can carry 16-bit half-precision bit
     * patterns. dwSize is passed separately and is not checked against either array's length.
     */
    public native static long rsUtilNativeHalf2Float(char[] src, float[] dst, int dwSize);

    public native static long rsUtilNativeFloat2Half(float[] src, char[] dst, int dwSize);

    public native static long rsUtilDecompress(float[] compressedFeature, float[] decompressValue);

    public native static long rsUtilNativeSaveIRByteBuffer(ByteBuffer buffer, int width, int height, int rotate, int format, String path);

    /**
     * The result goes into the caller's dataOut array, which must already be large enough. Java
     * does not check it against width and height.
     */
    public native static long rsUtilConvertRightAngle(byte[] dataIn, int width, int height, int imgOrientation, byte[] dataOut);

    public native static long rsInitFaceDetect(long handle, float faceValidRatioInScreen);

    public native static long rsUnInitFaceDetect(long handle);

    public native static long rsInitFaceDetect356x(long handle, float faceValidRatioInScreen);

    public native static long rsUnInitFaceDetect356x(long handle);

    public native static long rsInitFaceDetectDark(long handle);

    public native static long rsUnInitFaceDetectDark(long handle);

    public native static long rsRunFaceDetectDark(long handle,long alignHandle, byte[] data, int width, int height,
                                                  int rotate, List faceRects);

    public native static long rsRunFaceDetect(long handle,long alignHandle, byte[] data, int width, int height,
                                              int rotate, List faceRects);

    public native static long rsRunFaceDetect356x(long handle,long alignHandle, byte[] data, int width, int height,
                                              int rotate, List faceRects);

    public native static long rsRunFaceDetectBitmap(long handle,long alignHandle, Bitmap bitmap, int rotate, List faceRects);

    public native static long rsRunFaceDetectBitmap356x(long handle,long alignHandle, Bitmap bitmap, int rotate, List faceRects);

    /**
     * Takes a YMFace object along with the rect, so the native side can work on a caller-owned
     * face object instead of returning a new one.
     */
    public native static long rsRunFaceAlign(long handle, byte[] data, int width, int height,
                                             int rotate, float[] rect, YMFace face);

    public native static long rsInitFaceAlign_m(long handle);

    public native static long rsUnInitFaceAlign_m(long handle);

    public native static long rsRunFaceAlign_m(long handle, byte[] data, int width, int height, int rotate, float[] rect, YMFace face);

    /**
     * This name is overloaded. JNI therefore resolves each overload by the long mangled name with
     * its argument signature appended, unless the library registers them explicitly, so changing a
     * parameter type changes the symbol.
     */
    public native static long rsRunLivenessDetectInfrared(long handle, long alignHandle, long detectHandle, byte[] data, int width, int height,
                                                          int rotate, float[] rect);

    /**
     * Same as the overload above with two extra floats, posOffsetAvailable and sizeDiff, passed
     * through unchanged.
     */
    public native static long rsRunLivenessDetectInfrared(long handle, long alignHandle, long detectHandle, byte[] data, int width, int height,
                                                          int rotate, float[] rect, float posOffsetAvailable, float sizeDiff);


    public native static long rsRunLivenessDetectInfraredByteBuffer(long handle,long alignHandle, ByteBuffer buffer, int width, int height, int rotate,
                                                             int pixelBytes, float[] rect);

    public native static long rsRunLivenessDetectInfraredBitmap(long handle,long alignHandle,
                                                                Bitmap bitmap,
                                                                int rotate,
                                                                float[] rect);

    /**
     * Takes a separate occlusionHandle in addition to the main and align handles.
     */
    public native static long rsRunLivenessDetectInfraredBitmap940(long handle, long alignHandle,long occlusionHandle,
                                                                   Bitmap bitmap,
                                                                   int rotate,
                                                                   float[] rect);


    public native static long rsRunLivenessDetectInfrared940(long handle, long alignHandle,long detectHandle,long occlusionHandle, byte[] data, int width, int height,
                                                             int rotate, float[] rect);


    public native static long rsRunLivenessDetectInfraredByteBuffer940(long handle,long alignHandle, ByteBuffer buffer, int width, int height, int rotate,
                                                                       int pixelBytes, float[] rect);


    public native static long rsRunLivenessDetect(long handle,long alignHandle, byte[] data, int width, int height,
                                                  int rotate, float[] rect);

    public native static long rsRunLivenessDetectBitmap(long handle,long alignHandle, Bitmap bitmap, int rotate, float[] rect);

    /**
     * The confidence setters take no handle, so on the Java side the value is not tied to any
     * particular Init result.
     */
    public native static long rsSetRGBLivenessConfidence(float confidence);

    public native static long rsSetIRLivenessConfidence(float confidence);

    /**
     * Depth arrives here as a ByteBuffer and in the next method as a byte[], with the same width,
     * height and rect parameters.
     */
    public native static long rsRunLivenessDetect3D(long handle, ByteBuffer depth, int width,
                                                    int height, float[] rect);

    public native static long rsRunLivenessDetect3DBytes(long handle, byte[] depth, int width,
                                                         int height, float[] rect);

    public native static long rsSet3DLivenessConfidence(float confidence);


    /**
     * A separate native version getter sits beside getSDKVersion; both return a String built
     * natively.
     */
    public native static String getSDKVersion356x();

    /**
     * The only method with a Java body. It does not touch the native library, but calling it still
     * triggers class initialization and so loads the library.
     */
    public static String getSerial() {
        // Chooses at run time: on API 26 and later it calls Build.getSerial(), which throws
        // SecurityException if the app lacks the required phone-state permission and is not caught
        // here. Earlier releases read the static Build.SERIAL field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
    }
}
