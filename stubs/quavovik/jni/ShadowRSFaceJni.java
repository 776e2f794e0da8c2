/*
 * Stand-in for the native library readface (a device-bound face engine no served package
 * replaces): a Robolectric shadow of RSFaceJni's natives that the SDK's classes call (RS356x's
 * NPU natives stay unshadowed). It computes everything from its input, with FaceEngine (image
 * analysis) and FaceAlbum (the album).
 *
 * Arguments follow the callers in quavovik.api. Every image is turned upright by its rotation before it is analysed.
 * Handles: each init returns a new positive handle of its kind (the licence handle it gets is not
 * looked at; the licence check lives in the app); unInit returns 0; a run with a handle this
 * stand-in did not issue, or already released, fails (-1).
 */
package quavovik.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import quavovik.api.enity.YMBody;
import quavovik.api.enity.YMFace;
import quavovik.api.enity.YMPerson;
import quavovik.jni.FaceEngine.Gray;

import static quavovik.jni.FaceEngine.THRESHOLD;
import static quavovik.jni.FaceEngine.gray;

@SuppressWarnings({"unchecked", "rawtypes"})
@Implements(value = RSFaceJni.class, isInAndroidSdk = false)
public class ShadowRSFaceJni {
    private static final String ALIGN = "align", DETECT = "detect", DEEP = "deep", DEEP_OCC = "deepOcc",
            TRACK = "track", TRACK_NPU = "trackNpu", ALBUM = "album", OCC = "occ", OCC940 = "occ940",
            LIVE = "live", LIVE_IR = "liveIR", LIVE940 = "live940", LIVE3D = "live3D";

    /** The state, in a class of its own: this shadow may have no static initializer of its own. */
    private static final class S {
        static final AtomicLong NEXT_HANDLE = new AtomicLong(1001);
        static final AtomicInteger NEXT_TRACK = new AtomicInteger();
        static final Map<Long, String> HANDLES = new ConcurrentHashMap<>();
        static final Map<Long, FaceAlbum> ALBUMS = new ConcurrentHashMap<>();
        static final Map<Long, Track> TRACKS = new ConcurrentHashMap<>();
        static volatile float rgbConfidence = 0.5f, irConfidence = 0.5f, depthConfidence = 0.5f;
    }

    /** A detector's or tracker's last box and its track id; the cycles are kept and reported only. */
    private static final class Track {
        float[] last;
        int id;
        int[] cycle = {10, 1};
    }

    // Robolectric runs this empty method in place of RSFaceJni's own static initializer, so none
    // of that initializer's work happens when the class is first used under test.
    @Implementation protected static void __staticInitializer__() {
        // no System.loadLibrary("readface")
    }

    // ---- handles ----

    private static long issue(String kind) {
        long h = S.NEXT_HANDLE.getAndIncrement();
        S.HANDLES.put(h, kind);
        return h;
    }

    private static long release(long h, String kind) {
        if (!kind.equals(S.HANDLES.get(h))) return -1;
        S.HANDLES.remove(h);
        S.TRACKS.remove(h);
        S.ALBUMS.remove(h);
        return 0;
    }

    private static boolean is(long h, String... kinds) {
        return Arrays.asList(kinds).contains(S.HANDLES.get(h));
    }

    private static boolean ok(long h, String kind, long align) {
        return is(h, kind) && is(align, ALIGN);
    }

