/*
 * Calls the face SDK classes directly on NV21 frames and bitmaps drawn by FaceImages, each built
 * on the RSLicense that setUp initialises. Most engines are first called before init, where they
 * answer with null or -1, and then after init, where they give results. Drawn geometry is checked
 * against known numbers: RECT for the default face, an 80-pixel pupil distance, and a 1.3
 * height-to-width ratio. Low-quality frames are made by flattening, blurring or dimming the luma
 * plane of the default frame.
 */
package quavovik.api.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import quavovik.api.enity.FaceAvailabilityInfo;
import quavovik.api.enity.YMBody;
import quavovik.api.enity.YMFace;
import quavovik.api.extra.RSDetect356x;
import testutil.FaceImages;

/** S1 licence, S2 detection, S3 tracking, S4 align, S9 quality/availability, S10-S12, begun behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectionSdkTest {
    /**
     * Frame size shared by every frame in this class.
     */
    private static final int W = 640, H = 480;
    /**
     * Derived from the call: left 320 - 100 = 220, width 200, height 1.3 x 200 = 260, top 240 -
     * 130 = 110.
     */
    private static final float[] RECT = {220, 110, 200, 260}; // face(v, W, H, 320, 240, 200)
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * NV21 bytes of variant 0 at the RECT position, reused by most tests.
     */
    private final byte[] face = FaceImages.nv21(FaceImages.face(0, W, H, 320, 240, 200));
    private RSLicense lic;

    @Before
    public void setUp() {
        // Every engine below is constructed on this instance.
        lic = RSLicense.getInstance(app, "custom", "key");
        lic.init();
    }

    private YMFace detectOne(byte[] nv, int w, int h, int rotation) {
        RSDetect det = new RSDetect(lic);
        det.init();
        List<YMFace> faces = det.runDetect(nv, w, h, rotation);
        // Fails unless the frame yields exactly one face.
        assertEquals(1, faces.size());
        return faces.get(0);
    }

    @Test
    public void licenceIsAlwaysRefused() {
        // The handle stays -1 after init.
        assertEquals(-1, lic.handle);
        String device = lic.getDeviceContent(app, "custom");
        // The device content is 64 characters long and depends on the custom string passed in.
        assertEquals(64, device.length());
        assertNotEquals(device, lic.getDeviceContent(app, "other"));
        // Any non-zero result is a refusal.
        assertNotEquals(0, lic.validateLicenseAuth("2099-12-31", device));
    }

    @Test
    public void detectorsFindOneUprightFaceOrNone() {
        RSDetect det = new RSDetect(lic);
        // Before init, detection returns null rather than an empty list.
        assertNull(det.runDetect(face, W, H, 0));
        det.init();
        YMFace f = det.runDetect(face, W, H, 0).get(0);
        // Rect values must match RECT within 1 pixel, and every head-pose angle must be under 10
        // degrees.
        assertArrayEquals(RECT, f.getRect(), 1);
        for (float angle : f.getHeadpose()) assertTrue(Math.abs(angle) < 10);
        // This overload takes a Bitmap and a rotation.
        assertTrue(det.runDetect(FaceImages.blank(W, H), 0).isEmpty());
        assertEquals(1, det.runDetect(FaceImages.face(1, W, H, 400, 200, 150), 0).size());
        // A face drawn turned by 45 degrees shows as a first head-pose angle above 30.
        assertTrue(Math.abs(det.runDetect(FaceImages.rotatedFace(0, W, H, 45), 0).get(0).getHeadpose()[0]) > 30);

        // a camera frame turned 270 degrees and reported as rotation 90 gives the upright result
        byte[] sensor = new byte[face.length];
        // Returns 0 and fills sensor with the frame turned 270 degrees, H wide and W high, which
        // is why detectOne gets H, W below.
        assertEquals(0f, RSUtil.convertRightAngle(face, W, H, 270, sensor), 0);
        assertArrayEquals(RECT, detectOne(sensor, H, W, 90).getRect(), 1);

        RSDetect356x d356 = new RSDetect356x(lic);
        d356.init();
        assertEquals(1, d356.runDetect(face, W, H, 0).size());
        // a dim face (a quarter of the contrast) is found only by the low-light detector
        byte[] dim = face.clone();
        // Only the W*H luma bytes change; each is pulled toward 106 to a quarter of its distance.
        // For example, 250 becomes 106 + 144 / 4 = 142, and the chroma bytes are left alone.
        for (int i = 0; i < W * H; i++) dim[i] = (byte) (106 + ((dim[i] & 0xff) - 106) / 4);
        assertTrue(det.runDetect(dim, W, H, 0).isEmpty());
        RSDetectDark dark = new RSDetectDark(lic);
        dark.init();
        assertEquals(1, dark.runDetect(dim, W, H, 0).size());
    }

    @Test
    public void trackerKeepsItsIdWhileTheFaceOverlaps() {
        RSTrack track = new RSTrack(lic);
        // -1 before init; after init, 0 and 21 are refused with -2, and 20, 1 is accepted and read
        // back.
        assertEquals(-1, track.setDetectCycle(5, 5));
        assertNull(track.runTrack(face, W, H, 0));
        track.init();
        assertEquals(-2, track.setDetectCycle(0, 5));
        assertEquals(-2, track.setDetectCycle(5, 21));
        assertEquals(0, track.setDetectCycle(20, 1));
        int[] cycle = new int[2];
        assertEquals(0, track.getDetectCycle(cycle));
        assertArrayEquals(new int[]{20, 1}, cycle);

        int id = track.runTrack(face, W, H, 0).get(0).getTrackId();
        byte[] moved = FaceImages.nv21(FaceImages.face(0, W, H, 340, 250, 200));
        // The face moved 20 right and 10 down still overlaps, so it keeps its id; the ByteBuffer
        // variant takes one extra argument, here 1.
        assertEquals(id, track.runTrackByteBuffer(ByteBuffer.wrap(moved), W, H, 0, 1).get(0).getTrackId());
        assertTrue(track.runTrack(FaceImages.nv21(FaceImages.blank(W, H)), W, H, 0).isEmpty());
        // A blank frame in between ends the track, so the same face then gets a new id.
        assertNotEquals(id, track.runTrack(face, W, H, 0).get(0).getTrackId());

        RSTrack npu = new RSTrack(lic);
        // The NPU tracker is set up with the frame size instead of init.
        npu.initNpu(W, H);
        assertArrayEquals(RECT, npu.runTrackNpu(face, W, H, 0).get(0).getRect(), 1);
    }

    @Test
    public void alignPlacesPupilsAtTheEyeDistance() {
        RSAlign align = new RSAlign(lic);
        // Align returns null before init; after it, 22 landmarks and a pupil distance of 80 within
        // 1.
        assertNull(align.runFaceAlign(face, W, H, 0, RECT));
        align.init();
        YMFace f = align.runFaceAlign(face, W, H, 0, RECT);
        assertEquals(22, f.getLandmarks().length);
        RSFaceAvailability av = new RSFaceAvailability(lic);
        assertEquals(80f, av.getPupilDistance(f), 1);
        assertTrue(Math.abs(f.getHeadpose()[0]) < 10);
        // the pupils come from the picture: closer eyes in the same rect, none in a flat one
        assertEquals(48f, av.getPupilDistance(align.runFaceAlign(FaceImages.nv21(FaceImages.face(W, H, 320, 240, 200, 0.24)), W, H, 0, RECT)), 1);
        assertEquals(80f, av.getPupilDistance(align.runFaceAlign(FaceImages.nv21(FaceImages.blank(W, H)), W, H, 0, RECT)), 1);
    }

    @Test
    public void availabilityFiltersAndCountsLowQualityFrames() {
        RSFaceQuality quality = new RSFaceQuality(lic);
        YMFace f = detectOne(face, W, H, 0);
        // Quality scores -1 before init, at least 6 for the drawn face and 0 for a flat frame, all
        // with the same landmarks.
        assertEquals(-1, quality.getFaceQuality(face, W, H, 0, f.getLandmarks()));
        quality.init();
        assertTrue(quality.getFaceQuality(face, W, H, 0, f.getLandmarks()) >= 6);
        byte[] flat = FaceImages.nv21(FaceImages.blank(W, H));
        assertEquals(0, quality.getFaceQuality(flat, W, H, 0, f.getLandmarks()));
        // one stray pixel is no structure; a blurred face scores below the sharp one
        byte[] stray = flat.clone();
        // Darkens the single luma byte at row 240, column 320.
        stray[240 * W + 320] = 0;
        assertTrue(quality.getFaceQuality(stray, W, H, 0, f.getLandmarks()) <= 1);
        byte[] blurred = face.clone();
        // Each luma byte becomes the mean of itself and the bytes two rows up and down and two
        // columns left and right. Values are read from face, so the averaging does not compound,
        // and the first and last two rows are skipped to stay inside the array.
        for (int i = 2 * W; i < W * H - 2 * W; i++) {
            blurred[i] = (byte) (((face[i - 2 * W] & 0xff) + (face[i - 2] & 0xff) + (face[i] & 0xff) + (face[i + 2] & 0xff) + (face[i + 2 * W] & 0xff)) / 5);
        }
        assertTrue(quality.getFaceQuality(blurred, W, H, 0, f.getLandmarks()) < quality.getFaceQuality(face, W, H, 0, f.getLandmarks()));

        RSFaceAvailability av = new RSFaceAvailability(lic);
        av.init();
        // Track ids key the returned map.
        f.setTrackId(1);
        YMFace turned = detectOne(FaceImages.nv21(FaceImages.rotatedFace(0, W, H, 45)), W, H, 0);
        turned.setTrackId(2);
        YMFace small = detectOne(FaceImages.nv21(FaceImages.face(0, W, H, 320, 240, 100)), W, H, 0);
        small.setTrackId(3);
        YMFace closeEyes = detectOne(FaceImages.nv21(FaceImages.face(W, H, 320, 240, 200, 0.24)), W, H, 0);
        closeEyes.setTrackId(5);
        HashMap<Integer, FaceAvailabilityInfo> map = av.faceAvailabilityCheck(face, null, W, H, 0, true, List.of(f, turned, small, closeEyes));
        // The good face scores at least 6 and is allowed for recognition. The turned face is
        // marked for angle, and both the small face and the close-eyed face are marked for pupil
        // distance.
        assertTrue(map.get(1).isRecognition);
        assertTrue(map.get(1).faceQuality >= 6);
        assertEquals("角度不佳", map.get(2).info);
        assertTrue(map.get(3).info.startsWith("瞳距小于"));
        assertFalse(map.get(3).isRecognition);
        assertTrue(map.get(5).info.startsWith("瞳距小于"));
        av.setBorderLimit(120); // the face's top is at y 110
        // The face top at 110 lies within the 120 border, so f gets the edge message; 0 afterwards
        // restores the default for the checks below.
        assertEquals("人脸位于边缘", av.faceAvailabilityCheck(face, null, W, H, 0, false, List.of(small, f)).get(1).info);
        av.setBorderLimit(0);

        // low-quality frames of one track allow recognition at the third (frameInterval 3)
        f.setTrackId(4);
        List<YMFace> one = Collections.singletonList(f);
        // The first flat call counts one low-quality frame for track 4. The second still refuses,
        // and the third reaches 3 and allows recognition.
        av.faceAvailabilityCheck(flat, null, W, H, 0, false, one);
        assertFalse(av.faceAvailabilityCheck(flat, null, W, H, 0, false, one).get(4).isRecognition);
        FaceAvailabilityInfo info = av.faceAvailabilityCheck(flat, null, W, H, 0, false, one).get(4);
        assertEquals(3, info.lowQualityTimes);
        assertTrue(info.isRecognition);
        // An empty face list gives null, not an empty map.
        assertNull(av.faceAvailabilityCheck(face, null, W, H, 0, false, Collections.emptyList()));
    }

    @Test
    public void attributesHelmetAndBody() {
        RSFaceAttr attr = new RSFaceAttr(lic);
        assertNull(attr.runFaceAttr(face, W, H, 0, RECT, null));
        attr.init();
        float[] a = attr.runFaceAttr(face, W, H, 0, RECT, null);
        assertEquals(14, a.length);
        // 260 / 200 = 1.3, the RECT height over its width.
        assertEquals(1.3f, a[11], 0.01f); // height / width

        RSHelmet helmet = new RSHelmet(lic);
        helmet.init();
        Bitmap hat = FaceImages.face(0, W, H, 320, 240, 200);
        int[] band = new int[240 * 32];
        Arrays.fill(band, 0xffffd000);
        // A solid yellow band 240 wide and 32 high at x 200, y 80, just over the face top at 110;
        // with it the helmet check answers 1, without it 0.
        hat.setPixels(band, 0, 240, 200, 80, 240, 32);
        YMFace withHat = detectOne(FaceImages.nv21(hat), W, H, 0);
        assertEquals(1, helmet.getHelmet(FaceImages.nv21(hat), W, H, 0, withHat.getLandmarks()));
        assertEquals(0, helmet.getHelmetBitmap(FaceImages.face(0, W, H, 320, 240, 200), 0, RECT));
        // after unInit the released handle is not used again: the guard answers, not the native
        helmet.unInit();
        ShadowLog.clear();
        assertEquals(-1, helmet.getHelmetBitmap(hat, 0, RECT));
        // The guard's message is the first one logged under the RSHelmet tag after the log is
        // cleared.
        assertEquals("Uninitialized, please initialize first !", ShadowLog.getLogsForTag("RSHelmet").get(0).msg);

        RSBodyDetect body = new RSBodyDetect(lic);
        assertNull(body.runBodyDetect(face, W, H, 0));
        body.init();
        List<YMBody> bodies = body.runBodyDetect(face, W, H, 0);
        // The body rect starts at the face rect and runs to the frame bottom: height 480 - 110 =
        // 370.
        assertArrayEquals(new int[]{220, 110, 200, H - 110}, bodies.get(0).rect());
        assertTrue(body.runBodyDetect(FaceImages.blank(W, H), 0).isEmpty());
    }
}
