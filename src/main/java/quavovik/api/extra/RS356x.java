/*
 * Abstract base for face models that run on an NPU network. A subclass supplies the method type, a
 * fresh float buffer, and the conversion of that buffer into its output type. init opens the
 * network for that method type plus a face-align handle. Both run overloads pass the two handles,
 * the method type and the image to native code, which fills the buffer. unInit frees both handles
 * with the same method type, so getMethodType must return one value for the life of the instance,
 * since init, run and unInit each call it again.
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSLicense;
import quavovik.jni.RSFaceJni;

/**
 * 基于NPU网络的通用模板，子类指定方法类型、结果容器及输出转换。
 *
 * @param <O> 不同业务输出数据结构
 */
public abstract class RS356x<O> extends RSInstanceTransaction {
    private static final String TAG = RSDeepface356x.class.getSimpleName();

    enum RS356xMethod {
        COLOR_LIVENESS,
        DEEPFACE,
        IR_LIVENESS,
        DEEPFACE_OCCLUSION
    }

    /**
     * Face-align handle, opened with the network in init and freed in unInit. It is never reset to
     * -1, so only handle tells whether the instance is live.
     */
    private long alignHandle;

    public RS356x(RSLicense licenseInstance) {
        this.licHandler = licenseInstance.handle;
    }

    @Override
    public void init() {
        this.handle = RSFaceJni.rsInitNPUNet(licHandler, this.getMethodType());
        this.alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        // A -1 handle means init never ran or unInit already ran. Returning here keeps both native
        // handles from being freed twice.
        if (-1L == this.handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsUnInitNPUNet(handle, this.getMethodType());
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        this.handle = -1;
    }


    public O run(byte[] bytes, int width, int height, int rotate, float[] rect) {
        // Null here means a missing handle or argument, as in the Bitmap overload. Otherwise each
        // call gets a fresh container from the subclass, which the native run fills in place
        // before convertOutput reads it.
        if (-1L == this.handle || null == bytes || null == rect) {
            Log.e(TAG, "Uninitialized, or byte[] or rect is null");
            return null;
        }
        float[] results = getResultContainer();
        RSFaceJni.rsRunNPUNet(handle, alignHandle, this.getMethodType(), bytes, width, height, rotate, rect, results);
        return convertOutput(results);
    }

    /**
     * Same flow as the byte[] overload, but each precondition is checked on its own so the log
     * names which one failed. The Bitmap carries its own size, so no width or height is passed.
     */
    public O run(Bitmap bitmap, int rotate, float[] rect) {
        if (-1L == this.handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
            return null;
        }
        if (null == rect) {
            Log.e(TAG, "rect is null");
            return null;
        }
        float[] results = getResultContainer();
        RSFaceJni.rsRunNPUNetBitmap(handle, alignHandle, getMethodType(), bitmap, rotate, rect, results);
        return convertOutput(results);
    }

    abstract int getMethodType();

    /**
     * Called once per run, and native code fills the array in place. Returning one shared array
     * would let a later run overwrite what an earlier result was built from.
     */
    abstract float[] getResultContainer();

    /**
     * Whatever this returns, run returns unchanged, so a null here looks to callers the same as a
     * failed precondition.
     */
    abstract O convertOutput(float[] results);
}
