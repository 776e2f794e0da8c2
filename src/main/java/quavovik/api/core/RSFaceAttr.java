/*
 * Wraps a native face attribute engine with a single handle, created by init and freed by unInit,
 * which then sets it to -1. Both run methods take a face rectangle and landmark coordinates from
 * earlier detection. They let native code fill a 14-float result array and return it only on
 * status 0, otherwise null.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * Description:人脸属性识别
 */
public class RSFaceAttr extends RSInstanceTransaction {
    private static final String TAG = RSFaceAttr.class.getSimpleName();

    public RSFaceAttr(RSLicense lic) {
        super.licHandler = lic.handle;
    }

    @Override
    public void init() {
        super.handle = RSFaceJni.rsInitFaceAttr(super.licHandler);
    }

    @Override
    public void unInit() {
        if (-1 == super.handle) {
            return;
        }
        RSFaceJni.rsUnInitFaceAttr(super.handle);
        super.handle = -1;
    }

    /**
     * 人脸属性识别,输入为byte[]数据
     *
     * @param data     原始图像的byte[]类型数据
     * @param w        原始图像的宽度
     * @param h        原始图像的高度
     * @param angle    数据旋转角度
     * @param rect     人脸识别得到的矩形框
     * @param landmark 人脸关键点检测得到的坐标信息
     */
    public float[] runFaceAttr(byte[] data, int w, int h, int angle, float[] rect, float[] landmark) {
        if (-1 == super.handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (data == null) {
            LogToFileUtils.write("byte[] data is null");
            Log.e(TAG, "byte[] is null");
            return null;
        }
        if (rect == null) {
            LogToFileUtils.write("float[] rect is null");
            Log.e(TAG, "rect is null");
            return null;
        }
        // The byte[] path checks handle, data and rect; landmark is passed on as given, even if
        // null.
        float[] result = new float[14];//长度为14的float类型数组
        // A non-zero status discards the filled array and returns null.
        if (RSFaceJni.rsRunFaceAttr(super.handle, data, w, h, angle, rect, landmark, result) == 0) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * 人脸属性识别,输入为Bitmap数据
     * @param bmp      原始图像的Bitmap类型数据
     * @param angle    数据旋转角度
     * @param rect     人脸识别得到的矩形框
     * @param landmark 人脸关键点检测得到的坐标信息
     */
    public float[] rsRunFaceAttrBitmap(Bitmap bmp, int angle, float[] rect, float[] landmark) {
        // Only the handle is checked on this path; bmp, rect and landmark go to native as given.
        if (-1 == super.handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        // Filled the same way as in runFaceAttr, so results from both paths can be read alike.
        float[] result = new float[14];//长度为14的float类型数组
        if (RSFaceJni.rsRunFaceAttrBitmap(super.handle, bmp, angle, rect, landmark, result) == 0) {
            return result;
        } else {
            return null;
        }
    }
}
