/*
 * Screens tracked faces frame by frame before recognition and keeps, per track id, the
 * best-scoring frame seen so far. Callers call init to get a native quality handle, pass each
 * frame with its detected faces to faceAvailabilityCheck, and call unInit when done. Each face is
 * tested in turn for head pose, closeness to the image border and landmark distance. Faces that
 * pass are scored natively, and the score decides whether the stored frame is replaced and whether
 * the track is flagged for recognition. The per-track map persists across calls and is what the
 * check returns.
 */
package quavovik.api.core;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.FaceAvailabilityInfo;
import quavovik.api.enity.YMFace;
import quavovik.jni.RSFaceJni;

/**
 * face availability check
 * 这个类用于判定人脸是否可用
 */
public class RSFaceAvailability extends RSInstanceTransaction {
    private static final String TAG = RSFaceAvailability.class.getSimpleName();
    private int borderLimit = 0;   //距离图像边缘多少像素以内视为太靠近边缘
    private int frameInterval = 3;//低质量帧数达到多少后仍进行识别
    private int faceAngleLimit = 30;//人脸yaw 和 pitch，roll角度限制
    /**
     * Per-axis limits that the pose check actually compares; both setFaceAngleLimit overloads
     * write them.
     */
    private int yawLimit = 30;
    private int rollLimit = 30;
    private int pitchLimit = 30;
    private int qualityThreshold = 6;//人脸质量限制，默认6
    private int pupilDistanceThreshold = 50; //瞳距阈值,默认50px

    public RSFaceAvailability(RSLicense instance) {
        licHandler = instance.handle;
    }

    /**
     * -1 means no native quality handle is held; unInit releases the handle only when it differs
     * from -1, then resets it.
     */
    private long handleFaceQuality = -1;
    private boolean logEnable = false;

    @Override
    public void init() {
        handleFaceQuality = RSFaceJni.rsInitFaceQuality(licHandler);
    }

    @Override
    public void unInit() {
        if (-1 != handleFaceQuality) {
            RSFaceJni.rsUnInitFaceQuality(handleFaceQuality);
            handleFaceQuality = -1;
        }
    }

    /**
     * Per-track state kept between frames. faceAvailabilityCheck both fills this map and returns
     * it, so entries for tracks absent from the current frame are still present.
     */
    private HashMap<Integer, FaceAvailabilityInfo> qualityMap = new HashMap<>();

    /**
     * 判断人脸数据是否符合要求
     *
     * @param isPupilDistanceFilter 是否过滤瞳距小的人脸
     * @return 以trackId为键的人脸可用性信息，无人脸或图像为空时返回null
     */
    public HashMap<Integer, FaceAvailabilityInfo> faceAvailabilityCheck(byte[] yuv, byte[] ir, int imgWidth, int imgHeight, int imgRotate, boolean isPupilDistanceFilter, List<YMFace> faces) {
        // Returns null for a null or empty face list or a null YUV frame, before the map is
        // touched.
        if (null == faces || faces.size() == 0) {
            return null;
        }
        if (null == yuv) {
            //图片是空的话，直接返回
            return null;
        }
        // Caps growth: once more than 50 tracks are stored, the whole map is dropped, losing every
        // track's best frame and low-quality count, and rebuilding starts with this frame's faces.
        if (qualityMap.size() > 50) {
            qualityMap.clear();
        }
        for (int i = 0; i < faces.size(); i++) {
            YMFace ymFace = faces.get(i);
            int trackId = ymFace.getTrackId();
            FaceAvailabilityInfo info;
            if (qualityMap.containsKey(trackId)) {
                //已记录过该trackId，沿用之前的信息
                info = qualityMap.get(trackId);
            } else {
                info = new FaceAvailabilityInfo();
                info.trackId = trackId;
                qualityMap.put(trackId, info);
            }
            String faceInfo = "";
            float[] headpose = ymFace.getHeadpose();
            // Index 0 is checked against the roll limit, 1 against pitch and 2 against yaw. A
            // rejected face keeps its earlier info apart from the message, and is not scored.
            if (Math.abs(headpose[0]) > rollLimit || Math.abs(headpose[1]) > pitchLimit || Math.abs(headpose[2]) > yawLimit) {
                info.info = "角度不佳";
                if (logEnable) {
                    Log.e(TAG, "faceAvailabilityCheck: " + info.info);
                }
                continue;
            }
            if (borderLimit > 0) {
                //判断人脸距离边框
                float[] rect = ymFace.getRect();
                int rightLimit;
                int bottomLimit;
                // For 90 or 270 rotation the face rectangle lies in the rotated frame, so width
                // and height swap. Example: a 640x480 frame with borderLimit 20 and rotation 90
                // gives rightLimit 460 and bottomLimit 620.
                if (imgRotate == 90 || imgRotate == 270) {
                    rightLimit = imgHeight - borderLimit;
                    bottomLimit = imgWidth - borderLimit;
                } else {
                    rightLimit = imgWidth - borderLimit;
                    bottomLimit = imgHeight - borderLimit;
                }
                // The rectangle is read as x, y, width, height; the face fails if any edge lies
                // within borderLimit pixels of the frame edge.
                if (rect[0] < borderLimit || rect[0] + rect[2] > rightLimit || rect[1] < borderLimit || rect[1] + rect[3] > bottomLimit) {
                    //人脸靠近边缘
                    info.info = "人脸位于边缘";
                    if (logEnable) {
                        Log.e(TAG, "faceAvailabilityCheck: " + info.info);
                    }
                    continue;
                }
            }
            if (isPupilDistanceFilter) {
                // Faces whose landmark distance is below the threshold (default 50 px) are skipped
                // without scoring.
                float mPupilDistance = getPupilDistance(ymFace);
                if (mPupilDistance < pupilDistanceThreshold) {
                    info.info = "瞳距小于" + pupilDistanceThreshold + "px";
                    if (logEnable) {
                        Log.e(TAG, "faceAvailabilityCheck: " + info.info);
                    }
                    continue;
                }
            }
            float[] landmark = ymFace.getLandmarks();
            // Uses handleFaceQuality from init; the native score is narrowed to int and also
            // written back onto the face.
            int score = (int) RSFaceJni.rsGetFaceQualityScore(handleFaceQuality, yuv, imgWidth, imgHeight, imgRotate, landmark);
            ymFace.setFaceQuality(score);
            faceInfo += ("tid-" + trackId + "   quality-" + score);
            // Only a strictly higher score replaces the stored frame, so ties keep the earlier
            // one. The buffers are copied so the kept frame does not change if the caller later
            // reuses its arrays; the IR copy is refreshed only when an IR frame is given.
            if (score > info.faceQuality) {
                //记录比较好的rgb图片信息
                info.faceQuality = score;
                info.bytes = new byte[yuv.length];
                System.arraycopy(yuv, 0, info.bytes, 0, yuv.length);
                if (ir != null) {
                    info.irBytes = new byte[ir.length];
                    System.arraycopy(ir, 0, info.irBytes, 0, ir.length);
                }
                float[] rect2 = ymFace.getRect();
                info.rect = new float[]{rect2[0], rect2[1], rect2[2], rect2[3]};
                faceInfo += "  update best quality";
            }
            // Example with threshold 6 and frameInterval 3: scores 4, 5, 3 on three calls raise
            // lowQualityTimes to 3 and set isRecognition on the third call. Any score of 6 or more
            // sets it at once, and nothing here sets it back to false.
            if (score < qualityThreshold) {
                //低质量帧数加1
                info.lowQualityTimes++;
                if (info.lowQualityTimes >= frameInterval) {
                    if (!info.isRecognition) {
                        //低质量帧数达到间隔后也进行识别
                        info.isRecognition = true;
                    }
                }
            } else {
                info.isRecognition = true;//质量在可以的范围内，肯定需要识别一下
            }
            if (logEnable) {
                faceInfo += "  " + info.isRecognition;
                Log.e(TAG, faceInfo);
            }
        }
        return qualityMap;
    }

