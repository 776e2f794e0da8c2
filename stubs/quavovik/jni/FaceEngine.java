/*
 * Stand-in for the native library readface (a device-bound face engine no served package
 * replaces): the image analysis behind ShadowRSFaceJni. It computes everything from its input:
 * grey levels, a foreground box, moments, cell averages, contrast and gradients.
 */
package quavovik.jni;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import quavovik.api.enity.YMFace;

final class FaceEngine {
    static final int THRESHOLD = 32;      // foreground: |luma - border mean| above this
    static final int THRESHOLD_DARK = 16; // the low-light detector's lower threshold

    /**
     * Landmark points as (x, y) fractions of the face box, stored x,y pairs: 0 left cheek, 1 chin,
     * 2 right cheek, 3/4 brows, 5 nose tip, 6 mouth left, 7 left pupil ([14],[15]), 8 mouth right,
     * 9 mouth centre, 10 right pupil ([20],[21]). RSFaceAvailability reads [15],[14] and [21],[20]
     * as x,y; swapping both points' coordinates leaves their distance the same.
     */
    private static final float[][] LM = {{.05f, .45f}, {.5f, .98f}, {.95f, .45f}, {.3f, .28f}, {.7f, .28f},
            {.5f, .55f}, {.38f, .75f}, {.3f, .38f}, {.62f, .75f}, {.5f, .75f}, {.7f, .38f}};

    private FaceEngine() {
    }

    /** An 8-bit grey image in the upright frame, with the mean of its outermost pixels. */
    static final class Gray {
        final int w, h;
        final int[] p;
        final double ground;

        Gray(int w, int h, int[] p) {
            this.w = w;
            this.h = h;
            this.p = p;
            double sum = 0;
            for (int x = 0; x < w; x++) sum += p[x] + p[(h - 1) * w + x];
            for (int y = 0; y < h; y++) sum += p[y * w] + p[y * w + w - 1];
            ground = sum / (2 * (w + h));
        }

        boolean fg(int x, int y, int thr) {
            return Math.abs(p[y * w + x] - ground) > thr;
        }
    }

    /** 0, 90, 180 or 270; anything else counts as 0. */
    static int angle(int rot) {
        int r = ((rot % 360) + 360) % 360;
        return r % 90 == 0 ? r : 0;
    }

    /** Index in a w x h source of pixel (x, y) of the frame turned clockwise by r. */
    static int src(int x, int y, int w, int h, int r) {
        switch (r) {
            case 90: return (h - 1 - x) * w + y;
            case 180: return (h - 1 - y) * w + (w - 1 - x);
            case 270: return x * w + (w - 1 - y);
            default: return y * w + x;
        }
    }

    static int[] turn(int[] p, int w, int h, int rot) {
        int r = angle(rot);
        if (r == 0) return p;
        int nw = r == 180 ? w : h, nh = r == 180 ? h : w;
        int[] out = new int[p.length];
        for (int y = 0; y < nh; y++) {
            for (int x = 0; x < nw; x++) out[y * nw + x] = p[src(x, y, w, h, r)];
        }
        return out;
    }

    private static Gray make(int[] p, int w, int h, int rot) {
        int r = angle(rot);
        boolean swap = r == 90 || r == 270;
        return new Gray(swap ? h : w, swap ? w : h, turn(p, w, h, r));
    }

    /** Luma of an NV21/YUV/grey frame: its first w*h bytes. */
    static Gray gray(byte[] d, int w, int h, int rot) {
        if (d == null || w <= 0 || h <= 0 || d.length < w * h) return null;
        int[] p = new int[w * h];
        for (int i = 0; i < p.length; i++) p[i] = d[i] & 0xff;
        return make(p, w, h, rot);
    }

    static Gray gray(Bitmap b, int rot) {
        if (b == null) return null;
        int w = b.getWidth(), h = b.getHeight();
        int[] p = new int[w * h];
        b.getPixels(p, 0, w, 0, 0, w, h);
        for (int i = 0; i < p.length; i++) p[i] = luma(p[i]);
        return make(p, w, h, rot);
    }

