package testutil;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws test faces at run time, pixel by pixel (setPixels: the Canvas of Robolectric's default
 * graphics mode draws no filled ovals and ignores rotation): a face-like oval with eyes, brows,
 * nose and mouth on a plain ground. Variant 0 is a light face with dark features, variant 1 a dark
 * face with light features and other proportions, so the two never look alike. Both are upright
 * and symmetric.
 */
public final class FaceImages {
    private static final int GROUND = Color.rgb(90, 110, 130);

    private FaceImages() {
    }

    public static Bitmap face(int variant, int width, int height, float centerX, float centerY, float faceWidth) {
        return draw(variant, width, height, centerX, centerY, faceWidth, 0, false, 0);
    }

    /** Variant 0 with its pupils eyeDistance face widths apart (0.4 in face()). */
    public static Bitmap face(int width, int height, float centerX, float centerY, float faceWidth, double eyeDistance) {
        return draw(0, width, height, centerX, centerY, faceWidth, 0, false, eyeDistance / 2);
    }

    /** Turned clockwise on screen by degrees, as Canvas.rotate would. */
    public static Bitmap rotatedFace(int variant, int width, int height, float degrees) {
        return draw(variant, width, height, width / 2f, height / 2f, 0.4f * width, degrees, false, 0);
    }

    public static Bitmap maskedFace(int width, int height) {
        return draw(0, width, height, width / 2f, height / 2f, 0.4f * width, 0, true, 0);
    }

    public static Bitmap blank(int width, int height) {
        return draw(0, width, height, 0, 0, 0, 0, false, 0);
    }

    private static Bitmap draw(int variant, int w, int h, float cx, float cy, float fw, float degrees, boolean masked, double eyes) {
        int[] px = new int[w * h];
        double cos = Math.cos(Math.toRadians(degrees)), sin = Math.sin(Math.toRadians(degrees));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = x + 0.5 - cx, dy = y + 0.5 - cy;
                // face coordinates in face widths: origin at the face centre, v downwards
                px[y * w + x] = fw <= 0 ? GROUND : color(variant == 0, (dx * cos + dy * sin) / fw, (-dx * sin + dy * cos) / fw, masked, eyes);
            }
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(px, 0, w, 0, 0, w, h);
        return bmp;
    }

    private static boolean oval(double u, double v, double cu, double cv, double a, double b) {
        double p = (u - cu) / a, q = (v - cv) / b;
        return p * p + q * q <= 1;
    }

    private static boolean box(double u, double v, double u0, double v0, double u1, double v1) {
        return u >= u0 && u <= u1 && v >= v0 && v <= v1;
    }

    /** The colour at (u, v); the face is 1 wide and 1.3 high; pupils at u = +-eyes (0: the variant's). */
    private static int color(boolean light, double u, double v, boolean masked, double eyes) {
        if (!oval(u, v, 0, 0, 0.5, 0.65)) return GROUND;
        if (masked && v >= 0) return Color.rgb(170, 200, 230);
        int dark = light ? Color.rgb(50, 35, 30) : Color.rgb(245, 240, 230);
        double mouthV = light ? 0.325 : 0.351, mouthA = light ? 0.18 : 0.25, mouthB = light ? 0.035 : 0.05;
        if (Math.abs(v - mouthV) <= mouthB && (Math.abs(u) <= mouthA - mouthB
                || oval(Math.abs(u), v, mouthA - mouthB, mouthV, mouthB, mouthB))) {
            return light ? Color.rgb(150, 40, 50) : Color.rgb(230, 150, 150);
        }
        double eyeV = light ? -0.156 : -0.078, noseBottom = 0.156;
        if (box(u, v, -0.025, eyeV + 0.052, 0.025, noseBottom) || box(u, v, -0.09, noseBottom - 0.04, 0.09, noseBottom)) {
            return dark;
        }
        double eyeU = Math.abs(u) - (eyes > 0 ? eyes : light ? 0.2 : 0.24), eyeA = light ? 0.08 : 0.1, eyeB = light ? 0.035 : 0.06;
        if (oval(eyeU, v, 0, eyeV, 0.035, 0.035)) return light ? dark : Color.rgb(20, 15, 10);
        if (oval(eyeU, v, 0, eyeV, eyeA, eyeB)) return light ? Color.rgb(245, 245, 240) : Color.rgb(200, 200, 190);
        double browV = eyeV - (light ? 0.09 : 0.13);
        if (box(eyeU, v, -eyeA, browV - 0.02, eyeA, browV + (light ? 0.02 : 0.035))) return dark;
        return light ? Color.rgb(225, 190, 160) : Color.rgb(60, 40, 30);
    }

    /** BT.601 full-range luma, then the V and U planes interleaved at half resolution. */
    public static byte[] nv21(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int c = argb[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            out[i] = (byte) clamp(Math.round(0.299f * r + 0.587f * g + 0.114f * b));
        }
        int uv = w * h;
        for (int y = 0; y + 1 < h; y += 2) {
            for (int x = 0; x + 1 < w; x += 2) {
                int c = argb[y * w + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                out[uv++] = (byte) clamp(Math.round(0.5f * r - 0.419f * g - 0.081f * b + 128));
                out[uv++] = (byte) clamp(Math.round(-0.169f * r - 0.331f * g + 0.5f * b + 128));
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** Writes JPEG when the name ends in .jpg/.jpeg, PNG otherwise (".png" added if no extension). */
    public static String save(Bitmap bmp, File dir, String name) {
        dir.mkdirs();
        String lower = name.toLowerCase();
        boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        File f = new File(dir, jpeg || lower.contains(".") ? name : name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + f, e);
        }
        return f.getAbsolutePath();
    }
}