    @Implementation protected static long rsInitFaceQuality(long lic) { return issue("quality"); }
    @Implementation protected static long rsUnInitFaceQuality(long h) { return release(h, "quality"); }
    @Implementation protected static long rsInitHelmetDetect(long lic) { return issue("helmet"); }
    @Implementation protected static long rsUnInitHelmetDetect(long h) { return release(h, "helmet"); }
    @Implementation protected static long rsInitDeepFace(long lic) { return issue(DEEP); }
    @Implementation protected static long rsUnInitDeepFace(long h) { return release(h, DEEP); }
    @Implementation protected static long rsInitDeepFaceOcclusion(long lic) { return issue(DEEP_OCC); }
    @Implementation protected static long rsUnInitDeepFaceOcclusion(long h) { return release(h, DEEP_OCC); }
    @Implementation protected static long rsInitFaceTrack(long lic, float dis) { return issue(TRACK); }
    @Implementation protected static long rsUnInitFaceTrack(long h) { return release(h, TRACK); }
    @Implementation protected static long rsInitFaceTrackNpu(long lic, int netId, int max, int fast) { return issue(TRACK_NPU); }
    @Implementation protected static long rsUnInitFaceTrackNpu(long h) { return release(h, TRACK_NPU); }
    @Implementation protected static long rsInitOcclusionDetect(long lic) { return issue(OCC); }
    @Implementation protected static long rsUnInitOcclusionDetect(long h) { return release(h, OCC); }
    @Implementation protected static long rsInitOcclusionDetect940(long lic) { return issue(OCC940); }
    @Implementation protected static long rsUnInitOcclusionDetect940(long h) { return release(h, OCC940); }
    @Implementation protected static long rsInitLivenessDetect(long lic) { return issue(LIVE); }
    @Implementation protected static long rsUnInitLivenessDetect(long h) { return release(h, LIVE); }
    @Implementation protected static long rsInitLivenessDetectInfrared(long lic) { return issue(LIVE_IR); }
    @Implementation protected static long rsUnInitLivenessDetectInfrared(long h) { return release(h, LIVE_IR); }
    @Implementation protected static long rsInitLivenessDetectInfrared940(long lic) { return issue(LIVE940); }
    @Implementation protected static long rsUnInitLivenessDetectInfrared940(long h) { return release(h, LIVE940); }
    @Implementation protected static long rsInitLivenessDetect3D(long lic) { return issue(LIVE3D); }
    @Implementation protected static long rsUnInitLivenessDetect3D(long h) { return release(h, LIVE3D); }
    @Implementation protected static long rsInitBodyDetect(long lic) { return issue("body"); }
    @Implementation protected static long rsUnInitBodyDetect(long h) { return release(h, "body"); }
    @Implementation protected static long rsInitFaceAttr(long lic) { return issue("attr"); }
    @Implementation protected static long rsUnInitFaceAttr(long h) { return release(h, "attr"); }
    @Implementation protected static long rsInitFaceAlign_m(long lic) { return issue(ALIGN); }
    @Implementation protected static long rsUnInitFaceAlign_m(long h) { return release(h, ALIGN); }
    @Implementation protected static long rsInitFaceDetect(long lic, float ratio) { return issue(DETECT); }
    @Implementation protected static long rsUnInitFaceDetect(long h) { return release(h, DETECT); }
    @Implementation protected static long rsInitFaceDetect356x(long lic, float ratio) { return issue("detect356x"); }
    @Implementation protected static long rsUnInitFaceDetect356x(long h) { return release(h, "detect356x"); }
    @Implementation protected static long rsInitFaceDetectDark(long lic) { return issue("detectDark"); }
    @Implementation protected static long rsUnInitFaceDetectDark(long h) { return release(h, "detectDark"); }

    // ---- detection, tracking, align ----

    /** One face (the foreground box) or none; the track id stays while the box overlaps the last. */
    private static long detect(long h, boolean handlesOk, Gray g, int thr, List out) {
        if (!handlesOk || g == null || out == null) return -1;
        float[] r = FaceEngine.detect(g, thr);
        Track t = S.TRACKS.computeIfAbsent(h, k -> new Track());
        float[] last = t.last;
        t.last = r;
        if (r == null) return 0;
        boolean overlaps = last != null && r[0] < last[0] + last[2] && last[0] < r[0] + r[2]
                && r[1] < last[1] + last[3] && last[1] < r[1] + r[3];
        if (!overlaps) t.id = S.NEXT_TRACK.incrementAndGet();
        YMFace f = FaceEngine.face(g, r, thr);
        f.setTrackId(t.id);
        out.add(f);
        return 0;
    }

