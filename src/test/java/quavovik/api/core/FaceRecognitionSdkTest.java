/*
 * Runs, under Robolectric, the face feature engines, the person album and the RSUtil helpers
 * against synthetic faces that FaceImages draws and converts to NV21. Before each test, setUp
 * gives the test an initialised licence and an initialised feature engine. The album singleton is
 * cleared by reflection both before and after each test, so persons and init counts never carry
 * over. The feature helper derives the face rect from the drawn face's centre and width. RSUtil
 * scores are read as a match at 75 or more, and as the same image above 99.
 */
package quavovik.api.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import quavovik.api.enity.FeatureAndLiveness;
import quavovik.api.enity.YMPerson;
import quavovik.api.extra.RSDeepface356x;
import quavovik.api.extra.RSDeepfaceOcclusion356x;
import testutil.FaceImages;

/** S5 features, S6 album, S13 utilities, begun behind the refused licence. */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionSdkTest {
    private static final int W = 640, H = 480;
    /**
     * Worked through the feature helper: x = 320 − 200/2 = 220, y = 240 − 0.65·200 = 110, width
     * 200, height 1.3·200 = 260.
     */
    private static final float[] RECT = {220, 110, 200, 260}; // face(v, W, H, 320, 240, 200)

    /**
     * Each test gets a fresh directory for album folders and saved images, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private RSLicense lic;
    private RSDeepFace deep;

    @Before
    public void setUp() throws Exception {
        lic = RSLicense.getInstance(RuntimeEnvironment.getApplication(), "custom", "key");
        lic.init();
        deep = new RSDeepFace(lic);
        deep.init();
        // Clearing here as well as in tearDown means the first test also starts without an album,
        // whatever ran earlier in the process.
        dropAlbumSingleton();
    }

    @After
    public void tearDown() throws Exception {
        dropAlbumSingleton();
    }

    /** RSFaceRecognitionImp is process-wide; each test starts without one. */
    private static void dropAlbumSingleton() throws Exception {
        Field f = RSFaceRecognitionImp.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The first null is the receiver, which a static field ignores. The second writes null
        // into the field.
        f.set(null, null);
    }

    private float[] feature(int variant, float cx, float cy, float fw) {
        byte[] nv = FaceImages.nv21(FaceImages.face(variant, W, H, cx, cy, fw));
        // The rect matches the oval FaceImages draws, which is fw wide and 1.3·fw high around (cx,
        // cy). Its top-left corner is therefore (cx − fw/2, cy − 0.65·fw), and the rotation is 0.
        return deep.getDeepFaceFeature(nv, W, H, 0, new float[]{cx - fw / 2, cy - 0.65f * fw, fw, 1.3f * fw});
    }

    @Test
    public void featuresMatchTheSameFaceOnly() {
        // An engine that was built but never initialised returns null instead of a feature.
        assertNull(new RSDeepFace(lic).getDeepFaceFeature(FaceImages.face(0, W, H, 320, 240, 200), 0, RECT));
        float[] a = feature(0, 320, 240, 200);
        assertEquals(512, a.length);
        // The same variant at another place and size still scores at least 75, while the other
        // variant scores below it.
        assertTrue(RSUtil.compareFaceFeature(a, feature(0, 250, 260, 150)) >= 75);
        assertTrue(RSUtil.compareFaceFeature(a, feature(1, 320, 240, 200)) < 75);

        Bitmap face = FaceImages.face(0, W, H, 320, 240, 200);
        byte[] nv = FaceImages.nv21(face);
        // The Bitmap, ID-card, ByteBuffer and 356x routes over the very same image must each agree
        // with the NV21 feature above 99.
        assertTrue(RSUtil.compareFaceFeature(a, deep.getDeepFaceFeature(face, 0, RECT)) > 99);
        assertTrue(RSUtil.compareFaceFeatureIdcard(a, deep.getDeepFaceFeatureIdcard(face, 0, RECT)) > 99);
        assertTrue(RSUtil.compareFaceFeature(a, deep.getDeepFaceFeatureByteBuffer(ByteBuffer.wrap(nv), W, H, 0, 0, RECT)) > 99);
        RSDeepface356x deep356x = new RSDeepface356x(lic);
        deep356x.init();
        assertTrue(RSUtil.compareFaceFeature(a, deep356x.getDeepFaceFeature(nv, W, H, 0, RECT)) > 99);
        // occlusion model: a masked face still matches its unmasked self
        byte[] masked = FaceImages.nv21(FaceImages.maskedFace(W, H));
        // Matches maskedFace: centre (320, 240) and width 0.4·640 = 256. That gives x = 320 − 128
        // = 192, y = 240 − 166.4 ≈ 74 and height 332.8 ≈ 332.
        float[] maskedRect = {192, 74, 256, 332};
        float[] occ = deep.getDeepFaceOcclusionFeature(masked, W, H, 0, maskedRect);
        // The unmasked face has the same centre and width as the masked one, so one rect fits both
        // images.
        float[] plain = deep.getDeepFaceOcclusionFeature(FaceImages.face(0, W, H, 320, 240, 256), 0, maskedRect);
        assertTrue(RSUtil.compareFaceOcclusionFeature(occ, plain) >= 75);
        assertTrue(RSUtil.compareFaceFeatureOcclusionIdcard(occ, deep.getDeepFaceOcclusionFeatureIdcard(masked, W, H, 0, maskedRect)) > 99);
        // an occlusion engine whose init never ran: its handle field starts at -1, its guard refuses it
        ShadowLog.clear();
        assertNull(new RSDeepfaceOcclusion356x(lic).getDeepFaceOcclusionFeature(masked, W, H, 0, maskedRect));
        assertEquals("Uninitialized, please initialize first !", ShadowLog.getLogsForTag("RSDeepFace").get(0).msg);
    }

    @Test
    public void featureWithLivenessNeedsInitWithLiveness() {
        byte[] nv = FaceImages.nv21(FaceImages.face(0, W, H, 320, 240, 200));
        // An engine set up with plain init returns null for the liveness variant, so
        // initWithLiveness is needed first.
        assertNull(deep.getDeepFaceFeatureWithLiveness(nv, W, H, 0, RECT, true, true));
        RSDeepFace live = new RSDeepFace(lic);
        live.initWithLiveness();
        FeatureAndLiveness fl = live.getDeepFaceFeatureWithLiveness(nv, W, H, 0, RECT, true, true);
        assertTrue(RSUtil.compareFaceFeature(fl.getFeature(), feature(0, 320, 240, 200)) > 99);
        assertEquals(1f, fl.getLiveness()[1], 0);
        // initWithLiveness makes no occlusion engine, so the occlusion feature is refused
        assertNull(live.getDeepFaceOcclusionFeature(nv, W, H, 0, RECT));
    }

    @Test
    public void albumFindsDeletesAndKeepsPersons() throws Exception {
        File db = tmp.newFolder("album");
        try {
            // The "missing" subfolder is never created. The catch takes Error, so an Exception
            // thrown here would fail the test.
            new RSFaceRecognition(lic, new File(db, "missing").getPath());
            fail("a missing album folder must throw");
        } catch (Error expected) {
        }
        RSFaceRecognition rec = new RSFaceRecognition(lic, db.getPath());
        float[] ann = feature(0, 320, 240, 200), bob = feature(1, 320, 240, 200);
        // Before init, personCreate answers -1 and the enrolled id list is null.
        assertEquals(-1, rec.personCreate(ann));
        assertNull(rec.getEnrolledPersonIds());
        rec.init();
        // A feature of 511 floats, one short of 512, is refused with -1.
        assertEquals(-1, rec.personCreate(new float[511]));
        int a = rec.personCreateWithName(ann, "ann");
        int b = rec.personCreate(bob);
        assertEquals(Arrays.asList(a, b), rec.getEnrolledPersonIds());
        // The call answers 0 and gives person a a second face, which getFaceCountByPersonId checks
        // below.
        assertEquals(0, rec.personAddFace(a, feature(0, 300, 250, 180), 201));
        rec.setUuid(a, "member-7");
        assertEquals(a, rec.getPersonIdByUuid("member-7"));

        YMPerson hit = rec.faceIdentification(feature(0, 250, 260, 150));
        assertEquals(a, hit.getPersonId());
        assertTrue(hit.getConfidence() >= 75);
        assertEquals(b, rec.findSimilarPerson(feature(1, 400, 200, 220)).get(0).getPersonId());
        assertEquals(1, rec.findSimilarPerson(ann, 201).size());
        assertEquals(2, rec.getFaceCountByPersonId(a));
        assertEquals(2, rec.getFaceFeaturesByPersonId(a).size());
        // No score can exceed 100, so identification finds no one until the threshold is put back
        // to 75.
        rec.setRecognitionConfidence(100.5f);
        assertNull(rec.faceIdentification(ann));
        rec.setRecognitionConfidence(75f);

        // init is counted: the album is released at the matching unInit, then read back from its folder
        new RSFaceRecognition(lic, "/no/such/folder").init();
        rec.unInit();
        assertEquals(2, rec.getAlbumSize());
        rec.unInit();
        // the released handle is not used again: the guard answers, not the native
        ShadowLog.clear();
        assertEquals(-1, rec.getAlbumSize());
        assertEquals("Uninitialized, please initialize first !", ShadowLog.getLogsForTag("RSFaceRecognitionImp").get(0).msg);
        // Initialising again reads the persons and their uuids back from the album folder.
        rec.init();
        assertEquals(a, rec.faceIdentification(ann).getPersonId());
        assertEquals("member-7", rec.getUuid(a));

        // A delete by uuid answers 0. A second delete of the same person by id answers non-zero,
        // and an unknown uuid answers -1.
        assertEquals(0, rec.personDelete("member-7"));
        assertNull(rec.faceIdentification(ann));
        assertNotEquals(0, rec.personDelete(a));
        assertEquals(-1, rec.personDelete("nobody"));
        rec.resetAlbum();
        assertEquals(0, rec.getAlbumSize());

        // two-model records: one 512-float input carries both features as half floats
        char[] hi = RSUtil.convertFeatureToHalf(ann), lo = RSUtil.convertFeatureToHalf(feature(0, 320, 240, 256));
        // Each float's bits hold one feature's half in the top 16 bits and the other's in the low
        // 16. For example, hi 0x3c00 and lo 0xc100 give 0x3c00c100, as in utilities.
        float[] packed = new float[512];
        for (int i = 0; i < 512; i++) packed[i] = Float.intBitsToFloat(hi[i] << 16 | lo[i]);
        int c = RSUtil.personCreateWith2Model(rec, packed, "cy");
        assertEquals(c, rec.faceIdentification(ann).getPersonId());
        assertEquals(2, rec.getFaceCountByPersonId(c));
        // Adding a second pair returns the person's id and brings the count from 2 to 4.
        assertEquals(c, RSUtil.personAddWith2Model(rec, packed, c));
        assertEquals(4, rec.getFaceCountByPersonId(c));
        rec.unInit();
    }

    @Test
    public void utilities() throws Exception {
        float[] f = {1f, -2.5f, 65504f, 1e-8f, 0.1f};
        char[] half = RSUtil.convertFeatureToHalf(f);
        // IEEE half precision: 65504 is the largest finite half (0x7bff), 1e-8 underflows to 0,
        // and 0.1 rounds to 0x2e66, which reads back as 0.099975586.
        assertArrayEquals(new char[]{0x3c00, 0xc100, 0x7bff, 0, 0x2e66}, half);
        assertArrayEquals(new float[]{1f, -2.5f, 65504f, 0f, 0.099975586f}, RSUtil.convertFeatureToFloat(half), 0);
        float[] in = new float[512];
        // The high half (1f) goes to out[0] and the low half (−2.5f) to out[1]. An input of 511
        // floats yields null.
        in[3] = Float.intBitsToFloat(0x3c00c100);
        float[][] out = RSUtil.decompressFeature(in);
        assertEquals(1f, out[0][3], 0);
        assertEquals(-2.5f, out[1][3], 0);
        assertNull(RSUtil.decompressFeature(new float[511]));
        float[] a = feature(0, 320, 240, 200);
        // A null or 256-float second feature scores −1, while a feature compared with itself
        // scores 100.
        assertEquals(-1f, RSUtil.compareFaceFeature(a, null), 0);
        assertEquals(-1f, RSUtil.compareFaceFeatureForTest(a, new float[256]), 0);
        assertEquals(100f, RSUtil.compareFaceFeatureForTest(a, a), 0.01f);

        byte[] nv = FaceImages.nv21(FaceImages.face(0, W, H, 320, 240, 200));
        Bitmap crop = RSUtil.cropFaceByRect(nv, W, H, 0, RECT);
        // The crop keeps the rect's own size, 200 by 260.
        assertEquals(200, crop.getWidth());
        assertEquals(260, crop.getHeight());
        assertEquals(100, RSUtil.cropGrayFaceByRect(nv, W, H, 90, new float[]{0, 0, 100, 50}).getWidth());
        File saved = new File(tmp.getRoot(), "turned.jpg"), face = new File(tmp.getRoot(), "face.jpg");
        RSUtil.saveImg(nv, W, H, 90, saved.getPath());
        Bitmap back = BitmapFactory.decodeFile(saved.getPath());
        // With rotation 90 the saved image swaps its sides, coming back 480 wide and 640 high.
        assertEquals(H, back.getWidth());
        assertEquals(W, back.getHeight());
        // This overload also writes the crop to the given path.
        RSUtil.cropFaceByRect(nv, W, H, 0, RECT, face.getPath());
        assertEquals(200, BitmapFactory.decodeFile(face.getPath()).getWidth());
        assertTrue(RSUtil.getSdkVersion().length() > 0);
    }
}
