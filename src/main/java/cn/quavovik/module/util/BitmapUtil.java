package cn.quavovik.module.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers for the face SDK: decoding an image file to a bounded size and turning a Bitmap
 * into an NV21 frame.
 */
public class BitmapUtil {

    /**
     * Decodes the image at path, scaled down (aspect kept) to fit maxWidth x maxHeight; a smaller
     * image keeps its size. Null when the path is null or the file is not a readable image.
     */
    public static Bitmap decodeScaleImage(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Halve while the halved image is still no smaller than the fitted size, then scale the
        // rest exactly.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1f) {
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }

    /**
     * NV21 of the bitmap scaled to width x height: full-range BT.601 luma, then V/U interleaved
     * for each 2x2 block.
     */
    public static byte[] bitmapToNv21(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int chromaW = (width + 1) / 2;
        int chromaH = (height + 1) / 2;
        byte[] nv21 = new byte[width * height + 2 * chromaW * chromaH];
        int vu = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                nv21[y * width + x] = (byte) clamp(Math.round(0.299f * r + 0.587f * g + 0.114f * b));
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int i = vu + (y / 2) * chromaW * 2 + (x / 2) * 2;
                    nv21[i] = (byte) clamp(Math.round(0.5f * r - 0.4187f * g - 0.0813f * b + 128));
                    nv21[i + 1] = (byte) clamp(Math.round(-0.1687f * r - 0.3313f * g + 0.5f * b + 128));
                }
            }
        }
        return nv21;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }
}