    @Implementation protected static long rsRunFaceDetect(long h, long align, byte[] data, int w, int hh, int rot, List out) {
        return detect(h, ok(h, DETECT, align), gray(data, w, hh, rot), THRESHOLD, out);
    }

    @Implementation protected static long rsRunFaceDetectBitmap(long h, long align, Bitmap bmp, int rot, List out) {
        return detect(h, ok(h, DETECT, align), gray(bmp, rot), THRESHOLD, out);
    }

    @Implementation protected static long rsRunFaceDetect356x(long h, long align, byte[] data, int w, int hh, int rot, List out) {
        return detect(h, ok(h, "detect356x", align), gray(data, w, hh, rot), THRESHOLD, out);
    }

    @Implementation protected static long rsRunFaceDetectBitmap356x(long h, long align, Bitmap bmp, int rot, List out) {
        return detect(h, ok(h, "detect356x", align), gray(bmp, rot), THRESHOLD, out);
    }

    @Implementation protected static long rsRunFaceDetectDark(long h, long align, byte[] data, int w, int hh, int rot, List out) {
        return detect(h, ok(h, "detectDark", align), gray(data, w, hh, rot), FaceEngine.THRESHOLD_DARK, out);
    }

    @Implementation protected static long rsRunFaceTrack(long h, byte[] data, int w, int hh, int rot, List out) {
        return detect(h, is(h, TRACK, TRACK_NPU), gray(data, w, hh, rot), THRESHOLD, out);
    }

    @Implementation protected static long rsRunFaceTrackNpu(long h, byte[] data, int w, int hh, int rot, List out) {
        return detect(h, is(h, TRACK, TRACK_NPU), gray(data, w, hh, rot), THRESHOLD, out);
    }

    @Implementation protected static long rsRunFaceTrackByteBuffer(long h, ByteBuffer buf, int w, int hh, int rot, int pixelBytes, List out) {
        return detect(h, is(h, TRACK, TRACK_NPU), gray(buf, w, hh, rot), THRESHOLD, out);
    }

    /** cycles[0] detect cycle, cycles[1] track cycle (10 and 1 until set). */
    @Implementation protected static long rsGetDetectCycle(long h, int[] cycles) {
        if (!is(h, TRACK, TRACK_NPU) || cycles == null || cycles.length < 2) return -1;
        int[] c = S.TRACKS.computeIfAbsent(h, k -> new Track()).cycle;
        cycles[0] = c[0];
        cycles[1] = c[1];
        return 0;
    }

    @Implementation protected static long rsSetDetectCycle(long h, int detectCycle, int trackCycle) {
        if (!is(h, TRACK, TRACK_NPU)) return -1;
        S.TRACKS.computeIfAbsent(h, k -> new Track()).cycle = new int[]{detectCycle, trackCycle};
        return 0;
    }

    /** The face gets the rect, and landmarks and head pose found in it. */
    @Implementation protected static long rsRunFaceAlign_m(long h, byte[] data, int w, int hh, int rot, float[] rect, YMFace face) {
        Gray g = gray(data, w, hh, rot);
        if (!is(h, ALIGN) || g == null || rect == null || rect.length < 4 || face == null) return -1;
        YMFace f = FaceEngine.face(g, rect, THRESHOLD);
        face.setRect(f.getRect());
        face.setLandmarks(f.getLandmarks());
        face.setHeadPose(f.getHeadpose());
        return 0;
    }

    // ---- features and comparisons ----

    private static long feature(boolean handlesOk, Gray g, float[] rect, float[] out, boolean upperHalf) {
        if (!handlesOk || g == null || out == null || out.length < 512) return -1;
        float[] f = FaceEngine.feature(g, rect, upperHalf);
        if (f == null) return -1;
        System.arraycopy(f, 0, out, 0, 512);
        return 0;
    }

    @Implementation protected static long rsGetDeepFaceFeature(long h, long align, byte[] data, int w, int hh, int rot, float[] rect, float[] out) {
        return feature(ok(h, DEEP, align), gray(data, w, hh, rot), rect, out, false);
    }

