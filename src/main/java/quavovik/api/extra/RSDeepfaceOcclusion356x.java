/*
 * Extracts a 512-float face feature vector for occluded faces, from a region of raw image bytes or
 * a Bitmap. init opens an occlusion feature handle and a face-align handle from the license
 * handle. The two feature methods pass both handles to native code, which fills a fresh array, and
 * unInit frees both. The live handle is kept in handleRecognitionOcclusion rather than in the
 * inherited handle, so that field alone marks whether the instance is usable. The run overloads
 * forward to getDeepFaceOcclusionFeature.
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSDeepFace;
import quavovik.api.core.RSLicense;
import quavovik.jni.RSFaceJni;

/**
 * 遮挡场景下的人脸特征提取。
 */
public class RSDeepfaceOcclusion356x extends RSInstanceTransaction {
    private static final String TAG = RSDeepFace.class.getSimpleName();
    /**
     * Starts at -1 so that calling a feature method or unInit before init is caught. init replaces
     * it, and unInit sets it back to -1.
     */
    private long handleRecognitionOcclusion = -1;
    /**
     * Opened and freed together with handleRecognitionOcclusion, but it keeps its old value after
     * unInit.
     */
    private long alignHandle;

    /**
     * 创建人脸特征提取实例。
     *
     * <p>
     * 异于标准的Build方式，传入一个licence实例来判断当前环境的合法性。通常，业务开发者需要先初始化{@link RSLicense}对象，
     * 传递给请求模型实例。
     * </p>
     * @param licenseInstance 合法的鉴权码
     */
    public RSDeepfaceOcclusion356x(RSLicense licenseInstance) {
        this.licHandler = licenseInstance.handle;
    }

    @Override
    public void init() {
        this.handleRecognitionOcclusion = RSFaceJni.rsInitDeepFaceOcclusion(licHandler);
        this.alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        // Only the occlusion handle decides whether to free. A value of -1 means init was not run
        // or unInit already ran, and neither handle is released.
        if (-1L == this.handleRecognitionOcclusion) {
            return;
        }
        RSFaceJni.rsUnInitDeepFaceOcclusion(handleRecognitionOcclusion);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        // Resetting here stops a second unInit from freeing the same native handles again, and
        // makes later feature calls return null.
        this.handleRecognitionOcclusion = -1;
    }


    /**
     * 获得给定的图像在给定的rect定义的区域内的float特征值。
     *
     * @param data  图像数据
     * @param rotate  旋转角度
     * @param rects   定义的rect
     * @return 特征浮点数组，失败时为null
     */
    public float[] getDeepFaceOcclusionFeature(byte[] data, int width,
                                               int height, int rotate, float[] rects) {
        // Only the occlusion handle is tested, because this class never assigns the inherited
        // handle.
        if (-1L == this.handleRecognitionOcclusion) {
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
        // A new 512-float buffer for each call. Native code writes the feature into it, and a
        // nonzero status throws the buffer away and returns null.
        float[] result = new float[512];
        long fail = RSFaceJni.rsGetDeepFaceFeatureOcclusion(this.handleRecognitionOcclusion, alignHandle, data, width, height, rotate, rects, result);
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
    public float[] getDeepFaceOcclusionFeature(Bitmap bitmap, int rotate, float[] rects) {
        if (-1L == this.handleRecognitionOcclusion) {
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
        // Same status rule as the byte[] overload; the Bitmap carries its own dimensions.
        long fail = RSFaceJni.rsGetDeepFaceFeatureBitmapOcclusion(this.handleRecognitionOcclusion, alignHandle, bitmap, rotate, rects, result);
        if (0L != fail) {
            return null;
        }
        return result;
    }

    /**
     * Gives this class the same byte[] and Bitmap entry points as the other extractors. A null
     * result means either a failed check or a native failure.
     */
    public float[] run(byte[] bytes, int width, int height, int rotate, float[] rects) {
        return this.getDeepFaceOcclusionFeature(bytes, width, height, rotate, rects);
    }

    public float[] run(Bitmap bitmap, int rotate, float[] rects) {
        return this.getDeepFaceOcclusionFeature(bitmap, rotate, rects);
    }

    /**
     * 过期警告
     * */
    @Deprecated
    public void setDeepFaceGlassFlag(int flag) {
    }


}
