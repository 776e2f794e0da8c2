/*
 * Holds the per-face results that callers fill in through setters: attributes, liveness scores,
 * identity, tracking and geometry arrays. It is Serializable so instances can be written out
 * whole. There is no logic beyond plain field access. Several int fields default to -1, and array
 * fields are shared with the caller rather than copied. Identity is written either piece by piece
 * or as a person id and confidence pair.
 */
package quavovik.api.enity;

import java.io.Serializable;

public class YMFace implements Serializable {
    /**
     * This field and the other ints set to -1 here (genderConfidence, age, liveness, livenessIR,
     * liveness3D, personId, helmet, occlusion) read -1 until their setter runs. That lets a reader
     * tell an unset value from a real 0.
     */
    private int gender = -1;
    private int genderConfidence = -1;
    private int age = -1;
    /**
     * Has no setter of its own; only setIdentifiedPerson writes it, so it stays 0 until an id is
     * assigned that way.
     */
    private int confidence;
    private int faceQuality;
    private int beautyScore;
    private boolean hasGlass;
    private boolean isEyeClose;
    private int liveness = -1;
    private int livenessIR = -1;
    private int liveness3D = -1;
    private boolean isMouthOpen;
    private boolean isSmile;
    private int personId = -1;
    /**
     * Has no -1 default, so an unset track id reads 0, the same as a real id of 0.
     */
    private int trackId;
    private float trackConfidence;
    private int helmet = -1;
    private int occlusion = -1;
    /**
     * customStr, personuuid and name start as null and no setter replaces null, so readers must
     * handle it.
     */
    private String customStr;
    private String personuuid;
    /**
     * Array fields are held by reference: each setter stores the caller's array and each getter
     * returns it, so edits on either side show up on the other.
     */
    private float[] rect;
    private float[] landmarks;
    private float[] emotions;
    private float[] aus;
    private float[] headpose;
    private float[] headOrientations;
    private int[] facialActions;
    private String name;
    /**
     * blur and brightness start at 0.0f with no separate unset marker, unlike the -1 int fields.
     */
    private float blur;
    private float brightness;

    public boolean isHasGlass() {
        return hasGlass;
    }

    public void setHasGlass(boolean hasGlass) {
        this.hasGlass = hasGlass;
    }

    public int getLiveness() {
        return liveness;
    }

    public void setLiveness(int liveness) {
        this.liveness = liveness;
    }

    public boolean isMouthOpen() {
        return isMouthOpen;
    }

    public void setMouthOpen(boolean mouthOpen) {
        isMouthOpen = mouthOpen;
    }

    public boolean isSmile() {
        return isSmile;
    }

    public void setSmile(boolean smile) {
        isSmile = smile;
    }

    public String getCustomStr() {
        return customStr;
    }

    public void setCustomStr(String customStr) {
        this.customStr = customStr;
    }

    /**
     * Changes only personId; confidence keeps the value from the last setIdentifiedPerson call, so
     * the two can fall out of step.
     */
    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    /**
     * Writes personId and confidence together, so the id and its score come from the same call.
     */
    public void setIdentifiedPerson(int personId, int confidence) {
        this.personId = personId;
        this.confidence = confidence;
    }

    public void setRect(float[] aRect) {
        rect = aRect;
    }

    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
    }

    public void setEmotions(float[] emotions) {
        this.emotions = emotions;
    }

    public void setAUs(float[] aus) {
        this.aus = aus;
    }

    public void setHeadPose(float[] headpose) {
        this.headpose = headpose;
    }


    public void setHeadOrientations(float[] headOrientations) {
        this.headOrientations = headOrientations;
    }

    /**
     * Stores into facialActions; the matching reader is getFacialActions.
     */
    public void setFacialAction(int[] facialAction) {
        this.facialActions = facialAction;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setFaceQuality(int faceQuality) {
        this.faceQuality = faceQuality;
    }

    public void setBeautyScore(int beautyScore) {
        this.beautyScore = beautyScore;
    }

    public float[] getLandmarks() {
        return this.landmarks;
    }

    public float[] getRect() {
        return this.rect;
    }

    public float[] getEmotions() {
        return this.emotions;
    }

    public float[] getAus() {
        return this.aus;
    }

    public float[] getHeadpose() {
        return this.headpose;
    }

    public int getPersonId() {
        return this.personId;
    }

    public int getConfidence() {
        return this.confidence;
    }

    public float[] getHeadOrientations() {
        return this.headOrientations;
    }

    public int[] getFacialActions() {
        return this.facialActions;
    }

    public int getGender() {
        return this.gender;
    }

    public int getFaceQuality() {
        return this.faceQuality;
    }

    public int getAge() {
        return this.age;
    }

    public int getBeautyScore() {
        return this.beautyScore;
    }

    public int getTrackId() {
        return this.trackId;
    }

    public float getTrackConfidence() {
        return this.trackConfidence;
    }

    public void setTrackConfidence(float trackConfidence) {
        this.trackConfidence = trackConfidence;
    }

    public int getGenderConfidence() {
        return genderConfidence;
    }

    public void setGenderConfidence(int genderConfidence) {
        this.genderConfidence = genderConfidence;
    }

    public boolean isEyeClose() {
        return isEyeClose;
    }

    public void setEyeClose(boolean eyeClose) {
        isEyeClose = eyeClose;
    }

    public String getPersonuuid() {
        return personuuid;
    }

    public void setPersonuuid(String personuuid) {
        this.personuuid = personuuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHelmet() {
        return helmet;
    }

    public void setHelmet(int helmet) {
        this.helmet = helmet;
    }

    public int getOcclusion() {
        return occlusion;
    }

    public void setOcclusion(int occlusion) {
        this.occlusion = occlusion;
    }

    public int getLivenessIR() {
        return livenessIR;
    }

    public void setLivenessIR(int livenessIR) {
        this.livenessIR = livenessIR;
    }

    public int getLiveness3D() {
        return liveness3D;
    }

    public void setLiveness3D(int liveness3D) {
        this.liveness3D = liveness3D;
    }

    public float getBlur() {
        return blur;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
