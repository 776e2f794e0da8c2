/*
 * Wraps native body detection. init creates a body-detect handle and a face-align handle from the
 * license handle, and unInit releases both and marks the instance released with -1. The two
 * runBodyDetect overloads take either a raw byte array with its size or a Bitmap. They let native
 * code fill a list of YMBody and return that list only on native status 0.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMBody;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * 人体检测
 */
public class RSBodyDetect extends RSInstanceTransaction {
    private static final String TAG = RSBodyDetect.class.getSimpleName();
    /**
     * Created in init and released in unInit alongside handle.
     */
    private long alignHandle;

    public RSBodyDetect(RSLicense lic) {
        super.licHandler = lic.handle;
    }

    @Override
    public void init() {
        super.handle = RSFaceJni.rsInitBodyDetect(super.licHandler);
        this.alignHandle = RSFaceJni.rsInitFaceAlign_m(super.licHandler);
    }

    @Override
    public void unInit() {
        // Only the main handle is checked, so both releases happen together or not at all.
        if (-1 == super.handle) {
            return;
        }
        RSFaceJni.rsUnInitBodyDetect(super.handle);
        RSFaceJni.rsUnInitFaceAlign_m(this.alignHandle);
        super.handle = -1;
    }

    /**
     * 人体检测，输入为byte[]数据
     * @param data  原始图像的byte[]类型数据
     * @param w     原始图像的宽度
     * @param h     原始图像的高度
     * @param angle 数据旋转角度
     */
    public List<YMBody> runBodyDetect(byte[] data, int w, int h, int angle) {
        if (-1 == super.handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (data == null) {
            LogToFileUtils.write("byte[] is null");
            Log.e(TAG, "byte[] is null");
            return null;
        }
        ArrayList<YMBody> list = new ArrayList<>();
        // Null is returned both for bad input and for a non-zero native status, so callers cannot
        // tell these apart from the result.
        if (RSFaceJni.rsRunBodyDetect(super.handle, data, w, h, angle, list) == 0) {
            return list;
        } else {
            return null;
        }
    }


    /**
     * 人体检测，输入为Bitmap数据
     * @param bmp   原始图像的Bitmap类型数据
     * @param angle 数据旋转角度
     */
    public List<YMBody> runBodyDetect(Bitmap bmp, int angle) {
        // Unlike the byte[] overload, this path writes nothing to the log file.
        if (-1 == super.handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (bmp == null) {
            Log.e(TAG, "Bitmap is null");
            return null;
        }
        ArrayList<YMBody> list = new ArrayList<>();
        if (RSFaceJni.rsRunBodyDetectBitmap(super.handle, bmp, angle, list) == 0) {
            return list;
        } else {
            return null;
        }
    }
}
