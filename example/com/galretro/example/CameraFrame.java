/*
 * Turns an ARGB Bitmap into a YUV_420_888 ImageProxy held fully in memory, so frame-reading code
 * can be fed a still picture. The constructor does all the work: it computes studio-range Y for
 * each pixel and one V,U pair for each 2x2 block in a single interleaved buffer, then exposes that
 * buffer as U and V planes by slicing it at offsets 1 and 0.
 */
package com.galretro.example;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

/**
 * The camera library's part: a picture as the YUV_420_888 frame an Android camera gives, a full
 * Y plane and U and V planes that step two bytes through one interleaved VU buffer.
 */
public class CameraFrame implements ImageProxy {
    private final int width;
    private final int height;
    private final PlaneProxy[] planes;
    private Rect cropRect;

    public CameraFrame(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] y = new byte[width * height];
        byte[] vu = new byte[width * height / 2];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = argb[row * width + col];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // White (255,255,255) gives (220*255+128)>>8 = 219, plus 16 = 235; black gives 16,
                // so Y stays within 16..235 before clamping.
                y[row * width + col] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (row % 2 == 0 && col % 2 == 0) {
                    // Only the top-left pixel of each block is sampled; in a 4x2 image, pixel (row
                    // 0, col 2) writes V at vu[2] and U at vu[3].
                    int i = (row / 2) * width + col;
                    vu[i] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    vu[i + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        // Both chroma planes share vu with pixel stride 2 and row stride width: U starts at vu[1]
        // and V at vu[0], each one byte shorter than vu so that neither runs past its end.
        planes = new PlaneProxy[]{
                plane(ByteBuffer.wrap(y), width, 1),
                plane(ByteBuffer.wrap(vu, 1, vu.length - 1).slice(), width, 2),
                plane(ByteBuffer.wrap(vu, 0, vu.length - 1).slice(), width, 2)};
        cropRect = new Rect(0, 0, width, height);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static PlaneProxy plane(final ByteBuffer buffer, final int rowStride, final int pixelStride) {
        return new PlaneProxy() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }

    @Override
    public void close() {
    }

    @Override
    public Rect getCropRect() {
        return cropRect;
    }

    @Override
    public void setCropRect(Rect rect) {
        cropRect = rect;
    }

    @Override
    public int getFormat() {
        return ImageFormat.YUV_420_888;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public PlaneProxy[] getPlanes() {
        return planes;
    }

    /**
     * No metadata or platform Image backs this frame, so this method and getImage return null.
     */
    @Override
    public ImageInfo getImageInfo() {
        return null;
    }

    @Override
    public Image getImage() {
        return null;
    }
}
