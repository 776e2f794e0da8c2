/*
 * Runs face liveness checks through native code along four independent paths: visible-light,
 * infrared, infrared 940 and 3D depth. Each path has its own init, run and uninit methods and its
 * own native handles, all built from the license handle copied at construction. A run method
 * checks its path's main handle and some of its inputs, and returns -1 without calling native if a
 * check fails. Otherwise it forwards the inputs with that path's helper handles. Uninit frees the
 * path's handles but resets only its main handle to -1.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

public class RSLivenessDetect extends RSInstanceTransaction {

    private static final String TAG = "RSLivenessDetect";
    private long detectHandle,detectHandle_940;
    private long alignHandle,alignHandleInfrared,alignHandleInfrared_940;
    /**
     * Each path keeps its own handle, -1 until its init runs; the inherited handle is RGB's alone.
     */
    private long handleInfrared = -1,handleInfrared_940 = -1,occlusionHandle_IR940,handle3D = -1;

    /**
     * 输入licanese管理工具类的实例对象
     */
    public RSLivenessDetect(RSLicense instanceHandler) {
        // The license handle is copied as it is now, so the license must be initialized first, and
        // a later license re-init does not reach this object.
        licHandler = instanceHandler.handle;
    }


    /**
     * None of the three confidence setters passes a handle, so they work without any init and are
     * not tied to this instance.
     */
    public int setRGBLivenessConfidence(float confidence){
        return (int)RSFaceJni.rsSetRGBLivenessConfidence(confidence);
    }
    public int setIRLivenessConfidence(float confidence){
        return (int)RSFaceJni.rsSetIRLivenessConfidence(confidence);
    }

    public int set3DLivenessConfidence(float confidence){
        return (int)RSFaceJni.rsSet3DLivenessConfidence(confidence);
    }

    @Override
    public void init() {
        // Calling init again before unInit overwrites both handles here without releasing the
        // earlier ones.
        handle = RSFaceJni.rsInitLivenessDetect(licHandler);
        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        // The guard tests the main handle only; once it is reset to -1, a second call returns here
        // instead of freeing the align handle twice.
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsUnInitLivenessDetect(handle);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        handle = -1;
    }

    /**
     * Returns -1 for an uninitialized path or for null data or rect, without calling native;
     * otherwise it returns the native result cast to int.
     */
    public int runLivenessDetect(byte[] pData, int Width, int Height, int iImgRotateType, float[] rect) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            LogToFileUtils.write("可见光活体code为-1");

            return -1;
        }
        if (pData == null) {
            Log.e(TAG, "byte[] is null");
            LogToFileUtils.write("可见光活体byte[] is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            LogToFileUtils.write("可见光活体rect is null");
            return -1;
        }
        // This is the only run method here that writes a success line to the file log.
        LogToFileUtils.write("可见光活体数据正常");
        return (int) RSFaceJni.rsRunLivenessDetect(handle, alignHandle, pData, Width, Height, iImgRotateType, rect);
    }

    /**
     * Same checks as the byte variant, but the image size comes from the Bitmap itself, so no
     * width or height is passed.
     */
    public int runLivenessDetectBitmap(Bitmap bitmap, int iImgRotateType, float[] rect) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            LogToFileUtils.write("可见光活体code为-1");

            return -1;
        }
        if (bitmap == null) {
            Log.e(TAG, "Bitmap is null");
            LogToFileUtils.write("可见光活体Bitmap is null");

            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            LogToFileUtils.write("可见光活体rect is null");

            return -1;
        }
        return (int) RSFaceJni.rsRunLivenessDetectBitmap(handle, alignHandle, bitmap, iImgRotateType, rect);
    }

    public void initInfrared() {
        // The infrared path builds three handles: liveness, its own face aligner and its own face
        // detector. They are separate from the visible-light handles, so both paths can be
        // initialized at the same time.
        this.handleInfrared = RSFaceJni.rsInitLivenessDetectInfrared(licHandler);
        this.alignHandleInfrared = RSFaceJni.rsInitFaceAlign_m(licHandler);
        this.detectHandle = RSFaceJni.rsInitFaceDetect(licHandler, 80);
    }

    public void unInitInfrared() {
        // All three infrared handles are released behind this one guard, and only handleInfrared
        // is reset, so a repeat call stops here.
        if (-1 == this.handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsUnInitLivenessDetectInfrared(this.handleInfrared);
        RSFaceJni.rsUnInitFaceAlign_m(this.alignHandleInfrared);
        RSFaceJni.rsUnInitFaceDetect(this.detectHandle);
        this.handleInfrared = -1;
    }

    /**
     * Unlike the infrared Bitmap variant, this one passes the detector handle in addition to the
     * aligner. Failures log to Logcat only, not to the file log.
     */
    public int runLivenessDetectInfrared(byte[] pData, int Width, int Height, int iImgRotateType, float[] rect) {
        if (-1 == this.handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (pData == null) {
            Log.e(TAG, "byte[] is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        return (int) RSFaceJni.rsRunLivenessDetectInfrared(this.handleInfrared, this.alignHandleInfrared, this.detectHandle, pData, Width, Height, iImgRotateType, rect);
    }

    /**
     * @param pData                    红外数据图片转成的数组
     * @param Width                    图像的宽
     * @param Height                   图像的高
     * @param iImgRotateType           图像的旋转角度设置
     * @param rect                     人脸检测的到的人脸框
     */

    public int runLivenessDetectInfrared(byte[] pData, int Width, int Height, int iImgRotateType, float[] rect, float posOffsetAvailable, float sizeDiff) {
        // Behaves the same as the five-argument overload, with the two extra values forwarded to
        // native unchanged.
        if (-1 == this.handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (pData == null) {
            Log.e(TAG, "byte[] is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        return (int) RSFaceJni.rsRunLivenessDetectInfrared(this.handleInfrared, this.alignHandleInfrared, this.detectHandle, pData, Width, Height, iImgRotateType, rect, posOffsetAvailable, sizeDiff);
    }

    public int runLivenessDetectInfraredBitmap(Bitmap bitmap, int iImgRotateType, float[] rect) {
        if (-1 == this.handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (bitmap == null) {
            Log.e(TAG, "Bitmap is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        return (int) RSFaceJni.rsRunLivenessDetectInfraredBitmap(this.handleInfrared, this.alignHandleInfrared, bitmap, iImgRotateType, rect);
    }


    public void initInfrared940() {
        // Adds an occlusion detector to the three kinds of handle the other infrared path uses;
        // unInitInfrared940 releases all four together.
        this.handleInfrared_940 = RSFaceJni.rsInitLivenessDetectInfrared940(licHandler);
        this.alignHandleInfrared_940 = RSFaceJni.rsInitFaceAlign_m(licHandler);
        this.detectHandle_940 = RSFaceJni.rsInitFaceDetect(licHandler, 80);
        this.occlusionHandle_IR940 = RSFaceJni.rsInitOcclusionDetect940(licHandler);
    }

    public void unInitInfrared940() {
        // All four 940 handles depend on this guard, and only handleInfrared_940 is reset
        // afterwards.
        if (-1 == this.handleInfrared_940) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsUnInitLivenessDetectInfrared940(this.handleInfrared_940);
        RSFaceJni.rsUnInitFaceAlign_m(this.alignHandleInfrared_940);
        RSFaceJni.rsUnInitFaceDetect(this.detectHandle_940);
        RSFaceJni.rsUnInitOcclusionDetect940(this.occlusionHandle_IR940);
        this.handleInfrared_940 = -1;
    }

    /**
     * This is the only 940 run method that passes all four 940 handles.
     */
    public int runLivenessDetectInfrared940(byte[] pData, int Width, int Height, int iImgRotateType, float[] rect) {
        if (-1 == this.handleInfrared_940) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (pData == null) {
            Log.e(TAG, "byte[] is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        return (int) RSFaceJni.rsRunLivenessDetectInfrared940(this.handleInfrared_940, this.alignHandleInfrared_940, this.detectHandle_940,this.occlusionHandle_IR940, pData, Width, Height, iImgRotateType, rect );
    }



    /**
     * Passes the liveness, aligner and occlusion handles but no detector handle.
     */
    public int runLivenessDetectInfraredBitmap940(Bitmap bitmap, int iImgRotateType, float[] rect) {
        if (-1 == this.handleInfrared_940) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (bitmap == null) {
            Log.e(TAG, "Bitmap is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        return (int) RSFaceJni.rsRunLivenessDetectInfraredBitmap940(this.handleInfrared_940, this.alignHandleInfrared_940, this.occlusionHandle_IR940, bitmap, iImgRotateType, rect);
    }

    /**
     * Passes only the liveness and aligner handles; pix_bytes is forwarded unchanged, and no
     * detector or occlusion handle is used.
     */
    public int runLivenessDetectInfraredByteBuffer940(ByteBuffer IRObj, int Width, int Height, int iImgRotateType,
                                                      int pix_bytes, float[] rect){
        if (-1 == this.handleInfrared_940) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (IRObj == null) {
            Log.e(TAG, "error input data !");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        return (int) RSFaceJni.rsRunLivenessDetectInfraredByteBuffer940(this.handleInfrared_940, this.alignHandleInfrared_940,
                IRObj, Width, Height, iImgRotateType, pix_bytes, rect);
    }


    public void init3D() {
        // The 3D path needs a single handle, with no aligner or detector.
        handle3D = RSFaceJni.rsInitLivenessDetect3D(licHandler);
    }

    public void unInit3D() {
        if (-1 == handle3D) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsUnInitLivenessDetect3D(handle3D);
        handle3D = -1;

    }

    /**
     * Checks only the handle and the buffer; rect is passed to native as given.
     */
    public int runLivenessDetect3D(ByteBuffer depthData, int Width, int Height, float[] rect){
        if (-1 == handle3D) {
            Log.e(TAG, "Uninitialized, please initialize first !");

            return -1;
        }
        if (depthData == null) {
            Log.e(TAG, "depth bytebuffer error input !");
            return -1;
        }
        return (int) RSFaceJni.rsRunLivenessDetect3D(handle3D, depthData, Width, Height, rect);
    }

    public int rsRunLivenessDetect3DBytes(byte[] depthData, int Width, int Height, float[] rect){
        if (-1 == handle3D) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (depthData == null) {
            Log.e(TAG, "depth bytes error input !");
            return -1;
        }
        return (int) RSFaceJni.rsRunLivenessDetect3DBytes(handle3D, depthData, Width, Height, rect);
    }

}
