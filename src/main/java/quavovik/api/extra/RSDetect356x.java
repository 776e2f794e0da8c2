/*
 * Detects faces in an image, given as raw bytes with its size or as a Bitmap, and returns them as
 * a list of YMFace. init opens a 356x detection handle and a face-align handle from the license
 * handle. runDetect passes both handles and an empty list to native code, which fills the list,
 * and unInit frees both and marks handle -1.
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSLicense;
import quavovik.api.enity.YMFace;
import quavovik.jni.RSFaceJni;

/**
 * 人脸检测。
 *
 * <p>{@link #init} 和 {@link #unInit} 需成对调用。</p>
 */
public class RSDetect356x extends RSInstanceTransaction {
    private static final String TAG = RSDetect356x.class.getSimpleName();
    private long alignHandle;

    /**
     * 创建人脸检测实例。
     *
     * <p>
     * 异于标准的Build方式，传入一个licence实例来判断当前环境的合法性。通常，业务开发者需要先初始化{@link RSLicense}对象，
     * 传递给请求模型实例。
     * </p>
     * @param licenseInstance 合法的鉴权码
     */
    public RSDetect356x(RSLicense licenseInstance) {
        this.licHandler = licenseInstance.handle;
    }

    @Override
    public void init() {
        // The detector is created with a float argument of 0f, while the infrared liveness class
        // passes 80f to its own detector init.
        this.handle = RSFaceJni.rsInitFaceDetect356x(licHandler, 0f);
        this.alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        // A -1 handle means nothing is open, so returning avoids freeing the detector and aligner
        // twice.
        if (-1L == this.handle) {
            return;
        }
        RSFaceJni.rsUnInitFaceDetect356x(handle);
        RSFaceJni.rsUnInitFaceAlign_m(this.alignHandle);
        this.handle = -1;
    }

    /**
     * 检测给定图像中的人脸。
     *
     * @param bytes 图像数据
     * @param width
     * @param height
     * @param rotate 旋转角度
     * @return 人脸YMFace列表，失败时为null
     */
    public List<YMFace> runDetect(byte[] bytes, int width, int height, int rotate) {
        if (-1L == this.handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == bytes) {
            Log.e(TAG, "byte[] is null");
            return null;
        }
        // A fresh empty list for each call, which the native call fills. On success with no faces
        // added, the caller gets an empty list; null means a failed check or a nonzero native
        // status.
        ArrayList<YMFace> faceList = new ArrayList<>();
        long fail = RSFaceJni.rsRunFaceDetect356x(handle, this.alignHandle, bytes, width, height, rotate, faceList);
        if (0L != fail) {
            return null;
        }
        return faceList;
    }


    /**
     * 检测给定图像中的人脸。
     *
     * @param bitmap 图像Bitmap
     * @param rotateValue 旋转角度
     * @return 人脸YMFace列表，失败时为null
     */
    public List<YMFace> runDetect(Bitmap bitmap, int rotateValue) {
        if (-1L == this.handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
            return null;
        }
        ArrayList<YMFace> faceList = new ArrayList<>();
        // rotateValue plays the same role as rotate in the byte[] overload, and the Bitmap
        // supplies its own width and height.
        long fail = RSFaceJni.rsRunFaceDetectBitmap356x(handle, this.alignHandle, bitmap, rotateValue, faceList);
        if (0L != fail) {
            return null;
        }
        return faceList;
    }
}
