/*
 * Runs native helmet detection on a face, using a detection handle and a face-alignment handle
 * that init creates together and unInit releases together. getHelmet passes a byte image and
 * landmarks with the detection handle alone. getHelmetBitmap passes a Bitmap and face rectangle
 * along with the alignment handle. Both return -1 when uninitialized or given null input.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

public class RSHelmet extends RSInstanceTransaction {
    private static final String TAG = RSHelmet.class.getSimpleName();
    private long alignHandle;

    public RSHelmet(RSLicense instance) {
        licHandler = instance.handle;
    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitHelmetDetect(licHandler);
        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        // Only the detection handle is checked and reset; the alignment handle is released in the
        // same call.
        if (-1 == handle) return;
        RSFaceJni.rsUnInitHelmetDetect(handle);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        handle = -1;
    }

    public int getHelmet(byte[] data, int width, int height, int rotate, float[] landmark) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            LogToFileUtils.write("获取安全帽handle==-1");
            return -1;
        }

        if (data == null) {
            Log.e(TAG, "byte[] is null");
            LogToFileUtils.write("获取安全帽image byte[] is null");
            return -1;
        }

        if (landmark == null) {
            Log.e(TAG, "landmark is null");
            LogToFileUtils.write("获取安全帽landmark byte[] is null");
            return -1;
        }
        // The success entry is written before detection runs, so it records that the checks
        // passed, not the detection outcome; the native long result is then narrowed to int.
        LogToFileUtils.write("获取安全帽success");
        return (int) RSFaceJni.rsRunHelmetDetect(handle, data, width, height, rotate, landmark);
    }

    public int getHelmetBitmap(Bitmap bitmap, int rotate, float[] rect) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            LogToFileUtils.write("获取安全帽handle==-1");
            return -1;
        }

        if (bitmap == null) {
            Log.e(TAG, "Bitmap is null");
            LogToFileUtils.write("获取安全帽Bitmap is null");
            return -1;
        }

        if (rect == null) {
            Log.e(TAG, "rect is null");
            LogToFileUtils.write("获取安全帽rect byte[] is null");
            return -1;
        }
        LogToFileUtils.write("获取安全帽success");
        return (int) RSFaceJni.rsRunHelmetDetectBitmap(handle, alignHandle, bitmap, rotate, rect);
    }

}
