/*
 * Wraps a native face detector meant for dark images. init creates a dark-detect handle and a
 * face-align handle, and unInit frees both and sets handle to -1. runDetect takes a raw byte array
 * with its size, lets native code fill a list of YMFace and returns it only on status 0. Only
 * byte[] input is offered here.
 */
package quavovik.api.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMFace;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * Description:暗光下的人脸检测
 */
public class RSDetectDark extends RSInstanceTransaction {
    private static final String TAG = RSDetectDark.class.getSimpleName();
    private long alignHandle;

    public RSDetectDark(RSLicense lic) {
        super.licHandler = lic.handle;
    }

    @Override
    public void init() {
        super.handle = RSFaceJni.rsInitFaceDetectDark(super.licHandler);
        this.alignHandle = RSFaceJni.rsInitFaceAlign_m(super.licHandler);
    }

    @Override
    public void unInit() {
        // Only the main handle is checked, so the align handle is freed exactly when the detector
        // is.
        if (-1 == super.handle) {
            return;
        }
        RSFaceJni.rsUnInitFaceDetectDark(super.handle);
        RSFaceJni.rsUnInitFaceAlign_m(this.alignHandle);
        super.handle = -1;
    }

    /**
     * 暗光下的人脸检测，输入为byte[]数据
     * @param data  原始图像的byte[]类型数据
     * @param w     原始图像的宽度
     * @param h     原始图像的高度
     * @param angle 数据旋转角度
     */
    public List<YMFace> runDetect(byte[] data, int w, int h, int angle) {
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
        ArrayList<YMFace> list = new ArrayList<>();
        // Both handles go to native, and each outcome is also written to the log file.
        if (RSFaceJni.rsRunFaceDetectDark(super.handle, this.alignHandle, data, w, h, angle, list) == 0) {
            LogToFileUtils.write("runDetect is success");
            return list;
        } else {
            LogToFileUtils.write("RSFaceJni.rsRunFaceDetectDark() != 0");
            return null;
        }
    }
}