    @Implementation protected static long rsGetDeepFaceFeatureBitmap(long h, long align, Bitmap bmp, int rot, float[] rect, float[] out) {
        return feature(ok(h, DEEP, align), gray(bmp, rot), rect, out, false);
    }

    @Implementation protected static long rsGetDeepFaceFeatureByteBuffer(long h, long align, ByteBuffer buf, int w, int hh, int rot, int flag, float[] rect, float[] out) {
        return feature(ok(h, DEEP, align), gray(buf, w, hh, rot), rect, out, false);
    }

    @Implementation protected static long rsGetDeepFaceFeatureIdCard(long h, long align, byte[] data, int w, int hh, int rot, float[] rect, float[] out) {
        return rsGetDeepFaceFeature(h, align, data, w, hh, rot, rect, out);
    }

    @Implementation protected static long rsGetDeepFaceFeatureIdCardBitmap(long h, long align, Bitmap bmp, int rot, float[] rect, float[] out) {
        return rsGetDeepFaceFeatureBitmap(h, align, bmp, rot, rect, out);
    }

    @Implementation protected static long rsGetDeepFaceFeatureOcclusion(long h, long align, byte[] data, int w, int hh, int rot, float[] rect, float[] out) {
        return feature(ok(h, DEEP_OCC, align), gray(data, w, hh, rot), rect, out, true);
    }

    @Implementation protected static long rsGetDeepFaceFeatureBitmapOcclusion(long h, long align, Bitmap bmp, int rot, float[] rect, float[] out) {
        return feature(ok(h, DEEP_OCC, align), gray(bmp, rot), rect, out, true);
    }

    /** RSDeepFace passes its plain recognition handle here. */
    @Implementation protected static long rsGetDeepFaceFeatureIdCardOcclusion(long h, long align, byte[] data, int w, int hh, int rot, float[] rect, float[] out) {
        return feature(is(h, DEEP, DEEP_OCC) && is(align, ALIGN), gray(data, w, hh, rot), rect, out, true);
    }

    @Implementation protected static long rsGetDeepFaceFeatureIdCardOcclusionBitmap(long h, long align, Bitmap bmp, int rot, float[] rect, float[] out) {
        return feature(is(h, DEEP, DEEP_OCC) && is(align, ALIGN), gray(bmp, rot), rect, out, true);
    }

    /**
     * Called (recognition, liveness, align, data, w, h, rotation, rect, feature[512], liveness[2],
     * isFeature, isLiveness); liveness[0] is the 0..1 RGB score, liveness[1] 1 when live else 0.
     */
    @Implementation protected static long rsGetDeepFaceFeatureWithLiveness(long h, long live, long align, byte[] data, int w,
            int hh, int rot, float[] rect, float[] feature, float[] liveness, boolean isFeature, boolean isLiveness) {
        Gray g = gray(data, w, hh, rot);
        if (!is(h, DEEP) || !is(live, LIVE) || !is(align, ALIGN) || g == null) return -1;
        if (isFeature && feature(true, g, rect, feature, false) != 0) return -1;
        if (isLiveness) {
            float s = FaceEngine.contrast(g, rect);
            if (s < 0 || liveness == null || liveness.length < 2) return -1;
            liveness[0] = s;
            liveness[1] = s >= S.rgbConfidence ? 1 : 0;
        }
        return 0;
    }

    @Implementation protected static float rsCompareFaceFeature(float[] a, float[] b) { return FaceEngine.compare(a, b); }
    @Implementation protected static float rsCompareFaceFeatureForTest(float[] a, float[] b) { return FaceEngine.compare(a, b); }
    @Implementation protected static float rsCompareFaceFeatureIdcard(float[] a, float[] b) { return FaceEngine.compare(a, b); }
    @Implementation protected static float rsCompareFaceFeatureIdcardOcclusion(float[] a, float[] b) { return FaceEngine.compare(a, b); }
    @Implementation protected static float rsCompareFaceOcclusionFeature(float[] a, float[] b) { return FaceEngine.compare(a, b); }

