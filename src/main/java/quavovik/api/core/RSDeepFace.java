/*
 * Wraps native face feature extraction with two lifecycles. init creates the main recognition
 * handle, an occlusion-model handle and a face-align handle. initWithLiveness creates the main and
 * align handles plus a liveness handle. Each must be paired with its own release method, because
 * each releases only the handles its partner created. Every extractor checks its handles and
 * inputs, lets native code fill a 512-float feature array (plus a 2-float liveness array for the
 * combined call), and returns it only on status 0, otherwise null. Variants differ by input type
 * (byte[], ByteBuffer, Bitmap) and by model (plain, ID photo, occlusion).
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.FeatureAndLiveness;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * Description:人脸特征提取
 */
public class RSDeepFace extends RSInstanceTransaction {

    private static final String TAG = RSDeepFace.class.getSimpleName();
    /**
     * Shared by every extractor; each native call receives it together with a recognition handle.
     */
    private long alignHandle;
    /**
     * Set only by init, not by initWithLiveness; the two plain occlusion extractors pass it to
     * native in place of handle.
     */
    private long handleRecognitionOcclusion;
    /**
     * Set only by initWithLiveness and read only by the combined feature and liveness call.
     */
    private long livenessHandle;

    public RSDeepFace(RSLicense lic) {
        super.licHandler = lic.handle;
    }

    @Override
    public void init() {
        // Creation order is recognition, occlusion, align, and unInit releases them in the same
        // order.
        super.handle = RSFaceJni.rsInitDeepFace(super.licHandler);
        this.handleRecognitionOcclusion = RSFaceJni.rsInitDeepFaceOcclusion(super.licHandler);
        this.alignHandle = RSFaceJni.rsInitFaceAlign_m(super.licHandler);
    }

    @Override
    public void unInit() {
        // Returns early on -1 and sets -1 after releasing, so calling it twice does not free the
        // native instances twice.
        if (-1 == super.handle) {
            return;
        }
        RSFaceJni.rsUnInitDeepFace(this.handle);
        RSFaceJni.rsUnInitDeepFaceOcclusion(this.handleRecognitionOcclusion);
        RSFaceJni.rsUnInitFaceAlign_m(this.alignHandle);
        super.handle = -1;
    }

    /**
     * Alternative to init for the combined call; it leaves the occlusion handle untouched.
     */
    public void initWithLiveness() {
        super.handle = RSFaceJni.rsInitDeepFace(super.licHandler);
        this.alignHandle = RSFaceJni.rsInitFaceAlign_m(super.licHandler);
        this.livenessHandle = RSFaceJni.rsInitLivenessDetect(super.licHandler);
    }

    public void unInitWithLiveness() {
        // Releases the recognition, align and liveness handles that initWithLiveness created; the
        // occlusion handle is not touched.
        if (-1 == super.handle) {
            return;
        }
        RSFaceJni.rsUnInitDeepFace(this.handle);
        RSFaceJni.rsUnInitFaceAlign_m(this.alignHandle);
        RSFaceJni.rsUnInitLivenessDetect(this.livenessHandle);
    }