    /**
     * Rows of a ByteBuffer, the row stride taken from the buffer: a whole 4:2:0 frame (capacity
     * 1.5 x stride x h) or a luma plane (capacity / h, rounded up, the last row may be short).
     */
    static Gray gray(ByteBuffer b, int w, int h, int rot) {
        if (b == null || w <= 0 || h <= 0) return null;
        int cap = b.capacity();
        int stride = Math.max(w, cap >= w * h * 3 / 2 && 2 * cap % (3 * h) == 0 ? 2 * cap / (3 * h) : (cap + h - 1) / h);
        if (cap < stride * (h - 1) + w) return null;
        int[] p = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) p[y * w + x] = b.get(y * stride + x) & 0xff;
        }
        return make(p, w, h, rot);
    }

    static int luma(int c) {
        return Math.round(0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff));
    }

    /** {x0, y0, x1, y1} (x1, y1 exclusive) of a rect clipped to the image, null when empty. */
    static int[] clip(Gray g, float x, float y, float w, float h) {
        int x0 = Math.max(0, Math.round(x)), y0 = Math.max(0, Math.round(y));
        int x1 = Math.min(g.w, Math.round(x + w)), y1 = Math.min(g.h, Math.round(y + h));
        return x1 - x0 < 2 || y1 - y0 < 2 ? null : new int[]{x0, y0, x1, y1};
    }

    static int[] clip(Gray g, float[] r) {
        return r == null || r.length < 4 ? null : clip(g, r[0], r[1], r[2], r[3]);
    }

    /**
     * The bounding box {x, y, w, h} of the foreground (rows and columns holding at least 1% of
     * foreground pixels); a face when both sides reach a tenth of the image's smaller side.
     */
    static float[] detect(Gray g, int thr) {
        if (g == null) return null;
        int[] rows = new int[g.h], cols = new int[g.w];
        for (int y = 0; y < g.h; y++) {
            for (int x = 0; x < g.w; x++) {
                if (g.fg(x, y, thr)) {
                    rows[y]++;
                    cols[x]++;
                }
            }
        }
        int[] ys = span(rows, Math.max(2, g.w / 100)), xs = span(cols, Math.max(2, g.h / 100));
        if (xs == null || ys == null) return null;
        int min = Math.max(20, Math.min(g.w, g.h) / 10);
        if (xs[1] - xs[0] < min || ys[1] - ys[0] < min) return null;
        return new float[]{xs[0], ys[0], xs[1] - xs[0], ys[1] - ys[0]};
    }

    private static int[] span(int[] counts, int min) {
        int a = -1, b = -1;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] >= min) {
                if (a < 0) a = i;
                b = i + 1;
            }
        }
        return a < 0 ? null : new int[]{a, b};
    }

    /** A YMFace for a rect: rect, landmarks (pupils from the picture) and the head pose. */
    static YMFace face(Gray g, float[] r, int thr) {
        YMFace f = new YMFace();
        f.setRect(new float[]{r[0], r[1], r[2], r[3]});
        f.setLandmarks(landmarks(g, r));
        f.setHeadPose(headPose(g, r, thr));
        f.setTrackConfidence(1f);
        return f;
    }

    static float[] landmarks(float[] r) {
        float[] l = new float[LM.length * 2];
        for (int i = 0; i < LM.length; i++) {
            l[2 * i] = r[0] + LM[i][0] * r[2];
            l[2 * i + 1] = r[1] + LM[i][1] * r[3];
        }
        return l;
    }

    /**
     * landmarks(r) with each pupil at the darkest spot of its half of the box, in the band from 25%
     * to 55% of its height (below hair); a half with no such spot keeps the proportional place.
     */
    static float[] landmarks(Gray g, float[] r) {
        float[] l = landmarks(r);
        for (int side = 0; side < 2; side++) {
            float[] p = darkestSpot(g, r[0] + side * r[2] / 2, r[1] + .25f * r[3], r[2] / 2, .3f * r[3],
                    Math.max(3, Math.round(.07f * r[2])));
            if (p != null) System.arraycopy(p, 0, l, side == 0 ? 14 : 20, 2);
        }
        return l;
    }

    /**
     * The centre of the darkest k x k window in a region (windows next to it within one grey level
     * averaged, so a plateau gives its middle), or null when it is not darker than the region's mean
     * by more than THRESHOLD_DARK (a flat region).
     */
    private static float[] darkestSpot(Gray g, float x, float y, float w, float h, int k) {
        int[] b = clip(g, x, y, w, h);
        if (b == null || b[2] - b[0] <= k || b[3] - b[1] <= k) return null;
        int bw = b[2] - b[0], bh = b[3] - b[1], s = bw + 1, n = bw - k + 1, best = 0;
        long[] in = new long[s * (bh + 1)], win = new long[n * (bh - k + 1)]; // integral image, window sums
        for (int j = 0; j < bh; j++) {
            for (int i = 0; i < bw; i++) {
                in[(j + 1) * s + i + 1] = g.p[(b[1] + j) * g.w + b[0] + i] + in[j * s + i + 1] + in[(j + 1) * s + i] - in[j * s + i];
            }
        }
        for (int j = 0; j * n < win.length; j++) {
            for (int i = 0; i < n; i++) {
                win[j * n + i] = in[(j + k) * s + i + k] - in[j * s + i + k] - in[(j + k) * s + i] + in[j * s + i];
                if (win[j * n + i] < win[best]) best = j * n + i;
            }
        }
        if (in[in.length - 1] / (double) (bw * bh) - win[best] / (double) (k * k) <= THRESHOLD_DARK) return null;
        double sx = 0, sy = 0, c = 0;
        for (int j = Math.max(0, best / n - k); j * n < win.length && j <= best / n + k; j++) {
            for (int i = Math.max(0, best % n - k); i < n && i <= best % n + k; i++) {
                if (win[j * n + i] > win[best] + k * k) continue;
                sx += i;
                sy += j;
                c++;
            }
        }
        return new float[]{(float) (b[0] + sx / c + k / 2.0), (float) (b[1] + sy / c + k / 2.0)};
    }

    /** {x0, y0, x1, y1} of the points in a landmark array, null when there are none. */
    static float[] bounds(float[] l) {
        if (l == null || l.length < 4) return null;
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i + 1 < l.length; i += 2) {
            b[0] = Math.min(b[0], l[i]);
            b[1] = Math.min(b[1], l[i + 1]);
            b[2] = Math.max(b[2], l[i]);
            b[3] = Math.max(b[3], l[i + 1]);
        }
        return b;
    }

    /** The face box the landmarks were placed in (inverse of landmarks(), the pupils left out). */
    static float[] boxOf(float[] l) {
        float[] c = l == null || l.length < 22 ? null : l.clone();
        if (c != null) {
            System.arraycopy(c, 0, c, 14, 2);
            System.arraycopy(c, 0, c, 20, 2);
        }
        float[] b = bounds(c);
        if (b == null) return null;
        float w = (b[2] - b[0]) / 0.9f, h = (b[3] - b[1]) / 0.7f;
        return new float[]{b[0] - 0.05f * w, b[1] - 0.28f * h, w, h};
    }

    /**
     * {roll, pitch, yaw} in degrees from the foreground's moments in the rect: roll is the major
     * axis' tilt from vertical, pitch and yaw the centroid's offset from the box centre.
     */
    static float[] headPose(Gray g, float[] r, int thr) {
        int[] b = clip(g, r);
        if (b == null) return new float[3];
        double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
        for (int y = b[1]; y < b[3]; y++) {
            for (int x = b[0]; x < b[2]; x++) {
                if (g.fg(x, y, thr)) {
                    n++;
                    sx += x;
                    sy += y;
                    sxx += (double) x * x;
                    syy += (double) y * y;
                    sxy += (double) x * y;
                }
            }
        }
        if (n < 10) return new float[3];
        double cx = sx / n, cy = sy / n;
        double mu20 = sxx / n - cx * cx, mu02 = syy / n - cy * cy, mu11 = sxy / n - cx * cy;
        double roll = 0;
        if (Math.hypot(mu20 - mu02, 2 * mu11) > 0.05 * (mu20 + mu02)) {
            roll = Math.toDegrees(0.5 * Math.atan2(2 * mu11, mu20 - mu02)) - 90;
            while (roll <= -90) roll += 180;
            while (roll > 90) roll -= 180;
        }
        double hw = (b[2] - b[0]) / 2.0, hh = (b[3] - b[1]) / 2.0;
        float pitch = (float) (90 * (cy - (b[1] + hh - 0.5)) / hh);
        float yaw = (float) (90 * (cx - (b[0] + hw - 0.5)) / hw);
        return new float[]{(float) roll, pitch, yaw};
    }

    /** 512 floats: the rect (or its upper half) averaged over 16 x 32 cells, mean removed, L2-normalised. */
    static float[] feature(Gray g, float[] r, boolean upperHalf) {
        int[] b = r == null || r.length < 4 ? null : clip(g, r[0], r[1], r[2], upperHalf ? r[3] / 2 : r[3]);
        if (b == null) return null;
        float[] f = new float[512];
        int bw = b[2] - b[0], bh = b[3] - b[1];
        double mean = 0;
        for (int cy = 0; cy < 32; cy++) {
            int y0 = b[1] + cy * bh / 32, y1 = Math.max(y0 + 1, b[1] + (cy + 1) * bh / 32);
            for (int cx = 0; cx < 16; cx++) {
                int x0 = b[0] + cx * bw / 16, x1 = Math.max(x0 + 1, b[0] + (cx + 1) * bw / 16);
                double s = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) s += g.p[y * g.w + x];
                }
                f[cy * 16 + cx] = (float) (s / ((y1 - y0) * (x1 - x0)));
                mean += f[cy * 16 + cx] / 512.0;
            }
        }
        double norm = 0;
        for (int i = 0; i < 512; i++) {
            f[i] -= (float) mean;
            norm += f[i] * f[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; norm > 0 && i < 512; i++) f[i] /= (float) norm;
        return f;
    }

    /** Cosine similarity x 100, floored at 0. */
    static float compare(float[] a, float[] b) {
        if (a == null || b == null) return -1;
        double d = 0, na = 0, nb = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            d += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0 : (float) Math.max(0, 100 * d / Math.sqrt(na * nb));
    }

    /** Liveness score 0..1 from the contrast in the rect: (99th - 1st luma percentile) / 200. */
    static float contrast(Gray g, float[] r) {
        int[] b = clip(g, r);
        if (b == null) return -1;
        int[] hist = new int[256];
        int n = 0;
        for (int y = b[1]; y < b[3]; y++) {
            for (int x = b[0]; x < b[2]; x++, n++) hist[g.p[y * g.w + x]]++;
        }
        int lo = -1, hi = 0, acc = 0;
        for (int v = 0; v < 256; v++) {
            acc += hist[v];
            if (lo < 0 && acc > n / 100) lo = v;
            if (acc <= n - n / 100) hi = v;
        }
        return Math.min(1f, Math.max(0, hi - lo) / 200f);
    }

    /** Mean and standard deviation of the luma in a clipped box. */
    static double[] stats(Gray g, int[] b) {
        double s = 0, ss = 0;
        int n = 0;
        for (int y = b[1]; y < b[3]; y++) {
            for (int x = b[0]; x < b[2]; x++, n++) {
                int v = g.p[y * g.w + x];
                s += v;
                ss += (double) v * v;
            }
        }
        double m = n == 0 ? 0 : s / n;
        return new double[]{m, n == 0 ? 0 : Math.sqrt(Math.max(0, ss / n - m * m))};
    }

    private static double[] band(Gray g, float[] r, float fx0, float fx1, float fy0, float fy1) {
        int[] b = clip(g, r[0] + fx0 * r[2], r[1] + fy0 * r[3], (fx1 - fx0) * r[2], (fy1 - fy0) * r[3]);
        return b == null ? new double[2] : stats(g, b);
    }

    /** lower-half spread / upper-half spread in the face's middle columns (0 when both are flat). */
    static double lowerToUpper(Gray g, float[] r) {
        double up = band(g, r, .25f, .75f, .15f, .45f)[1], low = band(g, r, .25f, .75f, .6f, .9f)[1];
        return up < 4 ? 1 : low / up;
    }

    /** 1 when the lower half is much flatter than the upper half (a mask), else 0. */
    static int occlusion(Gray g, float[] r) {
        return lowerToUpper(g, r) < 0.35 ? 1 : 0;
    }

    /**
     * 0..10 from sharpness in the landmarks' box: mean edge strength sum(g^2)/sum(g) of the
     * gradient g = |dx| + |dy|; steps spread over several pixels (blur) score lower. It falls with
     * how little of the box has structure (g above 8) where that is under 1% of its pixels.
     */
    static int quality(Gray g, float[] landmarks) {
        float[] l = bounds(landmarks);
        if (g == null || l == null) return -1;
        int[] b = clip(g, l[0], l[1], l[2] - l[0], l[3] - l[1]);
        if (b == null) return 0;
        double s = 0, ss = 0, busy = 0;
        for (int y = b[1]; y < b[3] - 1; y++) {
            for (int x = b[0]; x < b[2] - 1; x++) {
                int i = y * g.w + x;
                int d = Math.abs(g.p[i + 1] - g.p[i]) + Math.abs(g.p[i + g.w] - g.p[i]);
                s += d;
                ss += (double) d * d;
                busy += d > 8 ? 1 : 0;
            }
        }
        double covered = Math.min(1, busy / (0.01 * (b[2] - b[0] - 1) * (b[3] - b[1] - 1)));
        return s == 0 ? 0 : (int) Math.min(10, Math.round(ss / s / 12 * covered));
    }

    /**
     * The 14 attribute floats, all from the face rect's statistics: 0 mean luma/255, 1 luma
     * spread/255, 2 upper half mean/255, 3 lower half mean/255, 4 left half mean/255, 5 right half
     * mean/255, 6 contrast (0..1), 7 quality/10, 8 eye band mean/255, 9 mouth band mean/255, 10 eye
     * band spread/255, 11 height/width, 12 roll/90, 13 lower/upper spread ratio (low = covered mouth).
     */
    static boolean attributes(Gray g, float[] r, float[] out, int thr) {
        int[] b = clip(g, r);
        if (b == null || out == null || out.length < 14) return false;
        double[] all = stats(g, b), eyes = band(g, r, .1f, .9f, .3f, .45f);
        double[][] parts = {band(g, r, 0, 1, 0, .5f), band(g, r, 0, 1, .5f, 1), band(g, r, 0, .5f, 0, 1),
                band(g, r, .5f, 1, 0, 1)};
        out[0] = (float) (all[0] / 255);
        out[1] = (float) (all[1] / 255);
        for (int i = 0; i < 4; i++) out[2 + i] = (float) (parts[i][0] / 255);
        out[6] = contrast(g, r);
        out[7] = quality(g, landmarks(r)) / 10f;
        out[8] = (float) (eyes[0] / 255);
        out[9] = (float) (band(g, r, .2f, .8f, .65f, .85f)[0] / 255);
        out[10] = (float) (eyes[1] / 255);
        out[11] = (b[3] - b[1]) / (float) (b[2] - b[0]);
        out[12] = headPose(g, r, thr)[0] / 90f;
        out[13] = (float) lowerToUpper(g, r);
        return true;
    }

    /**
     * 1 when a uniform foreground band (rows nearly all foreground across the face's middle 70%,
     * spread under 10) at least 6% of the face high lies above the face, from 30% of its height
     * above the box down to 10% into it; else 0.
     */
    static int helmet(Gray g, float[] r, int thr) {
        if (g == null || r == null || r.length < 4) return -1;
        int x0 = Math.max(0, Math.round(r[0] + .15f * r[2])), x1 = Math.min(g.w, Math.round(r[0] + .85f * r[2]));
        int y0 = Math.max(0, Math.round(r[1] - .3f * r[3])), y1 = Math.min(g.h, Math.round(r[1] + .1f * r[3]));
        int run = 0, best = 0;
        for (int y = y0; y < y1 && x1 - x0 > 2; y++) {
            int fg = 0;
            for (int x = x0; x < x1; x++) if (g.fg(x, y, thr)) fg++;
            boolean uniform = fg >= 0.9 * (x1 - x0) && stats(g, new int[]{x0, y, x1, y + 1})[1] < 10;
            run = uniform ? run + 1 : 0;
            best = Math.max(best, run);
        }
        return best >= Math.max(3, .06f * r[3]) ? 1 : 0;
    }

    /** 3D liveness score 0..1: spread of the non-zero 16-bit little-endian depths in the rect / 15. */
    static float depthSpread(ByteBuffer buf, int w, int h, float[] r) {
        if (r == null || r.length < 4 || w <= 0 || h <= 0 || buf.capacity() < 2 * w * h) return -1;
        int x0 = Math.max(0, (int) r[0]), y0 = Math.max(0, (int) r[1]);
        int x1 = Math.min(w, (int) (r[0] + r[2])), y1 = Math.min(h, (int) (r[1] + r[3]));
        double s = 0, ss = 0;
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int i = 2 * (y * w + x);
                int v = (buf.get(i) & 0xff) | (buf.get(i + 1) & 0xff) << 8;
                if (v == 0) continue;
                s += v;
                ss += (double) v * v;
                n++;
            }
        }
        if (n < 2) return 0;
        double m = s / n;
        return (float) Math.min(1, Math.sqrt(Math.max(0, ss / n - m * m)) / 15);
    }

    // ---- images: layouts 0 NV21, 1 grey, 2 YV12 -> ARGB, turned upright, written as JPEG ----

    static Bitmap image(byte[] d, int w, int h, int layout, int rot) {
        if (d == null || w <= 0 || h <= 0 || d.length < w * h) return null;
        int[] c = new int[w * h];
        int cw = w / 2, ch = h / 2;
        boolean color = layout != 1 && d.length >= w * h + 2 * cw * ch;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int yy = d[y * w + x] & 0xff, u = 128, v = 128;
                if (color) {
                    int k = Math.min(y / 2, ch - 1) * cw + Math.min(x / 2, cw - 1);
                    if (layout == 2) {
                        v = d[w * h + k] & 0xff;
                        u = d[w * h + cw * ch + k] & 0xff;
                    } else {
                        v = d[w * h + 2 * k] & 0xff;
                        u = d[w * h + 2 * k + 1] & 0xff;
                    }
                }
                c[y * w + x] = 0xff000000 | px(yy + 1.402 * (v - 128)) << 16
                        | px(yy - 0.344 * (u - 128) - 0.714 * (v - 128)) << 8 | px(yy + 1.772 * (u - 128));
            }
        }
        int r = angle(rot);
        boolean swap = r == 90 || r == 270;
        return Bitmap.createBitmap(turn(c, w, h, r), swap ? h : w, swap ? w : h, Bitmap.Config.ARGB_8888);
    }

    private static int px(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    static Bitmap crop(Bitmap b, float[] r) {
        if (b == null || r == null || r.length < 4) return null;
        int x0 = Math.max(0, Math.round(r[0])), y0 = Math.max(0, Math.round(r[1]));
        int x1 = Math.min(b.getWidth(), Math.round(r[0] + r[2])), y1 = Math.min(b.getHeight(), Math.round(r[1] + r[3]));
        return x1 <= x0 || y1 <= y0 ? null : Bitmap.createBitmap(b, x0, y0, x1 - x0, y1 - y0);
    }

    static long writeJpeg(Bitmap b, String path) {
        if (b == null || path == null) return -1;
        try (FileOutputStream out = new FileOutputStream(path)) {
            return b.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** An NV21 frame turned clockwise by 90/180/270 (Y plane and VU pairs). */
    static long turnNv21(byte[] in, int w, int h, int rot, byte[] out) {
        int n = w * h, cw = w / 2, ch = h / 2, r = ((rot % 360) + 360) % 360;
        if (r % 90 != 0 || in.length < n + 2 * cw * ch || out.length < n + 2 * cw * ch) return -1;
        boolean swap = r == 90 || r == 270;
        int nw = swap ? h : w, nh = swap ? w : h, ncw = swap ? ch : cw, nch = swap ? cw : ch;
        for (int y = 0; y < nh; y++) {
            for (int x = 0; x < nw; x++) out[y * nw + x] = in[src(x, y, w, h, r)];
        }
        for (int y = 0; y < nch; y++) {
            for (int x = 0; x < ncw; x++) {
                int k = src(x, y, cw, ch, r);
                out[n + 2 * (y * ncw + x)] = in[n + 2 * k];
                out[n + 2 * (y * ncw + x) + 1] = in[n + 2 * k + 1];
            }
        }
        return 0;
    }

    // ---- IEEE 754 half precision ----

    static char toHalf(float f) {
        int b = Float.floatToRawIntBits(f);
        int sign = (b >>> 16) & 0x8000, exp = (b >>> 23) & 0xff, mant = b & 0x7fffff;
        if (exp == 0xff) return (char) (sign | 0x7c00 | (mant != 0 ? 0x200 | mant >>> 13 : 0));
        int e = exp - 112;
        if (e >= 0x1f) return (char) (sign | 0x7c00);
        int shift = 13, h;
        if (e <= 0) {
            if (e < -10) return (char) sign;
            mant |= 0x800000;
            shift = 14 - e;
            h = mant >> shift;
        } else {
            h = e << 10 | mant >> 13;
        }
        int rem = mant & ((1 << shift) - 1), half = 1 << (shift - 1);
        if (rem > half || (rem == half && (h & 1) != 0)) h++; // to nearest even; a carry may reach infinity
        return (char) (sign | h);
    }

    static float toFloat(int h) {
        int sign = (h & 0x8000) << 16, e = (h >>> 10) & 0x1f, m = h & 0x3ff;
        if (e == 0x1f) return Float.intBitsToFloat(sign | 0x7f800000 | m << 13);
        if (e == 0) {
            float v = m * 0x1p-24f;
            return sign != 0 ? -v : v;
        }
        return Float.intBitsToFloat(sign | (e + 112) << 23 | m << 13);
    }
}
