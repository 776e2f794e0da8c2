/*
 * Judges whether a face region in a color image is live, from raw bytes with size or from a
 * Bitmap. It returns the native int result, or -1 on a failed precondition. init opens a liveness
 * handle and a face-align handle from the license handle, both run paths pass the two handles to
 * native code, and unInit frees both and marks handle -1. setRGBLivenessConfidence sets a
 * confidence threshold through a native call that takes no handle, so it can be set before init.
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSLicense;
import quavovik.jni.RSFaceJni;

/**
 * 彩色活体检测。
 */
public class RSLivenessDetect356x extends RSInstanceTransaction {
    private static final String TAG = RSLivenessDetect356x.class.getSimpleName();
    /**
     * Opened in init and freed in unInit next to handle. It is not reset, so only handle tells
     * whether the instance is live.
     */
    private long alignHandle;

    /**
     * 创建人脸活体检测实例。
     *
     * <p>
     * 异于标准的Build方式，传入一个licence实例来判断当前环境的合法性。通常，业务开发者需要先初始化{@link RSLicense}对象，
     * 传递给请求模型实例。
     * </p>
     * @param licenseInstance SDK合法的鉴权码
     */
    public RSLivenessDetect356x(RSLicense licenseInstance) {
        this.licHandler = licenseInstance.handle;
    }

    /**
     * 配置彩色活体置信度阈值。
     * <p>
     * 注意：配置全局参数，多次调用会对活体检测效果产生影响，请单次配置即可
     * </p>
     *
     * @param lowerConfidence 活体置信度
     * @return 返回码
     */
    public int setRGBLivenessConfidence(float lowerConfidence) {
        // No handle is passed, so the value is not tied to this instance. The native long return
        // code is narrowed to int.
        return (int) RSFaceJni.rsSetRGBLivenessConfidence(lowerConfidence);
    }

    @Override
    public void init() {
        this.handle = RSFaceJni.rsInitLivenessDetect(licHandler);
        this.alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        // Logging and returning on -1 keeps a second unInit, or one made without init, from
        // freeing native handles that are not open.
        if (-1L == this.handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsUnInitLivenessDetect(handle);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        // Marking handle -1 makes both run paths return -1 until init runs again.
        this.handle = -1;
    }

    /**
     * 判断传入的原始图像是否是活体。
     *
     * @param bytes 原始图像，应大于人脸在原始图像中的尺寸
     * @param width
     * @param height
     * @param rotate     指定原始图像的旋转角度
     * @param rects     抠图区域，最好比人脸大
     * @return 活体判定结果，详见错误码
     */
    public int runLivenessDetect(byte[] bytes, int width, int height, int rotate, float[] rects) {
        // Each failed check logs and returns -1 without calling native code.
        if (-1L == this.handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (null == bytes) {
            Log.e(TAG, "byte[] is null");
            return -1;
        }
        if (null == rects) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        // The caller's rects array is passed straight through, and the native long result is
        // narrowed to int.
        return (int) RSFaceJni.rsRunLivenessDetect(handle, alignHandle, bytes, width, height, rotate, rects);
    }

    /**
     * 判断传入的原始图像是否是活体。
     *
     * @param bitmap 原始图像，应大于人脸在原始图像中的尺寸
     * @param rotate 指定原始图像的旋转角度
     * @param rects  抠图区域，最好比人脸大
     * @return 活体判定结果，详见错误码
     */
    public int runLivenessDetectBitmap(Bitmap bitmap, int rotate, float[] rects) {
        if (-1L == this.handle) {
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
        // Same as the byte[] path, except the Bitmap supplies width and height.
        return (int) RSFaceJni.rsRunLivenessDetectBitmap(handle, alignHandle, bitmap, rotate, rects);
    }


    /**
     * The run overloads give the same entry points as the other 356x classes and forward
     * unchanged.
     */
    public int run(byte[] bytes, int width, int height, int rotate, float[] rects) {
        return this.runLivenessDetect(bytes, width, height, rotate, rects);
    }

    public int run(Bitmap bitmap, int rotate, float[] rects) {
        return this.runLivenessDetectBitmap(bitmap, rotate, rects);
    }

}
