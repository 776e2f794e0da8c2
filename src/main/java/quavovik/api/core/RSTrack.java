/*
 * Tracks faces across frames through native code and returns the faces found in each frame as a
 * list. One handle field serves both a standard tracker (init, runTrack, runTrackByteBuffer,
 * unInit) and an NPU tracker (initNpu, runTrackNpu, unInitNpu). The run and uninit calls must
 * match the init that set the handle, because the guards only test for -1.
 */
package quavovik.api.core;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMFace;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

public class RSTrack extends RSInstanceTransaction {

	public static final int OB_BYTEBUFFER_COLOR = 0;
	public static final int OB_BYTEBUFFER_IR    = 1;
	private static final String TAG = "RSTrack";
	/**
	 * The value is read only when init or initNpu runs, so setDistanceType must come first to take
	 * effect; initNpu truncates it, so 120.7 becomes 120.
	 */
	private float dis = 120;
	/**
	 * 输入licanese管理工具类的实例对象
	 */
	public RSTrack(RSLicense instanceHandler) {
		licHandler = instanceHandler.handle;
	}

	public void setDistanceType(float dis) {
		this.dis = dis;
	}

	public int setDetectCycle(int nbInterval, int tkInterval)
	{
		if (-1 == handle) {
			Log.e(TAG, "Uninitialized, please initialize first !");
			return -1;
		}

		// Both intervals must lie in 1..20 inclusive, or the method returns -2 without a native
		// call; for example (0, 5) gives -2 and (20, 20) passes. The handle check runs first, so
		// an uninitialized tracker returns -1 even for bad intervals.
		if (nbInterval<1 || nbInterval>20 || tkInterval<1||tkInterval>20){
			return -2;
		}
		return (int) RSFaceJni.rsSetDetectCycle(handle,nbInterval,tkInterval );
	}

	public int getDetectCycle( int[] intArray){
		if (-1 == handle) {
			Log.e(TAG, "Uninitialized, please initialize first !");
			return -1;
		}
		return (int) RSFaceJni.rsGetDetectCycle(handle, intArray);

	}

	@Override
	public void init() {
		handle = RSFaceJni.rsInitFaceTrack(licHandler, dis);
	}

	@Override
	public void unInit() {
		if (-1 == handle) {
			return;
		}
		RSFaceJni.rsUnInitFaceTrack(handle);
		handle = -1;

	}

	public List<YMFace> runTrack(byte[] data, int Width, int Height, int img_rotate) {
		if (-1 == handle) {
			LogToFileUtils.write("-1 == handle");
			Log.e(TAG, "Uninitialized, please initialize first !");
			return null;
		}
		if (data == null) {
			LogToFileUtils.write("byte[] data is null");
			Log.e(TAG, "byte[] is null");
			return null;
		}
		// The empty list is handed to native to receive the faces. A zero result with no faces
		// gives an empty list, while a nonzero result or a failed check gives null, so callers
		// must handle both.
		ArrayList<YMFace> pvFaces = new ArrayList<>();
		long iFaceResult = RSFaceJni.rsRunFaceTrack(handle, data, Width, Height, img_rotate, pvFaces);
		if (iFaceResult != 0) {
			return null;
		}
		return pvFaces;
	}

	public List<YMFace> runTrackByteBuffer(ByteBuffer irBuf, int Width, int Height, int img_rotate, int pixel_bytes) {
		if (-1 == handle) {
			LogToFileUtils.write("-1 == handle");
			Log.e(TAG, "Uninitialized, please initialize first !");
			return null;
		}
		if (irBuf == null) {
			LogToFileUtils.write("ByteBuffer irBuf is null");
			Log.e(TAG, "ByteBuffer is null");
			return null;
		}
		ArrayList<YMFace> pvFaces = new ArrayList<>();
		// Follows the same null and empty-list contract as runTrack; pixel_bytes is forwarded
		// unchanged.
		long iFaceResult = RSFaceJni.rsRunFaceTrackByteBuffer(handle, irBuf, Width, Height, img_rotate, pixel_bytes, pvFaces);
		if (iFaceResult != 0) {
			return null;
		}
		return pvFaces;
	}

	public void initNpu(int Width, int Height) {
		handle = RSFaceJni.rsInitFaceTrackNpu(licHandler, (int) dis, Width, Height);
	}

	public void unInitNpu() {
		if (-1 == handle) {
			return;
		}
		RSFaceJni.rsUnInitFaceTrackNpu(handle);
		handle = -1;
	}

	public List<YMFace> runTrackNpu(byte[] data, int Width, int Height, int img_rotate) {
		if (-1 == handle) {
			Log.e(TAG, "Uninitialized, please initialize first !");
			return null;
		}
		if (data == null) {
			Log.e(TAG, "byte[] is null");
			return null;
		}
		ArrayList<YMFace> pvFaces = new ArrayList<>();
 		long iFaceResult = RSFaceJni.rsRunFaceTrackNpu(handle, data, Width, Height, img_rotate, pvFaces);
		if (iFaceResult != 0) {
			return null;
		}
		return pvFaces;
	}

}