    public int getFrameInterval() {
        return frameInterval;
    }

    /**
     * Clamps to 1..5, so 0 becomes 1 and 8 becomes 5.
     */
    public void setFrameInterval(int frameInterval) {
        if (frameInterval <= 1) {
            frameInterval = 1;
        }
        if (frameInterval > 5) {
            frameInterval = 5;
        }
        this.frameInterval = frameInterval;
    }

    public int getFaceAngleLimit() {
        return faceAngleLimit;
    }

    /**
     * 设置人脸角度的最大度数，限定在10到35之间
     */
    public void setFaceAngleLimit(int faceAngleLimit) {
        // Clamps to 10..35 and applies the same limit to yaw, pitch and roll; 40 becomes 35.
        if (faceAngleLimit <= 10) {
            faceAngleLimit = 10;
        }
        if (faceAngleLimit >= 35) {
            faceAngleLimit = 35;
        }
        this.yawLimit = faceAngleLimit;
        this.pitchLimit = faceAngleLimit;
        this.rollLimit = faceAngleLimit;
        this.faceAngleLimit = faceAngleLimit;
    }

    /**
     * Sets each axis directly, with no clamping, and leaves faceAngleLimit unchanged.
     */
    public void setFaceAngleLimit(int yaw, int pitch, int roll) {
        this.yawLimit = yaw;
        this.pitchLimit = pitch;
        this.rollLimit = roll;
    }

    public int getBorderLimit() {
        return borderLimit;
    }

    /**
     * Zero or less turns the border check off.
     */
    public void setBorderLimit(int borderLimit) {
        this.borderLimit = borderLimit;
    }

    public int getQualityThreshold() {
        return qualityThreshold;
    }

    /**
     * 设置质量阈值
     */
    public void setQualityThreshold(int qualityThreshold) {
        this.qualityThreshold = qualityThreshold;
    }

    /**
     * 是否打开日志输出
     */
    public void setLogEnable(boolean enable) {
        this.logEnable = enable;
    }

    /**
     * 获取瞳距
     */
    public float getPupilDistance(YMFace mFace) {
        if (mFace == null) {
            Log.e(TAG, "getPupilDistance() : face == null");
            return 0;
        }
        float inter_pupil_starx = 0;
        float inter_pupil_stary = 0;
        float inter_pupil_endx = 0;
        float inter_pupil_endy = 0;

        float[] faceLandMarks = mFace.getLandmarks();
        // Takes the Euclidean distance between the coordinate pairs at indices 14/15 and 20/21 of
        // the landmark array, truncated to a whole number; for example, points 3 apart in x and 4
        // in y give 5.
        inter_pupil_starx = faceLandMarks[15];
        inter_pupil_stary = faceLandMarks[14];
        inter_pupil_endx = faceLandMarks[21];
        inter_pupil_endy = faceLandMarks[20];
        return (int) Math.sqrt(Math.pow((inter_pupil_starx - inter_pupil_endx), 2) + Math.pow((inter_pupil_stary - inter_pupil_endy), 2));//瞳距
    }


}
