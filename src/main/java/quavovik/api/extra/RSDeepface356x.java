/*
 * Extracts a 512-float face feature vector from a region of an image, given either as raw bytes
 * with its size or as a Bitmap. init opens a feature-extraction handle and a face-align handle
 * from the license handle. Both feature methods pass those two handles to native code, which fills
 * a new array, and unInit frees both. The run overloads forward unchanged to getDeepFaceFeature,
 * and setDeepFaceGlassFlag does nothing.
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSDeepFace;
import quavovik.api.core.RSLicense;
import quavovik.jni.RSFaceJni;

/**
 * 人脸特征提取。
 *
 * <p>{@link #init} 和 {@link #unInit} 需成对调用。</p>
 */
public class RSDeepface356x extends RSInstanceTransaction {
    private static final String TAG = RSDeepFace.class.getSimpleName();
    /**
     * Align handle paired with handle: set by init, passed to every native feature call, and freed
     * in unInit without being reset.
     */
    private long alignHandle;

    /**
     * 创建人脸特征提取实例。
     *
     * 异于标准的Build方式，传入一个licence实例来判断当前环境的合法性。通常，业务开发者需要先初始化{@link RSLicense}对象，
     * 传递给请求模型实例。
     *
     * @param licenseInstance 合法的鉴权码
     */
    public RSDeepface356x(RSLicense licenseInstance) {
        this.licHandler = licenseInstance.handle;
    }

    @Override
    public void init() {
        this.handle = RSFaceJni.rsInitDeepFace(licHandler);
        this.alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        // A -1 handle means not initialized or already released, so this returns silently rather
        // than freeing both native handles a second time.
        if (-1L == this.handle) {
            return;
        }
        RSFaceJni.rsUnInitDeepFace(handle);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        // Marking handle -1 makes a second unInit a no-op, and makes the feature methods return
        // null until init runs again.
        this.handle = -1;
    }


    /**
     * 获得给定的图像在给定的rect定义的区域内的float特征值。
     *
     * @param data  图像数据
     * @param width
     * @param height
     * @param rotate  旋转角度
     * @param rects   定义的rect
     * @return 特征浮点数组，失败时为null
     */
    public float[] getDeepFaceFeature(byte[] data, int width,
                                      int height, int rotate, float[] rects) {
        // alignHandle is never set to -1 by this class, so the second test only catches a native
        // align init that itself returned -1.
        if (-1L == this.handle || -1L == this.alignHandle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == data) {
            Log.e(TAG, "byte[] is null");
            return null;
        }
        if (null == rects) {
            Log.e(TAG, "rect is null");
            return null;
        }
        // A new array for each call, so a feature already returned is never overwritten by a later
        // call. The native call writes into it in place.
        float[] result = new float[512];
        long fail = RSFaceJni.rsGetDeepFaceFeature(handle, alignHandle, data, width, height, rotate, rects, result);
        // Any nonzero status from native code discards the buffer and yields null, the same value
        // the precondition checks return.
        if (0L != fail) {
            return null;
        }
        return result;
    }

    /**
     * 获得给定的图像在给定的rect定义的区域内的float特征值。
     *
     * @param bitmap  图像Bitmap
     * @param rotate  旋转角度
     * @param rects   定义的rect
     * @return 特征浮点数组，失败时为null
     */
    public float[] getDeepFaceFeature(Bitmap bitmap, int rotate, float[] rects) {
        if (-1L == this.handle || -1L == this.alignHandle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
            return null;
        }
        if (null == rects) {
            Log.e(TAG, "rect is null");
            return null;
        }
        float[] result = new float[512];
        // Width and height come from the Bitmap itself, and the status handling matches the byte[]
        // overload.
        long fail = RSFaceJni.rsGetDeepFaceFeatureBitmap(handle, alignHandle, bitmap, rotate, rects, result);
        if (0L != fail) {
            return null;
        }
        return result;
    }

    public float[] run(byte[] bytes, int width, int height, int rotate, float[] rects) {
        return this.getDeepFaceFeature(bytes, width, height, rotate, rects);
    }

    public float[] run(Bitmap bitmap, int rotate, float[] rects) {
        return this.getDeepFaceFeature(bitmap, rotate, rects);
    }

    /**
     * 过期设置
     * */
    @Deprecated
    public void setDeepFaceGlassFlag(int flag) {
    }


}
