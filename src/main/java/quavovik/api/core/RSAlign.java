/*
 * Wraps a native face landmark engine. The constructor takes the license handle, init creates the
 * native instance, runFaceAlign fills a YMFace for one face rectangle, and unInit releases the
 * instance and sets handle to -1.
 */
package quavovik.api.core;

import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMFace;
import quavovik.jni.RSFaceJni;

/**
 * Description:人脸关键点检测
 */
public class RSAlign extends RSInstanceTransaction {
    private static final String TAG = RSAlign.class.getSimpleName();

    public RSAlign(RSLicense lic) {
        super.licHandler = lic.handle;
    }

    @Override
    public void init() {
        super.handle = RSFaceJni.rsInitFaceAlign_m(super.licHandler);
    }

    @Override
    public void unInit() {
        // A handle of -1 means released, so a second unInit only logs and returns.
        if (-1 == super.handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsUnInitFaceAlign_m(super.handle);
        super.handle = -1;
    }

    /**
     * 人脸关键点检测,输入为byte[]数据
     *
     * @param data  原始图像的byte[]类型数据
     * @param w     原始图像的宽度
     * @param h     原始图像的高度
     * @param angle 数据旋转角度
     * @param rect  人脸矩形框
     */
    public YMFace runFaceAlign(byte[] data, int w, int h, int angle, float[] rect) {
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
        // The native call fills this object in place and its return value is not read, so the
        // object comes back whenever the inputs pass the checks above.
        YMFace ymf = new YMFace();
        RSFaceJni.rsRunFaceAlign_m(super.handle, data, w, h, angle, rect, ymf);
        return ymf;
    }
}