    // ---- album ----

    @Implementation protected static long rsInitFaceRecognition(long lic, String dbPath) {
        if (dbPath == null) return -1;
        long h = issue(ALBUM);
        S.ALBUMS.put(h, new FaceAlbum(dbPath));
        return h;
    }

    @Implementation protected static long rsUnInitFaceRecognition(long h) { return release(h, ALBUM); }

    private static FaceAlbum album(long h) {
        return is(h, ALBUM) ? S.ALBUMS.get(h) : null;
    }

    /** Returns the new person id, -1 on failure. */
    @Implementation protected static int rsRecognitionPersonCreate(long h, float[] feature, int algo) {
        return rsRecognitionPersonCreateWithName(h, feature, algo, "");
    }

    @Implementation protected static int rsRecognitionPersonCreateWithName(long h, float[] feature, int algo, String name) {
        FaceAlbum a = album(h);
        return a == null ? -1 : a.create(feature, algo, name);
    }

    @Implementation protected static int rsRecognitionPersonAddFace(long h, int personId, float[] feature, int algo) {
        FaceAlbum a = album(h);
        return a == null ? -1 : a.add(personId, feature, algo);
    }

    @Implementation protected static int rsRecognitionPersonDelete(long h, int personId) {
        FaceAlbum a = album(h);
        return a == null ? -1 : a.delete(personId);
    }

    @Implementation protected static long rsRecognitionResetAlbum(long h) {
        FaceAlbum a = album(h);
        if (a == null) return -1;
        a.reset();
        return 0;
    }

    /** Fills YMPerson(personId, confidence), best first. */
    @Implementation protected static long rsFindSimilarPerson(long h, float[] feature, int algo, List<YMPerson> out) {
        FaceAlbum a = album(h);
        if (a == null || feature == null || out == null) return -1;
        out.addAll(a.find(feature, algo));
        return 0;
    }

    @Implementation protected static long rsRecognitionSetConfidence(long h, float confidence) {
        FaceAlbum a = album(h);
        if (a == null) return -1;
        a.confidence = confidence;
        return 0;
    }

    @Implementation protected static int rsRecognitionGetAlbumSize(long h) {
        FaceAlbum a = album(h);
        return a == null ? -1 : a.persons.size();
    }

    @Implementation protected static long rsGetEnrolledPersonIds(long h, List<Integer> out) {
        FaceAlbum a = album(h);
        if (a == null || out == null) return -1;
        out.addAll(a.persons.keySet());
        return 0;
    }

    /** Every feature of the person (all algo classes, in the order added); none for an unknown id. */
    @Implementation protected static long rsGetFaceFeaturesByPersonId(long h, int personId, List<float[]> out) {
        FaceAlbum a = album(h);
        if (a == null || out == null) return -1;
        FaceAlbum.Person p = a.persons.get(personId);
        if (p != null) for (float[] f : p.features) out.add(f.clone());
        return 0;
    }

    @Implementation protected static int rsGetFaceCountByPersonId(long h, int personId) {
        FaceAlbum a = album(h);
        if (a == null) return -1;
        FaceAlbum.Person p = a.persons.get(personId);
        return p == null ? 0 : p.features.size();
    }

    /** "" for a person without a uuid, null for an unknown person. */
    @Implementation protected static String rsRecognitionPersonGetUuid(long h, int personId) {
        FaceAlbum a = album(h);
        FaceAlbum.Person p = a == null ? null : a.persons.get(personId);
        return p == null ? null : p.uuid;
    }

    @Implementation protected static long rsRecognitionPersonSetUuid(long h, int personId, String uuid) {
        FaceAlbum a = album(h);
        return a == null ? -1 : a.setUuid(personId, uuid);
    }

    // ---- liveness (1 live, 0 not, -1 failure), occlusion, quality, attributes, helmet, body ----

