/*
 * Tests the RGB, infrared, 940 infrared, depth and occlusion engines. Each engine is first called
 * before its init, where it answers -1, and then after init, where it answers 1 for the live or
 * masked input and 0 for the rest. A new licence is initialised before each test. The face image
 * is drawn once per test instance, as a Bitmap and as its NV21 bytes, and RECT fits it.
 */
package quavovik.api.core;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

import quavovik.api.extra.RSIRLiveness356x;
import quavovik.api.extra.RSLivenessDetect356x;
import testutil.FaceImages;

/** S7 liveness and S8 occlusion, begun behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class LivenessSdkTest {
    private static final int W = 640, H = 480;
    private static final float[] RECT = {220, 110, 200, 260}; // face(v, W, H, 320, 240, 200)
    private final Bitmap faceBitmap = FaceImages.face(0, W, H, 320, 240, 200);
    private final byte[] face = FaceImages.nv21(faceBitmap);
    private RSLicense lic;

    @Before
    public void setUp() {
        lic = RSLicense.getInstance(RuntimeEnvironment.getApplication(), "custom", "key");
        lic.init();
    }

    @Test
    public void rgbLivenessFollowsItsConfidence() {
        RSLivenessDetect live = new RSLivenessDetect(lic);
        assertEquals(-1, live.runLivenessDetect(face, W, H, 0, RECT));
        live.init();
        // After init, both face variants count as live, while the blank ground alone gives 0.
        assertEquals(1, live.runLivenessDetect(face, W, H, 0, RECT));
        assertEquals(1, live.runLivenessDetectBitmap(FaceImages.face(1, W, H, 320, 240, 200), 0, RECT));
        assertEquals(0, live.runLivenessDetect(FaceImages.nv21(FaceImages.blank(W, H)), W, H, 0, RECT));
        // A threshold above 1 turns the same live face into 0. The finally block restores 0.5 even
        // when the assert fails.
        live.setRGBLivenessConfidence(1.01f);
        try {
            assertEquals(0, live.runLivenessDetect(face, W, H, 0, RECT));
        } finally {
            live.setRGBLivenessConfidence(0.5f);
        }
        RSLivenessDetect356x live356x = new RSLivenessDetect356x(lic);
        live356x.init();
        assertEquals(1, live356x.run(face, W, H, 0, RECT));
    }

    @Test
    public void infraredLiveness() {
        RSLivenessDetect ir = new RSLivenessDetect(lic);
        assertEquals(-1, ir.runLivenessDetectInfrared(face, W, H, 0, RECT));
        ir.init();
        // The RGB init runs before initInfrared here.
        ir.initInfrared();
        assertEquals(1, ir.runLivenessDetectInfrared(face, W, H, 0, RECT));
        assertEquals(1, ir.runLivenessDetectInfraredBitmap(faceBitmap, 0, RECT));
        // the IR face must sit where the colour camera saw it
        assertEquals(1, ir.runLivenessDetectInfrared(face, W, H, 0, RECT, 0.1f, 0.1f));
        // With the same two 0.1 arguments, the rect moved 30 pixels to the right fails, while the
        // unmoved rect passes.
        assertEquals(0, ir.runLivenessDetectInfrared(face, W, H, 0, new float[]{250, 110, 200, 260}, 0.1f, 0.1f));

        ir.initInfrared940();
        assertEquals(1, ir.runLivenessDetectInfrared940(face, W, H, 0, RECT));
        assertEquals(1, ir.runLivenessDetectInfraredBitmap940(faceBitmap, 0, RECT));
        assertEquals(1, ir.runLivenessDetectInfraredByteBuffer940(ByteBuffer.wrap(face), W, H, 0, 1, RECT));
        // the infrared inits keep the RGB engine of the same object
        assertEquals(1, ir.runLivenessDetect(face, W, H, 0, RECT));

        // a 356x engine whose init never ran: its handle starts at -1 and its guard refuses it
        assertEquals(-1, new RSIRLiveness356x(lic).run(face, W, H, 0, RECT));
        RSIRLiveness356x ir356x = new RSIRLiveness356x(lic);
        ir356x.initInfrared();
        assertEquals(1, ir356x.run(faceBitmap, 0, RECT));
    }

    @Test
    public void depthLivenessTellsAFaceFromAPhoto() {
        int w = 160, h = 120;
        float[] rect = {50, 30, 60, 60};
        // Depth frames use two bytes per pixel, low byte first, with values in millimetres.
        byte[] flat = new byte[2 * w * h], round = new byte[2 * w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double r2 = (Math.pow(x - 80, 2) + Math.pow(y - 60, 2)) / (30 * 30);
                // The flat frame is 600 everywhere. The round frame has a bump of radius 30 at
                // (80, 60), where depth is 560 + 40·r2: 560 at the centre, 570 at distance 15 (r2
                // = 0.25) and 600 at the rim.
                int photo = 600, head = (int) (r2 < 1 ? 560 + 40 * r2 : 600); // millimetres
                int i = 2 * (y * w + x);
                flat[i] = (byte) photo;
                flat[i + 1] = (byte) (photo >> 8);
                round[i] = (byte) head;
                round[i + 1] = (byte) (head >> 8);
            }
        }
        RSLivenessDetect live = new RSLivenessDetect(lic);
        // Before init3D, the depth call answers -1.
        assertEquals(-1, live.rsRunLivenessDetect3DBytes(round, w, h, rect));
        live.init3D();
        assertEquals(1, live.rsRunLivenessDetect3DBytes(round, w, h, rect));
        assertEquals(0, live.runLivenessDetect3D(ByteBuffer.wrap(flat), w, h, rect));
        // A threshold above 1 rejects even the round head.
        live.set3DLivenessConfidence(1.01f);
        try {
            assertEquals(0, live.runLivenessDetect3D(ByteBuffer.wrap(round), w, h, rect));
        } finally {
            live.set3DLivenessConfidence(0.5f);
        }
    }

    @Test
    public void occlusionSeesAMask() {
        RSOcclusion occ = new RSOcclusion(lic);
        assertEquals(-1, occ.getOcclusion(face, W, H, 0, RECT));
        occ.init();
        float[] maskedRect = {192, 74, 256, 332};
        // The masked face needs the rect worked out for maskedFace, not RECT.
        assertEquals(1, occ.getOcclusion(FaceImages.nv21(FaceImages.maskedFace(W, H)), W, H, 0, maskedRect));
        assertEquals(1, occ.getOcclusionBitmap(FaceImages.maskedFace(W, H), 0, maskedRect));
        // The unmasked face shows no occlusion.
        assertEquals(0, occ.getOcclusion(face, W, H, 0, RECT));
    }
}
