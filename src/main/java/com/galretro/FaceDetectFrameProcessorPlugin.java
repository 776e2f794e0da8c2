/*
 * Turns each camera frame into a face recognition result for the JavaScript side. callback
 * converts the frame's three YUV planes into one NV21 byte array with yuv420ToNv21 and passes it
 * to the shared FaceManager's faceIdentification. It then copies the returned FaceInfoFlag fields
 * and an app memory reading into a WritableNativeMap. Any exception along that path is printed,
 * and the frame yields null instead of a map.
 */
package com.galretro;

import androidx.camera.core.ImageProxy;

import com.facebook.react.bridge.WritableNativeMap;
import com.mrousavy.camera.frameprocessor.FrameProcessorPlugin;

import java.nio.ByteBuffer;

public class FaceDetectFrameProcessorPlugin extends FrameProcessorPlugin {

    /**
     * The string passed to super is the name this frame processor is known by once
     * FaceDetectFrameProcessorPluginPackage registers it.
     */
    FaceDetectFrameProcessorPlugin() {
        super("faceDetect");
    }

    @Override
    public Object callback(ImageProxy image, Object[] params) {
        try {
            WritableNativeMap map = new WritableNativeMap();
            byte[] nv21ByteArray = yuv420ToNv21(image);
            // faceIdentification fills and returns one FaceInfoFlag that it reuses across calls,
            // so its fields are copied into the map straight away.
            FaceManager.FaceInfoFlag faceInfo = FaceManagerModule.getFaceManagerInstance().faceIdentification(nv21ByteArray);
            new CpuUtil();
            MemoryUtil memoryUtil = new MemoryUtil();
            map.putString("message", faceInfo.msg);
            map.putInt("personId", faceInfo.personId);
            map.putBoolean("pass", faceInfo.pass);
            map.putDouble("confidence", faceInfo.confidence);
            map.putInt("errorCode", faceInfo.errorCode);
            map.putDouble("left", faceInfo.left);
            map.putDouble("top", faceInfo.top);
            map.putDouble("width", faceInfo.width);
            map.putDouble("height", faceInfo.height);
            map.putDouble("CPU", 10.0);
            map.putDouble("Memory", memoryUtil.getAppMemory());
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] yuv420ToNv21(ImageProxy image) {
        ImageProxy.PlaneProxy pY = image.getPlanes()[0];
        ImageProxy.PlaneProxy pU = image.getPlanes()[1];
        ImageProxy.PlaneProxy pV = image.getPlanes()[2];
        ByteBuffer bY = pY.getBuffer();
        ByteBuffer bU = pU.getBuffer();
        ByteBuffer bV = pV.getBuffer();
        int lengthY = bY.remaining();
        int lengthU = bU.remaining();
        int lengthV = bV.remaining();
        // The NV21 size is width times height bytes of luma plus half that again for interleaved
        // chroma; for example 640 x 480 gives 307200 + 153600 = 460800 bytes.
        byte[] yuvBytes = new byte[image.getWidth() * image.getHeight() * 3 / 2];
        int index = 0;
        bY.get(yuvBytes, index, lengthY);
        index += lengthY;
        // The V bytes are copied as one block right after luma, filling the chroma area that the U
        // loop below then partly overwrites.
        bV.get(yuvBytes, index, lengthV);
        byte[] byteU = new byte[lengthU];
        bU.get(byteU);
        // place every other U byte at the odd positions of the interleaved VU area
        index += 1;
        // Only even-indexed U bytes are used. With a byteU of length 4, bytes 0 and 2 land at
        // lengthY + 1 and lengthY + 3.
        for (int i = 0; i < byteU.length; i++) {
            if (i % 2 == 0) {
                yuvBytes[index] = byteU[i];
                index += 2;
            }
        }
        return yuvBytes;

    }
}
