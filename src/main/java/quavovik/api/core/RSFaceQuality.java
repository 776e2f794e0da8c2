/*
 * Wraps a native face-quality scorer behind one handle, obtained from the license handle in init
 * and released in unInit. Each of the three scoring methods takes a YUV byte array, a ByteBuffer
 * with row stride, or a Bitmap. Each first checks the handle and its inputs; on any failure it
 * returns -1 and logs to both logcat and the log file. Otherwise it forwards to the native scorer
 * and narrows its long result to int.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

public class RSFaceQuality extends RSInstanceTransaction {
    private static final String TAG = RSFaceQuality.class.getSimpleName();

    public RSFaceQuality(RSLicense instance) {
        licHandler = instance.handle;
    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitFaceQuality(licHandler);
    }

    @Override
    public void unInit() {
        // Relies on -1 marking a handle that init never set or that unInit released.
        if (-1 == handle) return;
        RSFaceJni.rsUnInitFaceQuality(handle);
        handle = -1;
    }

    /**
     * Checks run in the order handle, image, landmarks, so only the first failure is logged.
     */
    public int getFaceQuality(byte[] yuv, int imgWidth, int imgHeight, int imgRotate, float[] landmark) {
        if (-1 == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }

        if (yuv == null) {
            LogToFileUtils.write("byte[] data is null");
            Log.e(TAG, "byte[] is null");
            return -1;
        }

        if (landmark == null) {
            LogToFileUtils.write("float[] landmarks is null");
            Log.e(TAG, "landmarks is null");
            return -1;
        }
        // The file log records the raw native score, before the int cast.
        long score = RSFaceJni.rsGetFaceQualityScore(handle, yuv, imgWidth, imgHeight, imgRotate, landmark);
        LogToFileUtils.write("getFaceQuality success = " + score);
        return (int) score;
    }

    /**
     * Same contract as getFaceQuality, but the image arrives as a ByteBuffer and hStride is passed
     * to the native call along with width and height.
     */
    public int rsGetFaceQualityScoreByteBuffer(ByteBuffer irBuf, int imgWidth, int imgHeight, int imgRotate, int hStride, float[] landmark){
        if (-1 == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }

        if (irBuf == null) {
            LogToFileUtils.write("ByteBuffer irBuf is null");
            Log.e(TAG, "ByteBuffer is null");
            return -1;
        }

        if (landmark == null) {
            LogToFileUtils.write("float[] landmarks is null");
            Log.e(TAG, "landmarks is null");
            return -1;
        }

        long score = RSFaceJni.rsGetFaceQualityScoreByteBuffer(handle, irBuf, imgWidth, imgHeight, imgRotate, hStride, landmark);
        LogToFileUtils.write("rsGetFaceQualityScoreByteBuffer success = " + score);
        return (int) score;
    }

    /**
     * Takes no width or height; only the bitmap, rotation and landmarks go to the native call.
     */
    public int getFaceQualityBitmap(Bitmap bitmap, int imgRotate, float[] landmark) {
        if (-1 == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }

        if (bitmap == null) {
            LogToFileUtils.write("Bitmap bitmap is null");
            Log.e(TAG, "Bitmap is null");
            return -1;
        }

        if (landmark == null) {
            LogToFileUtils.write("float[] landmarks is null");
            Log.e(TAG, "landmarks is null");
            return -1;
        }
        long score = RSFaceJni.rsGetFaceQualityScoreBitmap(handle, bitmap, imgRotate, landmark);
        LogToFileUtils.write("getFaceQualityBitmap success = " + score);
        return (int) score;
    }

}
