/*
 * Holds a single process-wide native face-recognition engine, bound to a license handle and a
 * database path, and exposes enrollment, lookup and deletion of persons through it. getInstance
 * creates the instance lazily. init(String) and unInit count users, so the native engine is
 * created on the first init and released only when unInit calls match init calls. Every operation
 * is synchronized on the instance, checks that the handle is set, and maps native failure codes to
 * -1 or null. Features must be 512 floats, and the algorithm class defaults to 200.
 */
package quavovik.api.core;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMPerson;
import quavovik.jni.RSFaceJni;

class RSFaceRecognitionImp extends RSInstanceTransaction {

    private static final String TAG = RSFaceRecognitionImp.class.getSimpleName();
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile RSFaceRecognitionImp instance = null;
    private String db_path;
    /**
     * Count callers of init(String) and unInit; both return to 0 after the native release.
     */
    private int initCount = 0;
    private int unInitCount = 0;

    private RSFaceRecognitionImp(RSLicense lic, String db_path) {
        licHandler = lic.handle;
        this.db_path = db_path;
        // Construction throws an Error, not an exception, when the database path does not exist;
        // getInstance passes it on and leaves instance null.
        File file = new File(db_path);
        if (file.exists() == false) {
            throw new Error("dp path not exists!!!");
        }
    }

    /**
     * Once the instance exists, later lic and db_path arguments are ignored and the first ones
     * stay in effect.
     */
    public static RSFaceRecognitionImp getInstance(RSLicense lic, String db_path) {
        if (RSFaceRecognitionImp.instance == null) {
            synchronized (RSFaceRecognitionImp.class) {
                if (RSFaceRecognitionImp.instance == null) {
                    RSFaceRecognitionImp.instance = new RSFaceRecognitionImp(lic, db_path);
                }
            }
        }
        return RSFaceRecognitionImp.instance;
    }

    /**
     * The db_path argument is not used; the path given at construction is. Only the first caller,
     * or the first after a full release, creates the native engine, and every caller gets the same
     * handle. Example: two inits followed by one unInit leave the engine running.
     */
    public synchronized long init(String db_path) {
        if (initCount <= 0) {
            init();
        }
        initCount++;
        return handle;
    }

    @Override
    public synchronized void init() {
        handle = RSFaceJni.rsInitFaceRecognition(licHandler, db_path);
    }

    @Override
    public synchronized void unInit() {
        // Calls after the engine is released are logged and not counted, so extra unInit calls
        // cannot push unInitCount past initCount.
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        unInitCount++;
        // Release happens only once every init is matched. The handle and the counters then
        // reset, so the next init reinitializes natively.
        if (initCount == unInitCount) {
            RSFaceJni.rsUnInitFaceRecognition(handle);
            handle = -1;
            initCount = 0;
            unInitCount = 0;
        }
    }

