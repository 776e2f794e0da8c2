/*
 * Detects face occlusion through native code. init creates an occlusion detector and a face
 * aligner from the license handle. Each get method checks the handle and its inputs, then passes
 * both handles and the face box to native. unInit frees both handles and resets the handle to -1.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

public class RSOcclusion extends RSInstanceTransaction {
    private static final String TAG = "RSOcclusion";
    private long alignHandle_m;

    /**
     * 输入licanese管理工具类的实例对象
     */
    public RSOcclusion(RSLicense instanceHandler) {
        // The license handle is copied once here, so the license must be initialized before this
        // object is built.
        licHandler = instanceHandler.handle;

    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitOcclusionDetect(licHandler);
        alignHandle_m  = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        // Unlike the liveness class, a repeat or premature unInit returns silently with no log.
        if (-1 == handle) {
            return;
        }
        RSFaceJni.rsUnInitOcclusionDetect(handle);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle_m);
        handle = -1;
    }

    /**
     * 获取遮挡信息
     */
    public int getOcclusion(byte[] image, int Width, int Height, int img_rotate, float[] rect) {
        // Each failed check logs to Logcat and to the file log, then returns -1 without calling
        // native.
        if (-1 == handle) {

            Log.e(TAG, "Uninitialized, please initialize first !");
            LogToFileUtils.write("获取遮挡handle==-1");

            return -1;
        }
        if (image == null) {
            Log.e(TAG, "byte[] is null");
            LogToFileUtils.write("获取遮挡byte[] is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            LogToFileUtils.write("获取遮挡rect is null");
            return -1;
        }
        LogToFileUtils.write("获取遮挡成功：数据没问题");
        return (int) RSFaceJni.rsRunOcclusionDetect(handle,alignHandle_m, image, Width, Height, img_rotate, rect);
    }

    /**
     * Width and height come from the Bitmap, and nothing is written to the file log on success.
     */
    public int getOcclusionBitmap(Bitmap bitmap, int img_rotate, float[] rect) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            LogToFileUtils.write("获取遮挡handle==-1");

            return -1;
        }
        if (bitmap == null) {
            Log.e(TAG, "Bitmap is null");
            LogToFileUtils.write("获取遮挡Bitmap is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            LogToFileUtils.write("获取遮挡rect is null");
            return -1;
        }
        return (int) RSFaceJni.rsRunOcclusionDetectBitmap(handle,alignHandle_m, bitmap, img_rotate, rect);
    }
}
