/*
 * Carries the data kept for one tracked face (a track id, a quality score, raw image bytes, a
 * rect, a count, a hint message, an index and an optional feature vector) as a plain mutable
 * holder. Whether arrays are copied depends on how they come in. The seven-argument constructor,
 * setData and setRect copy their input. The eight-argument constructor and setFeature keep the
 * caller's array. Every getter hands out the stored array itself, so writes through it change this
 * object.
 */
package quavovik.api.enity;

import java.util.Arrays;

public class OptimizationData {
    private int trackId;
    /**
     * Starts at -1, so an object made with the no-argument constructor reports -1 until
     * setFaceQuality is called.
     */
    private long faceQuality = -1;
    private byte[] data;
    private float[] rect;
    private int analizeCount = 0;
    private HintMsg hintMsg;
    private int maxIndex;
    private float[] feature;


    public OptimizationData() {
    }

    /**
     * Copies data and rect into new arrays so later edits by the caller do not reach this object;
     * a null for either throws NullPointerException when its length is read.
     */
    public OptimizationData(int trackId, long faceQuality, byte[] data, float[] rect,
                            int analizeCount, HintMsg hintMsg, int maxIndex) {
        this.trackId = trackId;
        this.faceQuality = faceQuality;
        this.data = new byte[data.length];
        this.rect = new float[rect.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
        System.arraycopy(rect, 0, this.rect, 0, rect.length);
        this.analizeCount = analizeCount;
        this.hintMsg = hintMsg;
        this.maxIndex = maxIndex;
    }

    /**
     * Keeps all four arrays by reference, so this object and the caller share them; unlike the
     * seven-argument constructor, nulls are accepted here.
     */
    public OptimizationData(int trackId, long faceQuality, byte[] data, float[] rect,
                            int analizeCount, HintMsg hintMsg, int maxIndex, float[] feature) {
        this.trackId = trackId;
        this.faceQuality = faceQuality;
        this.data = data;
        this.rect = rect;
        this.analizeCount = analizeCount;
        this.hintMsg = hintMsg;
        this.maxIndex = maxIndex;
        this.feature = feature;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public long getFaceQuality() {
        return faceQuality;
    }

    public void setFaceQuality(long faceQuality) {
        this.faceQuality = faceQuality;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Stores a fresh copy of the argument; a null argument throws NullPointerException.
     */
    public void setData(byte[] data) {
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    public float[] getRect() {
        return rect;
    }

    public void setRect(float[] rect) {
        this.rect = new float[rect.length];
        System.arraycopy(rect, 0, this.rect, 0, rect.length);
    }

    public int getAnalizeCount() {
        return analizeCount;
    }

    public void setAnalizeCount(int analizeCount) {
        this.analizeCount = analizeCount;
    }

    public HintMsg getHintMsg() {
        return hintMsg;
    }

    public void setHintMsg(HintMsg hintMsg) {
        this.hintMsg = hintMsg;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    public float[] getFeature() {
        return feature;
    }

    /**
     * Unlike setData and setRect, this keeps the caller's array without copying it.
     */
    public void setFeature(float[] feature) {
        this.feature = feature;
    }

    /**
     * Prints every element of data, so the string grows with the image size.
     */
    @Override
    public String toString() {
        return "OptimizationData{" +
                "trackId=" + trackId +
                ", faceQuality=" + faceQuality +
                ", data=" + Arrays.toString(data) +
                ", rect=" + Arrays.toString(rect) +
                ", analizeCount=" + analizeCount +
                ", hintMsg=" + hintMsg +
                ", maxIndex=" + maxIndex +
                ", feature=" + Arrays.toString(feature) +
                '}';
    }
}
