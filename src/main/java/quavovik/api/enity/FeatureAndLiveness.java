package quavovik.api.enity;

/**
 * A face feature and the liveness result taken from the same frame.
 */
public class FeatureAndLiveness {
    private float[] feature;
    private float[] liveness;

    public FeatureAndLiveness(float[] feature, float[] liveness) {
        this.feature = feature;
        this.liveness = liveness;
    }

    public float[] getFeature() {
        return feature;
    }

    public float[] getLiveness() {
        return liveness;
    }
}