    private static long live(boolean handlesOk, Gray g, float[] rect, float confidence) {
        if (!handlesOk || g == null) return -1;
        float s = FaceEngine.contrast(g, rect);
        return s < 0 ? -1 : s >= confidence ? 1 : 0;
    }

    @Implementation protected static long rsSetRGBLivenessConfidence(float c) { S.rgbConfidence = c; return 0; }
    @Implementation protected static long rsSetIRLivenessConfidence(float c) { S.irConfidence = c; return 0; }
    @Implementation protected static long rsSet3DLivenessConfidence(float c) { S.depthConfidence = c; return 0; }

    @Implementation protected static long rsRunLivenessDetect(long h, long align, byte[] data, int w, int hh, int rot, float[] rect) {
        return live(ok(h, LIVE, align), gray(data, w, hh, rot), rect, S.rgbConfidence);
    }

    @Implementation protected static long rsRunLivenessDetectBitmap(long h, long align, Bitmap bmp, int rot, float[] rect) {
        return live(ok(h, LIVE, align), gray(bmp, rot), rect, S.rgbConfidence);
    }

    /** Called (IR liveness, align, face detector, ...). */
    @Implementation protected static long rsRunLivenessDetectInfrared(long h, long align, long det, byte[] data, int w, int hh, int rot, float[] rect) {
        return live(ok(h, LIVE_IR, align) && is(det, DETECT), gray(data, w, hh, rot), rect, S.irConfidence);
    }

    /**
     * As above, and the face found in the IR frame must lie within posOffset x rect width of the
     * rect's centre and differ in width by at most sizeDiff x rect width; otherwise 0.
     */
    @Implementation protected static long rsRunLivenessDetectInfrared(long h, long align, long det, byte[] data, int w, int hh,
            int rot, float[] rect, float posOffset, float sizeDiff) {
        long r = rsRunLivenessDetectInfrared(h, align, det, data, w, hh, rot, rect);
        if (r != 1) return r;
        float[] ir = FaceEngine.detect(gray(data, w, hh, rot), THRESHOLD);
        if (ir == null) return 0;
        double off = Math.hypot(ir[0] + ir[2] / 2 - rect[0] - rect[2] / 2, ir[1] + ir[3] / 2 - rect[1] - rect[3] / 2);
        return off <= posOffset * rect[2] && Math.abs(ir[2] - rect[2]) <= sizeDiff * rect[2] ? 1 : 0;
    }

    @Implementation protected static long rsRunLivenessDetectInfraredBitmap(long h, long align, Bitmap bmp, int rot, float[] rect) {
        return live(ok(h, LIVE_IR, align), gray(bmp, rot), rect, S.irConfidence);
    }

    /** Called (940 liveness, align, face detector, 940 occlusion, ...). */
    @Implementation protected static long rsRunLivenessDetectInfrared940(long h, long align, long det, long occ, byte[] data, int w, int hh, int rot, float[] rect) {
        return live(ok(h, LIVE940, align) && is(det, DETECT) && is(occ, OCC940),
                gray(data, w, hh, rot), rect, S.irConfidence);
    }

    @Implementation protected static long rsRunLivenessDetectInfraredBitmap940(long h, long align, long occ, Bitmap bmp, int rot, float[] rect) {
        return live(ok(h, LIVE940, align) && is(occ, OCC940), gray(bmp, rot), rect, S.irConfidence);
    }

    @Implementation protected static long rsRunLivenessDetectInfraredByteBuffer940(long h, long align, ByteBuffer buf, int w, int hh, int rot, int pixBytes, float[] rect) {
        return live(ok(h, LIVE940, align), gray(buf, w, hh, rot), rect, S.irConfidence);
    }

    @Implementation protected static long rsRunLivenessDetect3D(long h, ByteBuffer depth, int w, int hh, float[] rect) {
        if (!is(h, LIVE3D) || depth == null) return -1;
        float s = FaceEngine.depthSpread(depth, w, hh, rect);
        return s < 0 ? -1 : s >= S.depthConfidence ? 1 : 0;
    }

