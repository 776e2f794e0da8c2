/*
 * Judges whether a face region in an infrared image is live, from raw bytes with size or from a
 * Bitmap. It returns the native int result, or -1 when a precondition fails. initInfrared opens an
 * infrared liveness handle, a face-align handle and a face-detect handle from the license handle,
 * and unInitInfrared frees all three. init, unInit and both run overloads only forward to these
 * methods. handleInfrared mirrors the inherited handle and is the field every check reads.
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSLicense;
import quavovik.jni.RSFaceJni;

/**
 * 红外活体检测。
 */
public class RSIRLiveness356x extends RSInstanceTransaction {
    private static final String TAG = RSIRLiveness356x.class.getSimpleName();
    /**
     * Face-detect handle, opened in initInfrared and freed in unInitInfrared. The byte[] liveness
     * call passes it to native code; the Bitmap call does not.
     */
    private long detectHandle;

    public RSIRLiveness356x(RSLicense licenseInstance) {
        this.licHandler = licenseInstance.handle;
    }

    /**
     * Calls the same native setter as the color liveness class and passes no handle, so it works
     * before init and is not tied to this instance. The native long return code is narrowed to
     * int.
     */
    public int setRGBLivenessConfidence(float confidence) {
        return (int) RSFaceJni.rsSetRGBLivenessConfidence(confidence);
    }


    /**
     * Starts at -1 so that calls made before initInfrared are rejected. While initialized, it
     * holds the same value as handle.
     */
    private long handleInfrared = -1;
    private long alignHandleInfrared;


    /**
     * 初始化红外活体检测
     */
    public void initInfrared() {
        this.handle = RSFaceJni.rsInitLivenessDetectInfrared(licHandler);
        // Both fields get the one native handle, so the base-class handle and the checks here
        // agree.
        this.handleInfrared = this.handle;
        this.alignHandleInfrared = RSFaceJni.rsInitFaceAlign_m(licHandler);
        this.detectHandle = RSFaceJni.rsInitFaceDetect(licHandler, 80f);
    }

    /**
     * 去初始化红外活体检测
     */
    public void unInitInfrared() {
        // Only handleInfrared is checked. A value of -1 means initInfrared never ran or this already
        // ran, and nothing is freed.
        if (-1L == handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsUnInitLivenessDetectInfrared(handleInfrared);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandleInfrared);
        RSFaceJni.rsUnInitFaceDetect(this.detectHandle);
        // Resets both copies of the liveness handle, so later runs return -1 and a second
        // unInitInfrared frees nothing. alignHandleInfrared and detectHandle keep their old
        // values.
        this.handle = this.handleInfrared = -1;
    }

    /**
     * 判断传入的原始图像是否是活体，仅用于红外摄像头
     *
     * @param data 原始图像，应大于人脸在原始图像中的尺寸
     * @param width
     * @param height
     * @param rotate 指定原始图像的旋转角度
     * @param rects  抠图区域，最好比人脸大
     * @return 活体判定结果，详见错误码
     */
    public int runLivenessDetectInfrared(byte[] data,
                                         int width, int height, int rotate, float[] rects) {
        // Each failed precondition logs and returns -1 before any native call is made.
        if (-1L == this.handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (null == data) {
            Log.e(TAG, "byte[] is null");
            return -1;
        }
        if (null == rects) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        // The native long result is narrowed to int. This byte[] path is the only one that also
        // hands over detectHandle.
        return (int) RSFaceJni.rsRunLivenessDetectInfrared(this.handleInfrared,
                this.alignHandleInfrared, this.detectHandle, data, width, height, rotate, rects);
    }

    /**
     * 判断传入的原始图像是否是活体，仅用于红外摄像头
     *
     * @param bitmap 原始图像，应大于人脸在原始图像中的尺寸
     * @param rotate 指定原始图像的旋转角度
     * @param rects  抠图区域，最好比人脸大
     * @return 活体判定结果，详见错误码
     */
    public int runLivenessDetectInfraredBitmap(Bitmap bitmap, int rotate, float[] rects) {
        if (-1L == this.handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
            return -1;
        }
        if (null == rects) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        // Same checks as the byte[] overload; the Bitmap supplies its own size and no detect
        // handle is passed.
        return (int) RSFaceJni.rsRunLivenessDetectInfraredBitmap(this.handleInfrared, this.alignHandleInfrared, bitmap, rotate, rects);
    }

    public int run(byte[] bytes, int width, int height, int rotate, float[] rects) {
        return this.runLivenessDetectInfrared(bytes, width, height, rotate, rects);
    }

    public int run(Bitmap bitmap, int rotate, float[] rects) {
        return this.runLivenessDetectInfraredBitmap(bitmap, rotate, rects);
    }

    @Override
    public void init() {
        this.initInfrared();
    }

    @Override
    public void unInit() {
        this.unInitInfrared();
    }

}