    /**
     * 获取人脸特征值及活体结果,输入数据为Byte[]类型
     *
     * @param data  原始图像的byte[]类型数据
     * @param w     原始图像的宽度
     * @param h     原始图像的高度
     * @param angle 数据旋转角度
     * @param rect  人脸矩形框
     */
    public FeatureAndLiveness getDeepFaceFeatureWithLiveness(byte[] data, int w, int h, int angle, float[] rect, boolean isFeature, boolean isLiveness) {
        // All three handles are checked because the native call uses each of them.
        if (-1 == super.handle || this.alignHandle == -1 || livenessHandle == -1) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (data == null) {
            Log.e(TAG, "byte[] is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        // Fixed sizes the native side fills: 512 feature values and 2 liveness values. The two
        // flags are passed through, so native code decides what to fill, and both arrays are
        // wrapped in the result either way.
        float[] features = new float[512];
        float[] liveness = new float[2];
        if (RSFaceJni.rsGetDeepFaceFeatureWithLiveness(super.handle, this.livenessHandle, this.alignHandle, data, w, h, angle, rect, features, liveness,isFeature,isLiveness) == 0) {
            return new FeatureAndLiveness(features, liveness);
        } else {
            return null;
        }
    }

    /**
     * 获取人脸特征值,输入数据为Byte[]类型
     *
     * @param data  原始图像的byte[]类型数据
     * @param w     原始图像的宽度
     * @param h     原始图像的高度
     * @param angle 数据旋转角度
     * @param rect  人脸矩形框
     */
    public float[] getDeepFaceFeature(byte[] data, int w, int h, int angle, float[] rect) {
        // Needs only the recognition and align handles, both of which either init method sets.
        if (-1 == super.handle || this.alignHandle == -1) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (data == null) {
            Log.e(TAG, "byte[] is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        // The array is returned as native code filled it; a status other than 0 discards it and
        // yields null.
        float[] feature = new float[512];
        if (RSFaceJni.rsGetDeepFaceFeature(super.handle, this.alignHandle, data, w, h, angle, rect, feature) == 0) {
            return feature;
        } else {
            return null;
        }
    }

    /**
     * 获取人脸特征值,输入数据为ByteBuffer形式
     */
    public float[] getDeepFaceFeatureByteBuffer(ByteBuffer data, int w, int h, int angle, int flag, float[] rect) {
        if (-1 == super.handle || this.alignHandle == -1) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (data == null) {
            Log.e(TAG, "ByteBuffer is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        float[] feature = new float[512];
        // flag is passed to native unchanged; w, h and angle describe the buffer the same way as
        // in the byte[] overload.
        if (RSFaceJni.rsGetDeepFaceFeatureByteBuffer(super.handle, this.alignHandle, data, w, h, angle,flag, rect, feature) == 0) {
            return feature;
        } else {
            return null;
        }
    }

    /**
     * 获取证件照人脸特征值,输入数据为Byte[]类型
     *
     * @param data  原始图像的byte[]类型数据
     * @param w     原始图像的宽度
     * @param h     原始图像的高度
     * @param angle 数据旋转角度
     * @param rect  人脸矩形框
     */
    public float[] getDeepFaceFeatureIdcard(byte[] data, int w, int h, int angle, float[] rect) {
        if (-1 == super.handle || this.alignHandle == -1) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (data == null) {
            Log.e(TAG, "byte[] is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        float[] feature = new float[512];
        // Same handles and array as getDeepFaceFeature, but through the ID-photo native entry
        // point.
        if (RSFaceJni.rsGetDeepFaceFeatureIdCard(super.handle, this.alignHandle, data, w, h, angle, rect, feature) == 0) {
            return feature;
        } else {
            return null;
        }
    }


    /**
     * 获取证件照人脸特征值(遮挡模型），输入数据为Byte[]类型
     *
     * @param data  原始图像的byte[]类型数据
     * @param w     原始图像的宽度
     * @param h     原始图像的高度
     * @param angle 数据旋转角度
     * @param rect  人脸矩形框
     */
    public float[] getDeepFaceOcclusionFeatureIdcard(byte[] data, int w, int h, int angle, float[] rect) {
        if (-1 == super.handle || this.alignHandle == -1) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (data == null) {
            Log.e(TAG, "byte[] is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        float[] feature = new float[512];
        // This ID-photo occlusion variant passes the main recognition handle, not
        // handleRecognitionOcclusion.
        if (RSFaceJni.rsGetDeepFaceFeatureIdCardOcclusion(super.handle, this.alignHandle, data, w, h, angle, rect, feature) == 0) {
            return feature;
        } else {
            return null;
        }
    }


    /**
     * 获取人脸特征值,输入Bitmap数据
     * @param bmp   原始图像的Bitmap类型数据
     * @param angle 数据旋转角度
     * @param rect  人脸矩形框
     */
    public float[] getDeepFaceFeature(Bitmap bmp, int angle, float[] rect) {
        if (-1 == super.handle || this.alignHandle == -1) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (bmp == null) {
            Log.e(TAG, "Bitmap is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        float[] feature = new float[512];
        // A Bitmap carries its own size, so only angle and rect accompany it.
        if (RSFaceJni.rsGetDeepFaceFeatureBitmap(super.handle, this.alignHandle, bmp, angle, rect, feature) == 0) {
            return feature;
        } else {
            return null;
        }
    }


    /**
     * 获取证件照人脸特征值（遮挡模型），输入Bitmap数据
     *
     * @param bmp   原始图像的Bitmap类型数据
     * @param angle 数据旋转角度
     * @param rect  人脸矩形框
     */
    public float[] getDeepFaceOcclusionFeatureIdcard(Bitmap bmp, int angle, float[] rect) {
        if (-1 == super.handle || this.alignHandle == -1) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (bmp == null) {
            Log.e(TAG, "Bitmap is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        float[] feature = new float[512];
        if (RSFaceJni.rsGetDeepFaceFeatureIdCardOcclusionBitmap(super.handle, this.alignHandle, bmp, angle, rect, feature) == 0) {
            return feature;
        } else {
            return null;
        }
    }

    /**
     * 获取证件照人脸特征值,输入Bitmap数据
     *
     * @param bmp   原始图像的Bitmap类型数据
     * @param angle 数据旋转角度
     * @param rect  人脸矩形框
     */
    public float[] getDeepFaceFeatureIdcard(Bitmap bmp, int angle, float[] rect) {
        if (-1 == super.handle || this.alignHandle == -1) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (bmp == null) {
            Log.e(TAG, "Bitmap is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        float[] feature = new float[512];
        // Same flow as the byte[] ID-photo overload, through the Bitmap entry point.
        if (RSFaceJni.rsGetDeepFaceFeatureIdCardBitmap(super.handle, this.alignHandle, bmp, angle, rect, feature) == 0) {
            return feature;
        } else {
            return null;
        }
    }

    /**
     * Deprecated with an empty body, so calling it has no effect.
     */
    @Deprecated
    public void setDeepFaceGlassFlag(int isGlass) {
    }

    /**
     * 获取人脸特征值(遮挡模型),输入数据为Byte[]类型
     * @param data  原始图像的byte[]类型数据
     * @param w     原始图像的宽度
     * @param h     原始图像的高度
     * @param angle 数据旋转角度
     * @param rect  人脸矩形框
     */
    public float[] getDeepFaceOcclusionFeature(byte[] data, int w, int h, int angle, float[] rect) {
        // The guard reads handle; the native call then uses handleRecognitionOcclusion and
        // alignHandle, which init creates together with handle.
        if (-1 == super.handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (data == null) {
            Log.e(TAG, "byte[] is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        float[] feature = new float[512];
        if (RSFaceJni.rsGetDeepFaceFeatureOcclusion(this.handleRecognitionOcclusion, this.alignHandle, data, w, h, angle, rect, feature) == 0) {
            return feature;
        } else {
            return null;
        }
    }

    /**
     * 获取人脸特征值(遮挡模型)，输入Bitmap数据
     *
     * @param bmp   原始图像的Bitmap类型数据
     * @param angle 数据旋转角度
     * @param rect  人脸矩形框
     */
    public float[] getDeepFaceOcclusionFeature(Bitmap bmp, int angle, float[] rect) {
        if (-1 == super.handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            // Each early return and the success path also write a line to the log file, unlike the
            // byte[] overload; a native failure returns null without a log line.
            LogToFileUtils.write("获取遮挡模型handle==-1");
            return null;
        }
        if (bmp == null) {
            Log.e(TAG, "Bitmap is null");
            LogToFileUtils.write("获取遮挡模型Bitmap is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            LogToFileUtils.write("获取遮挡模型float[] rect is null");
            return null;
        }
        float[] feature = new float[512];
        if (RSFaceJni.rsGetDeepFaceFeatureBitmapOcclusion(this.handleRecognitionOcclusion, this.alignHandle, bmp, angle, rect, feature) == 0) {
            LogToFileUtils.write("获取遮挡模型Success");
            return feature;
        } else {
            return null;
        }
    }
}