    @Implementation protected static long rsRunLivenessDetect3DBytes(long h, byte[] depth, int w, int hh, float[] rect) {
        if (!is(h, LIVE3D) || depth == null) return -1;
        float s = FaceEngine.depthSpread(ByteBuffer.wrap(depth), w, hh, rect);
        return s < 0 ? -1 : s >= S.depthConfidence ? 1 : 0;
    }

    /** The occlusion handle comes first, then align. */
    @Implementation protected static long rsRunOcclusionDetect(long occ, long align, byte[] data, int w, int hh, int rot, float[] rect) {
        Gray g = gray(data, w, hh, rot);
        return !is(occ, OCC) || !is(align, ALIGN) || g == null || FaceEngine.clip(g, rect) == null ? -1 : FaceEngine.occlusion(g, rect);
    }

    @Implementation protected static long rsRunOcclusionDetectBitmap(long occ, long align, Bitmap bmp, int rot, float[] rect) {
        Gray g = gray(bmp, rot);
        return !is(occ, OCC) || !is(align, ALIGN) || g == null || FaceEngine.clip(g, rect) == null ? -1 : FaceEngine.occlusion(g, rect);
    }

    /** Returns the 0..10 quality. */
    @Implementation protected static long rsGetFaceQualityScore(long h, byte[] data, int w, int hh, int rot, float[] landmarks) {
        return is(h, "quality") ? FaceEngine.quality(gray(data, w, hh, rot), landmarks) : -1;
    }

    @Implementation protected static long rsGetFaceQualityScoreBitmap(long h, Bitmap bmp, int rot, float[] landmarks) {
        return is(h, "quality") ? FaceEngine.quality(gray(bmp, rot), landmarks) : -1;
    }

    @Implementation protected static long rsGetFaceQualityScoreByteBuffer(long h, ByteBuffer buf, int w, int hh, int rot, int hStride, float[] landmarks) {
        return is(h, "quality") ? FaceEngine.quality(gray(buf, w, hh, rot), landmarks) : -1;
    }

    /** Called (handle, image, rotation, rect, landmarks, result[14]); layout in FaceEngine.attributes. */
    @Implementation protected static long rsRunFaceAttr(long h, byte[] data, int w, int hh, int rot, float[] rect, float[] landmarks, float[] result) {
        Gray g = gray(data, w, hh, rot);
        return is(h, "attr") && g != null && FaceEngine.attributes(g, rect, result, THRESHOLD) ? 0 : -1;
    }

    @Implementation protected static long rsRunFaceAttrBitmap(long h, Bitmap bmp, int rot, float[] rect, float[] landmarks, float[] result) {
        Gray g = gray(bmp, rot);
        return is(h, "attr") && g != null && FaceEngine.attributes(g, rect, result, THRESHOLD) ? 0 : -1;
    }

    /** The face box is taken back from the landmarks. */
    @Implementation protected static long rsRunHelmetDetect(long h, byte[] data, int w, int hh, int rot, float[] landmarks) {
        Gray g = gray(data, w, hh, rot);
        return is(h, "helmet") && g != null ? FaceEngine.helmet(g, FaceEngine.boxOf(landmarks), THRESHOLD) : -1;
    }

    /** Called (helmet, align, bitmap, rotation, face rect). */
    @Implementation protected static long rsRunHelmetDetectBitmap(long h, long align, Bitmap bmp, int rot, float[] rect) {
        Gray g = gray(bmp, rot);
        return ok(h, "helmet", align) && g != null ? FaceEngine.helmet(g, rect, THRESHOLD) : -1;
    }

    private static long body(long h, Gray g, List out) {
        if (!is(h, "body") || g == null || out == null) return -1;
        float[] r = FaceEngine.detect(g, THRESHOLD);
        if (r != null) {
            YMBody b = new YMBody();
            b.setRect(new int[]{(int) r[0], (int) r[1], (int) r[2], g.h - (int) r[1]});
            out.add(b);
        }
        return 0;
    }

    @Implementation protected static long rsRunBodyDetect(long h, byte[] data, int w, int hh, int rot, List out) {
        return body(h, gray(data, w, hh, rot), out);
    }

