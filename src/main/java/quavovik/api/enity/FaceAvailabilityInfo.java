package quavovik.api.enity;

/**
 * What RSFaceAvailability keeps for one trackId across frames: the best frame so far and the
 * low-quality count.
 */
public class FaceAvailabilityInfo {
    public int trackId;
    /**
     * Why the face was last rejected, empty while it passes.
     */
    public String info = "";
    /**
     * Starts below any quality score, so the first scored frame is always kept.
     */
    public int faceQuality = -1;
    public byte[] bytes;
    public byte[] irBytes;
    public float[] rect;
    public int lowQualityTimes;
    public boolean isRecognition;
}
