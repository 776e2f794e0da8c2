package quavovik.api.enity;

import java.io.Serializable;

/**
 * One album match: the person's id and how closely the searched feature matches it (0..100).
 */
public class YMPerson implements Serializable {
    private int personId;
    private float confidence;

    public YMPerson(int personId, float confidence) {
        this.personId = personId;
        this.confidence = confidence;
    }

    public int getPersonId() {
        return personId;
    }

    public float getConfidence() {
        return confidence;
    }
}