    @Implementation protected static long rsRunBodyDetectBitmap(long h, Bitmap bmp, int rot, List out) {
        return body(h, gray(bmp, rot), out);
    }

    // ---- utilities ----

    /** The layout (format) is 0 NV21, 1 grey, 2 YV12. */
    @Implementation protected static long rsUtilNativeSaveImg(byte[] data, int w, int h, int rot, int layout, String path) {
        return FaceEngine.writeJpeg(FaceEngine.image(data, w, h, layout, rot), path);
    }

    /** Called (data, w, h, rotation, rect, layout, path). */
    @Implementation protected static long rsUtilNativeCropFace(byte[] data, int w, int h, int rot, float[] rect, int layout, String path) {
        return FaceEngine.writeJpeg(FaceEngine.crop(FaceEngine.image(data, w, h, layout, rot), rect), path);
    }

    @Implementation protected static Bitmap rsUtilNativeCropBitmap(byte[] data, int w, int h, int rot, float[] rect, int layout) {
        return FaceEngine.crop(FaceEngine.image(data, w, h, layout, rot), rect);
    }

    /** RSUtil.saveIRByteBuffer passes (buffer, width, height, rotation, 0, path); the grey rows are saved. */
    @Implementation protected static long rsUtilNativeSaveIRByteBuffer(ByteBuffer buf, int w, int h, int rot, int layout, String path) {
        Gray g = gray(buf, w, h, rot);
        if (g == null) return -1;
        byte[] y = new byte[g.w * g.h];
        for (int i = 0; i < y.length; i++) y[i] = (byte) g.p[i];
        return FaceEngine.writeJpeg(FaceEngine.image(y, g.w, g.h, 1, 0), path);
    }

    @Implementation protected static long rsUtilNativeHalf2Float(char[] src, float[] dst, int n) {
        if (src == null || dst == null || n > src.length || n > dst.length) return -1;
        for (int i = 0; i < n; i++) dst[i] = FaceEngine.toFloat(src[i]);
        return 0;
    }

    @Implementation protected static long rsUtilNativeFloat2Half(float[] src, char[] dst, int n) {
        if (src == null || dst == null || n > src.length || n > dst.length) return -1;
        for (int i = 0; i < n; i++) dst[i] = FaceEngine.toHalf(src[i]);
        return 0;
    }

    /** Each input float's 32 bits as two halves: the high 16 bits -> out[i], the low -> out[n + i]. */
    @Implementation protected static long rsUtilDecompress(float[] in, float[] out) {
        if (in == null || out == null || out.length < 2 * in.length) return -1;
        for (int i = 0; i < in.length; i++) {
            int bits = Float.floatToRawIntBits(in[i]);
            out[i] = FaceEngine.toFloat(bits >>> 16);
            out[in.length + i] = FaceEngine.toFloat(bits & 0xffff);
        }
        return 0;
    }

    @Implementation protected static long rsUtilConvertRightAngle(byte[] in, int w, int h, int orientation, byte[] out) {
        return in == null || out == null ? -1 : FaceEngine.turnNv21(in, w, h, orientation, out);
    }

    @Implementation protected static String getSDKVersion() {
        return "readface stand-in 1.0";
    }

    // ---- licence: always refused ----

    /** Refuses every key: -1. */
    @Implementation protected static long rsInitLicenseManager(Context ctx, String customId, String activeKey) {
        return -1;
    }

    @Implementation protected static long rsUnInitLicenseManager(long h) {
        return -1; // no licence handle is ever issued
    }

    /** SHA-256 (hex) of the custom id and the device's Build identity. */
    @Implementation protected static String nativeGetDeviceLicense(Context ctx, String customId) {
        String id = customId + "|" + Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|"
                + Build.DEVICE + "|" + Build.FINGERPRINT;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Refuses every licence: -1. */
    @Implementation protected static long nativeValidateLicenseAuth(String appActiveDate, String deviceLicense) {
        return -1;
    }
}