    synchronized void setRecognitionConfidence(float confidence) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsRecognitionSetConfidence(handle, confidence);
    }

    synchronized void resetAlbum() {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsRecognitionResetAlbum(handle);
    }

    synchronized void setUuid(int person_id, String uuid) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsRecognitionPersonSetUuid(handle, person_id, uuid);
    }

    synchronized String getUuid(int person_id) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        return RSFaceJni.rsRecognitionPersonGetUuid(handle, person_id);
    }

    synchronized int getPersonIdByUuid(final String uuid) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        // Linear scan with one native uuid lookup per enrolled person until a match. Returns -1
        // when uninitialized, when the id list cannot be read, or when no uuid matches.
        List<Integer> persons = getEnrolledPersonIds();
        if (persons == null) return -1;
        for (Integer personid : persons) {
            String uuid_s = RSFaceJni.rsRecognitionPersonGetUuid(handle, personid);
            if (uuid_s.equals(uuid)) return personid;
        }
        return -1;
    }

    /**
     * @return ==0 success, !=0 fail
     */
    synchronized int personDelete(String uuid) {
        // A lookup result of -1 is returned unchanged as the failure code; only a positive id
        // leads to deletion.
        int person_id = getPersonIdByUuid(uuid);
        if (person_id > 0) {
            return personDelete(person_id);
        } else {
            return person_id;
        }
    }

    /**
     * @return ==0 success, !=0 fail
     */
    synchronized int personDelete(int person_id) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        return RSFaceJni.rsRecognitionPersonDelete(handle, person_id);
    }

    synchronized int getFaceCountByPersonId(int personid) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        return RSFaceJni.rsGetFaceCountByPersonId(handle, personid);
    }

    synchronized int getAlbumSize() {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        return RSFaceJni.rsRecognitionGetAlbumSize(handle);
    }

    synchronized List<Integer> getEnrolledPersonIds() {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        ArrayList<Integer> pids = new ArrayList<>();
        // The native call fills pids in place; a nonzero return discards the list and gives null.
        long ret = RSFaceJni.rsGetEnrolledPersonIds(handle, pids);
        if (0 == ret) return pids;
        return null;
    }

    synchronized List<float[]> getFaceFeaturesByPersonId(int person_id) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        ArrayList<float[]> features = new ArrayList<>();
        long ret = RSFaceJni.rsGetFaceFeaturesByPersonId(handle, person_id, features);
        if (0 == ret) return features;
        return null;
    }

    private boolean checkFeature(final float[] face_feature) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return false;
        }
        // Rejects null or any length other than 512, so every create, add and search method
        // returns -1 or null before reaching native code.
        if (null == face_feature || face_feature.length != 512) {
            Log.e(TAG, "feature not permit");
            return false;
        }
        return true;
    }

    /**
     * create one by face feature only
     *
     * @param face_feature face feature
     * @return ==0 success, !=0 fail
     */
    synchronized int personCreate(final float[] face_feature) {

        // 200 is the algorithm class used whenever none is given, here and in the other overloads
        // without one.
        return personCreate(face_feature, 200);
    }

    synchronized int personCreate(final float[] face_feature, int algo_class) {
        if (!checkFeature(face_feature)) return -1;

        return RSFaceJni.rsRecognitionPersonCreate(handle, face_feature, algo_class);
    }

    /**
     * create a person with name
     *
     * @param face_feature face feature
     */
    synchronized int personCreateWithName(float[] face_feature, int algo_class, String name) {
        if (!checkFeature(face_feature)) return -1;

        return RSFaceJni.rsRecognitionPersonCreateWithName(handle, face_feature, algo_class, name);
    }

    /**
     * 添加人脸特征值数组
     *
     * @param person_id    人脸id
     * @param face_feature 特征值
     */
    synchronized int personAddFace(int person_id, float[] face_feature) {
        if (!checkFeature(face_feature)) return -1;
        return RSFaceJni.rsRecognitionPersonAddFace(handle, person_id, face_feature, 200);
    }

    synchronized int personAddFace(int person_id, float[] face_feature, int algo_class) {
        if (!checkFeature(face_feature)) return -1;
        return RSFaceJni.rsRecognitionPersonAddFace(handle, person_id, face_feature, algo_class);
    }

    synchronized YMPerson faceIdentification(final float[] face_feature) {
        return faceIdentification(face_feature, 200);
    }

    synchronized YMPerson faceIdentification(final float[] face_feature, final int algoType) {

        if (!checkFeature(face_feature)) return null;

        List<YMPerson> persons = new ArrayList<>();
        // Takes the first entry of the native result list as the match. Returns null if the search
        // failed, found nothing, or the feature was rejected.
        long ret = RSFaceJni.rsFindSimilarPerson(handle, face_feature, algoType, persons);
        if (0 != ret) {
            persons = null;
        }
        if (null != persons && persons.size() > 0) {
            return persons.get(0);
        }
        return null;
    }

    /**
     * 检索相似人脸列表
     */
    synchronized List<YMPerson> findSimilarPerson(final float[] face_feature) {
        return findSimilarPerson(face_feature, 200);
    }

    /**
     * 检索相似人脸列表，失败时返回null
     */
    synchronized List<YMPerson> findSimilarPerson(final float[] face_feature, int algoclass) {

        if (!checkFeature(face_feature)) return null;
        List<YMPerson> persons = new ArrayList<>();
        // Unlike faceIdentification, an empty list from a successful search is returned as is,
        // while null means failure or a rejected feature.
        long ret = RSFaceJni.rsFindSimilarPerson(handle, face_feature, algoclass, persons);
        if (0 != ret) {
            persons = null;
        }
        return persons;
    }
}
