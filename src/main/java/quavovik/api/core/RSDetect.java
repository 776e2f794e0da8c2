/*
 * Wraps native face detection that also runs landmark alignment. The distance parameter dis, 120
 * unless changed, is read only when init creates the detection handle, and init also creates an
 * align handle. unInit releases both and sets handle to -1. The runDetect overloads accept either
 * a byte array with its size or a Bitmap, and let native code fill a list of YMFace using both
 * handles. They log the outcome to file and return the list only on status 0.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMFace;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * Description:人脸检测
 */
public class RSDetect extends RSInstanceTransaction {

    private static final String TAG = RSDetect.class.getSimpleName();
    private long alignHandle;//人脸关键点检测的句柄
    private float dis = 120;//检测距离参数，初始化人脸检测时传入

    public RSDetect(RSLicense lic) {
        super.licHandler = lic.handle;
    }

    /**
     * Takes effect only at the next init: for example setDistanceType(80) after init leaves the
     * running handle at 120 until unInit and init are called again.
     */
    public void setDistanceType(float dis){
        this.dis = dis;
    }

    @Override
    public void init() {
        //初始化人脸包围框检测
        super.handle = RSFaceJni.rsInitFaceDetect(super.licHandler,dis);
        //初始化人脸关键点检测
        this.alignHandle = RSFaceJni.rsInitFaceAlign_m(super.licHandler);
    }

    @Override
    public void unInit() {
        if (-1 == super.handle) {
            return;
        }
        RSFaceJni.rsUnInitFaceDetect(super.handle);//反初始化人脸包围框检测
        RSFaceJni.rsUnInitFaceAlign_m(this.alignHandle);//反初始化人脸关键点检测
        super.handle = -1;
    }

    /**
     * 人脸检测，输入为byte[]数据
     * @param data          原始图像的byte[]类型数据
     * @param w             原始图像的宽度
     * @param h             原始图像的高度
     * @param angle         帧旋转角度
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
        // Both handles go in together, so detection and landmarks come back from one native call;
        // any non-zero status yields null.
        if (RSFaceJni.rsRunFaceDetect(super.handle, this.alignHandle, data, w, h, angle, list) == 0) {
            LogToFileUtils.write("runDetect success");
            return list;
        } else {
            LogToFileUtils.write("runDetect失败：RSFaceJni.rsRunFaceDetect（...）！= 0");
            return null;
        }
    }

    /**
     * 人脸包围框检测,输入bitmap
     * @param bmp   原始图像的Bitmap类型数据
     * @param angle 数据旋转角度
     */
    public List<YMFace> runDetect(Bitmap bmp, int angle) {
        if (-1 == super.handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (bmp == null) {
            LogToFileUtils.write("Bitmap is null");
            Log.e(TAG, "Bitmap is null");
            return null;
        }
        ArrayList<YMFace> list = new ArrayList<>();
        // Same handles and status rule as the byte[] overload, with the size taken from the
        // bitmap.
        if (RSFaceJni.rsRunFaceDetectBitmap(super.handle, this.alignHandle, bmp, angle, list) == 0) {
            LogToFileUtils.write("runDetect success");
            return list;
        } else {
            LogToFileUtils.write("runDetect失败：RSFaceJni.rsRunFaceDetect（...）！= 0");
            return null;
        }
    }
}
