package quavovik.api.core;

import android.util.Log;

import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMPerson;

/**
 * Thin wrapper. Every call forwards to the one process-wide RSFaceRecognitionImp, so all wrappers
 * share a single album and native handle.
 */
public class RSFaceRecognition extends RSInstanceTransaction {

    private static final String TAG = RSFaceRecognition.class.getSimpleName();
    private RSFaceRecognitionImp instance;


    /**
     * db_path takes effect only when the first wrapper in the process is created; later paths are
     * ignored. getInstance throws an Error if that first path does not exist.
     */
    public RSFaceRecognition(RSLicense lic, String db_path) {
        this.instance = RSFaceRecognitionImp.getInstance(lic, db_path);
    }

    @Override
    public void init() {
        if (instance == null) {
            Log.e(TAG, "RSFaceRecognitionImp initialize fail !");
        } else {
            // The argument is not used by the Imp, which opens the path given at first
            // construction. Each init increments a shared count, and native init happens only for
            // the first.
            handle = instance.init(null);
        }
    }

    @Override
    public void unInit() {
        if (instance != null) {
            // Must balance init. The native album is released only after every init in the process
            // has been matched.
            instance.unInit();
        }
    }

    public void setRecognitionConfidence(float confidence) {
        instance.setRecognitionConfidence(confidence);
    }

    /**
     * clear person list
     */
    public void resetAlbum() {

        instance.resetAlbum();
    }

    /**
     * create one by face feature only
     *
     * @param face_feature face feature
     * @return ==0 success, !=0 fail
     */
    public int personCreate(float[] face_feature, int db) {

        return instance.personCreate(face_feature, db);
    }

    public int personCreate(float[] face_feature) {

        // 200 is the algo class used by every overload that takes none; the Imp uses the same
        // default.
        return instance.personCreate(face_feature, 200);
    }

    /**
     * create a person with name
     *
     * @param face_feature face feature
     */
    public int personCreateWithName(float[] face_feature, int db, String name) {

        return instance.personCreateWithName(face_feature, db, name);
    }

    public int personCreateWithName(float[] face_feature, String name) {

        return instance.personCreateWithName(face_feature, 200, name);
    }

    /**
     * add a new face feature to a person
     *
     * @param person_id    person id
     * @param face_feature face feature
     * @return ==0 success,  !=0   fail
     */
    public int personAddFace(int person_id, float[] face_feature, int db) {

        return instance.personAddFace(person_id, face_feature, db);
    }

    public int personAddFace(int person_id, float[] face_feature) {

        return instance.personAddFace(person_id, face_feature, 200);
    }

    /**
     * delete person
     *
     * @param uuid uuid string
     * @return ==0 success , !=0 fail
     */
    public int personDelete(String uuid) {

        // Ids of 0 or less, including -1 for an unknown uuid, are returned as they are without a
        // delete.
        return instance.personDelete(uuid);
    }

    /**
     * delete person
     *
     * @return ==0 success , !=0 fail
     */
    public int personDelete(int person_id) {

        return instance.personDelete(person_id);
    }

    /**
     * 检索person 所有的facefeature
     */
    public List<float[]> getFaceFeaturesByPersonId(int personid) {

        return instance.getFaceFeaturesByPersonId(personid);
    }


    /**
     * 检索person
     *
     * @return similar person list
     */
    public List<YMPerson> findSimilarPerson(float[] face_feature, int db) {

        return instance.findSimilarPerson(face_feature, db);
    }

    public List<YMPerson> findSimilarPerson(float[] face_feature) {

        return instance.findSimilarPerson(face_feature, 200);
    }

    public YMPerson faceIdentification(float[] face_feature, int algo_class) {

        return instance.faceIdentification(face_feature, algo_class);
    }

    public YMPerson faceIdentification(float[] face_feature) {
        // Returns only the first entry of the native search, or null when there are no matches or
        // the search fails.
        return faceIdentification(face_feature, 200);
    }

    /**
     * 获得人脸id列表
     */
    public List<Integer> getEnrolledPersonIds() {
        return instance.getEnrolledPersonIds();
    }

    /**
     * set uuid
     */
    public void setUuid(int person_id, String uuid) {
        instance.setUuid(person_id, uuid);
    }

    /**
     * 根据personId获取uuid
     */
    public String getUuid(int person_id) {
        return instance.getUuid(person_id);
    }

    /**
     * get person id by uuid
     *
     * @return int =person id,-1:not exist
     */
    public int getPersonIdByUuid(String uuid) {
        // Scans every enrolled person with one native lookup each.
        return instance.getPersonIdByUuid(uuid);
    }

    public int getAlbumSize() {
        return instance.getAlbumSize();
    }

    /**
     * 根据人脸id 获取人脸数
     *
     * @param personid 人脸id
     */
    public int getFaceCountByPersonId(int personid) {
        return instance.getFaceCountByPersonId(personid);
    }

}
