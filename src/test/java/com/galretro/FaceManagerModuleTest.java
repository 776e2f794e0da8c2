/*
 * Drives the face module through its bridge methods and the faceDetect frame plugin, using
 * synthetic face bitmaps from FaceImages, and checks each HostPromise's state, code, message and
 * result map. setUp takes the module and the plugin from their packages, starts the engines on the
 * shared manager and empties the album. tearDown clears the manager after each test. The helpers
 * save bitmaps as numbered PNGs and turn ReadableMap results into HashMaps. They also turn
 * returned feature lists back into ReadableArrays, so one call's output can be fed into addPerson
 * or compareFaceFeature.
 */
package com.galretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.galretro.example.CameraFrame;
import com.galretro.example.HostPromise;
import com.mrousavy.camera.frameprocessor.FrameProcessorPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import testutil.FaceImages;

/**
 * The FaceManager module and the faceDetect plugin as their packages create them, on faces drawn
 * here. The licence always refuses, so each test starts the engines itself behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceManagerModuleTest {
    /**
     * Found by scanning the package's module list; if the package yields no FaceManagerModule it
     * stays null and every test fails on first use.
     */
    private FaceManagerModule module;
    /**
     * Looked up by name only after its package has been created, so the lookup must stay below
     * that call.
     */
    private FrameProcessorPlugin plugin;
    private File dir;
    /**
     * Per-test counter that gives every saved image its own file name, img0.png, img1.png and so
     * on, so no registration reads an earlier test's file.
     */
    private int images;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Static in the first-commit code, shared by the tests of this class.
        FaceManagerModule.faceManager = null;
        // Both static references are cleared before the package creates the module, so this test's
        // module and manager() share one fresh manager.
        FaceManager.instance = null;
        // If several FaceManagerModule instances were returned, the last one wins.
        for (NativeModule m : new KioskModulesPackage().createNativeModules(context)) {
            if (m instanceof FaceManagerModule) {
                module = (FaceManagerModule) m;
            }
        }
        // The returned module list is not used; the call is kept for what it sets up, since
        // getPlugin below finds "faceDetect" only after it.
        new FaceDetectFrameProcessorPluginPackage().createNativeModules(context);
        plugin = FrameProcessorPlugin.getPlugin("faceDetect");
        // Must come after the module is created, because manager() reads the module's static
        // instance.
        manager().faceLib.initEngines();
        // The album is one per process.
        manager().faceLib.deleteAllUser();
        // Saved images go under the app's files directory; save() receives this folder for every
        // file.
        dir = new File(app.getFilesDir(), "images");
    }

    @After
    public void tearDown() {
        // Clears the manager after each test so the next setUp starts from the state it builds
        // itself.
        manager().clear();
    }

    private static FaceManager manager() {
        return FaceManagerModule.getFaceManagerInstance();
    }

    private String save(Bitmap bitmap) {
        return FaceImages.save(bitmap, dir, "img" + (images++) + ".png");
    }

    /**
     * Returns the promise without checking it, so refusal tests can inspect reject state and
     * message.
     */
    private HostPromise register(Bitmap bitmap) {
        HostPromise p = new HostPromise();
        module.registerFaceFromImage(save(bitmap), "user", p);
        return p;
    }

    private HashMap<String, Object> registered(Bitmap bitmap) {
        HostPromise p = register(bitmap);
        // Passing the promise message as the assertion text shows the module's reason when a
        // registration that should succeed is rejected.
        assertEquals(p.message, "resolve", p.state);
        return map(p);
    }

    private static HashMap<String, Object> map(HostPromise p) {
        // Throws ClassCastException if the promise was rejected or resolved with something other
        // than a map.
        return ((ReadableMap) p.value).toHashMap();
    }

    /**
     * Rebuilds a bridge array from a feature list; each element must be a Double, as toHashMap
     * gives for numbers, or the cast fails.
     */
    private static ReadableArray array(Object list) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object v : (List<?>) list) {
            array.pushDouble((Double) v);
        }
        return array;
    }

    /** A 640x480 camera frame through the plugin. */
    private HashMap<String, Object> frame(Bitmap bitmap) {
        // The plugin gets no arguments (null); its returned value must be a ReadableMap.
        return ((ReadableMap) plugin.callback(new CameraFrame(bitmap), null)).toHashMap();
    }

    private static Bitmap face(int variant) {
        return FaceImages.face(variant, 480, 480, 240, 240, 200);
    }

    private static Bitmap cameraFace(int variant) {
        // Sized to the 640x480 frame the plugin is given, with a slightly smaller 180-wide face
        // centred in it.
        return FaceImages.face(variant, 640, 480, 320, 240, 180);
    }

    private int count() {
        HostPromise p = new HostPromise();
        module.getUserCount(p);
        // The count is read from the "count" entry of getUserCount's resolved map.
        return (Integer) map(p).get("count");
    }

    // F1: init hands its promise to the licence, which refuses; reInit resolves at once.
    @Test
    public void initIsRefusedByTheLicenceAndReInitResolves() {
        HostPromise p = new HostPromise();
        module.init(p);
        assertEquals("reject", p.state);
        // The refusal carries code "0".
        assertEquals("0", p.code);
        // No engine was started behind the refusal.
        byte[] nv21 = FaceImages.nv21(cameraFace(0));
        assertNull(manager().faceLib.track(nv21, 640, 480, 0));

        HostPromise re = new HostPromise();
        module.reInit(re);
        assertEquals("resolve", re.state);
        // reInit needs no licence answer and resolves with status true.
        assertEquals(true, map(re).get("status"));
    }

    // F2, F3
    @Test
    public void moduleNameAndPreviewParam() {
        HostPromise name = new HostPromise();
        module.getModuleName(name);
        assertEquals("FaceManager", name.value);
        HostPromise p = new HostPromise();
        // The first argument is stored as previewWidth, and the promise resolves with the integer
        // 1, not a map.
        module.setPreviewParam(480, 640, 90, p);
        assertEquals(1, p.value);
        assertEquals(480, manager().previewWidth);
        assertEquals(90, manager().dataOrientation);
    }

    // F4, F6, F7, F8
    @Test
    public void registersTwoFaces() throws IOException {
        HashMap<String, Object> second;
        // The camera's orientation does not apply to an upright image file.
        manager().setPreviewParam(640, 480, 90);
        HashMap<String, Object> first = registered(face(0));
        // The second image comes as a content URI, read through the ContentResolver.
        Uri uri = Uri.parse("content://media/external/images/media/2");
        try (FileInputStream in = new FileInputStream(save(face(1)))) {
            // Robolectric's shadow resolver serves this open stream for the URI. The registration
            // runs inside the try so the stream is still open when the module reads it.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, in);
            HostPromise p = new HostPromise();
            module.registerFaceFromImage(uri.toString(), "user", p);
            assertEquals(p.message, "resolve", p.state);
            second = map(p);
        }
        int id1 = (Integer) first.get("personId");
        int id2 = (Integer) second.get("personId");
        // Registration ids are positive and differ between the two faces.
        assertTrue(id1 > 0 && id2 > 0);
        assertNotEquals(id1, id2);
        // Each registration returns a 512-value feature and a 512-value occlusion feature.
        assertEquals(512, ((List<?>) first.get("feature")).size());
        assertEquals(512, ((List<?>) first.get("occlusionFeature")).size());
        assertEquals(2, count());

        HostPromise ids = new HostPromise();
        module.getAllPersonId(ids);
        List<?> idList = (List<?>) map(ids).get("ids");
        assertTrue(idList.contains(id1) && idList.contains(id2));

        HostPromise features = new HostPromise();
        module.getFaceFeaturesByPersonId(id1, features);
        List<?> list = (List<?>) map(features).get("features");
        // The person registered first holds two feature lists, each of 512 values.
        assertEquals(2, list.size());
        assertEquals(512, ((List<?>) list.get(0)).size());
    }

    @Test
    public void registrationRefusesNoFaceTurnedFaceAndSmallFace() {
        // Three refusals: a blank image, a face turned 45 degrees, and a face only 60 wide against
        // the 200 of face(). None of them may add a user.
        HostPromise none = register(FaceImages.blank(480, 480));
        assertEquals("reject", none.state);
        assertEquals("检测不到人脸", none.message);
        HostPromise turned = register(FaceImages.rotatedFace(0, 480, 480, 45));
        assertEquals("reject", turned.state);
        // Only a key fragment of the message is checked, with the full message as assertion text.
        assertTrue(turned.message, turned.message.contains("角度"));
        HostPromise small = register(FaceImages.face(0, 480, 480, 240, 240, 60));
        assertEquals("reject", small.state);
        assertTrue(small.message, small.message.contains("太小"));
        assertEquals(0, count());
    }

    // The shared result is reset when a registration starts, so a failure after a success
    // reports the failure.
    @Test
    public void failedRegistrationAfterSuccessRejects() {
        registered(face(0));
        // The blank image is rejected even though the previous registration resolved, and the
        // album keeps just the first face.
        HostPromise p = register(FaceImages.blank(480, 480));
        assertEquals("reject", p.state);
        assertEquals(1, count());
    }

    // F5
    @Test
    public void addPersonRefusesAKnownFace() {
        HashMap<String, Object> known = registered(face(0));
        HashMap<String, Object> other = registered(face(1));
        HostPromise del = new HostPromise();
        // Deleting the second face leaves its features absent from the album, so adding them back
        // below is accepted, while the first face's features are still known.
        module.deleteUser((Integer) other.get("personId"), del);

        HostPromise refused = new HostPromise();
        module.addPerson(array(known.get("feature")), array(known.get("occlusionFeature")), "again", 7, refused);
        assertEquals("reject", refused.state);
        assertEquals("人脸已存在", refused.message);

        HostPromise added = new HostPromise();
        module.addPerson(array(other.get("feature")), array(other.get("occlusionFeature")), "other", 7, added);
        assertEquals(added.message, "resolve", added.state);
        // The memberId passed to addPerson is echoed in the result, and the album grows back to
        // two.
        assertEquals(7, map(added).get("memberId"));
        assertEquals(2, count());
    }

    // F9, F10
    @Test
    public void deleteUserAndDeleteAll() throws InterruptedException {
        int id = (Integer) registered(face(0)).get("personId");
        registered(face(1));
        HostPromise del = new HostPromise();
        module.deleteUser(id, del);
        assertEquals("resolve", del.state);
        assertEquals(1, count());
        HostPromise again = new HostPromise();
        module.deleteUser(id, again);
        // Deleting an id that is no longer present rejects.
        assertEquals("reject", again.state);

        HostPromise all = new HostPromise();
        module.deleteAllUser(all);
        assertEquals("resolve", all.state);
        assertEquals(0, count());

        registered(face(0));
        HostPromise remove = new HostPromise();
        module.removeAllFace(remove);
        // removeAllFace resolves at once and empties the album on another thread.
        for (int i = 0; i < 100 && count() != 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, count());
    }

    // F11
    @Test
    public void compareFaceFeatureScoresOneFaceAboveTwo() {
        Object a = registered(face(0)).get("feature");
        // Variant 0 again, drawn larger and off centre in a 400x500 image: the same face in a
        // different picture, so s compares like with like.
        Object b = registered(FaceImages.face(0, 400, 500, 180, 260, 240)).get("feature");
        Object c = registered(face(1)).get("feature");
        HostPromise same = new HostPromise();
        module.compareFaceFeature(array(a), array(b), same);
        HostPromise differ = new HostPromise();
        module.compareFaceFeature(array(a), array(c), differ);
        double s = (Double) map(same).get("confidence");
        double d = (Double) map(differ).get("confidence");
        // The failure message shows both confidences.
        assertTrue(s + " vs " + d, s > d);
    }

    // F12: an ID-card photo against a live frame; 0 while no card is set.
    @Test
    public void cardPhotoMatchesALiveFrame() {
        byte[] live = FaceImages.nv21(cameraFace(0));
        // With no card feature set, the comparison returns exactly 0.
        assertEquals(0f, manager().compareWithCardFeature(live), 0f);

        HostPromise none = new HostPromise();
        // A blank card image is rejected because no face is found in it.
        module.setCardFeatureFromImage("file://" + save(FaceImages.blank(300, 400)), none);
        assertEquals("reject", none.state);
        // A location it cannot read gives no image.
        HostPromise unreadable = new HostPromise();
        module.setCardFeatureFromImage("data:image/png;base64,AAAA", unreadable);
        assertEquals("reject", unreadable.state);

        // The card photo is an upright file, whatever the camera's orientation.
        HostPromise card = new HostPromise();
        manager().dataOrientation = 90;
        module.setCardFeatureFromImage("file://" + save(FaceImages.face(0, 300, 400, 150, 190, 160)), card);
        // Orientation is put back to 0 so the live NV21 frames below are read upright.
        manager().dataOrientation = 0;
        // Success resolves with the integer 1.
        assertEquals(1, card.value);
        float score = manager().compareWithCardFeature(live);
        // 75 is the line used here: the same face scores at least 75 against the card, and variant
        // 1 scores below it.
        assertTrue("score " + score, score >= 75);
        assertTrue(manager().compareWithCardFeature(FaceImages.nv21(cameraFace(1))) < 75);
    }

    // F13: a known live face passes with its person and confidence.
    @Test
    public void faceDetectPassesARegisteredFace() {
        int id = (Integer) registered(face(0)).get("personId");
        HashMap<String, Object> result = frame(cameraFace(0));
        // The whole result map is the assertion text, so a failure shows every field.
        assertEquals(result.toString(), true, result.get("pass"));
        assertEquals(id, result.get("personId"));
        assertEquals(0, result.get("errorCode"));
        // A passed face reports errorCode 0, a confidence of at least 75 and a positive face
        // width.
        assertTrue((Double) result.get("confidence") >= 75);
        assertTrue((Double) result.get("width") > 0);
        // A masked face is searched with the occlusion features.
        HashMap<String, Object> masked = frame(FaceImages.maskedFace(640, 480));
        assertEquals(masked.toString(), id, masked.get("personId"));
        assertEquals(true, masked.get("pass"));
    }

    @Test
    public void faceDetectRefusesUnknownAndMissingFaces() {
        registered(face(0));
        HashMap<String, Object> unknown = frame(cameraFace(1));
        assertEquals(false, unknown.get("pass"));
        // A face not in the album gives pass false with errorCode -3.
        assertEquals(-3, unknown.get("errorCode"));

        HashMap<String, Object> empty = frame(FaceImages.blank(640, 480));
        assertEquals(false, empty.get("pass"));
        // A frame with no face gives pass false and the same no-face message registration uses.
        assertEquals("检测不到人脸", empty.get("message"));
    }

    // A known face that fails liveness (a flat, low-contrast print of it) does not pass: -2.
    @Test
    public void faceDetectRefusesAFaceFailingLiveness() {
        registered(face(0));
        Bitmap print = cameraFace(0);
        // Reads the whole 640x480 frame into one array, row stride 640.
        int[] px = new int[640 * 480];
        print.getPixels(px, 0, 640, 0, 0, 640, 480);
        for (int i = 0; i < px.length; i++) {
            // half way to the ground colour rgb(90, 110, 130)
            int c = px[i];
            // Each channel is averaged with the ground value. For example, red 250 becomes (250 +
            // 90) / 2 = 170, while pure ground stays 90, so contrast is halved.
            px[i] = Color.rgb((Color.red(c) + 90) / 2, (Color.green(c) + 110) / 2, (Color.blue(c) + 130) / 2);
        }
        print.setPixels(px, 0, 640, 0, 0, 640, 480);
        HashMap<String, Object> result = frame(print);
        assertEquals(result.toString(), false, result.get("pass"));
        assertEquals(-2, result.get("errorCode"));
    }
}
