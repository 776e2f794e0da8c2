package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

import quavovik.jni.RSFaceJni;

/**
 * Static wrappers over the native face library. Inputs are checked on the Java side so null arrays
 * never reach native code. Failures are logged and signalled by a sentinel return rather than
 * thrown.
 */
public class RSUtil {
    static private final String TAG = RSUtil.class.getSimpleName();


    /**
     * 人脸特征转化为半精度
     *
     * @param feature_float：float特征
     * @return 半精度特征，存储在char数组中，长度与输入相同
     */
    public static char[] convertFeatureToHalf(float[] feature_float) {
        // The output is sized to the input here because the native call fills a caller-supplied
        // array. Each char only holds one 16-bit half-precision value. An empty input gives an
        // empty result, and a null input throws at .length.
        char[] feature_char = new char[feature_float.length];
        RSFaceJni.rsUtilNativeFloat2Half(feature_float, feature_char, feature_float.length);
        return feature_char;
    }

    /**
     * 人脸特征转化为浮点
     *
     * @param feature_char：半精度特征
     * @return float特征，长度与输入相同
     */
    public static float[] convertFeatureToFloat(char[] feature_char) {
        // The same contract in reverse: one float per stored 16-bit value, so a 512-entry char
        // feature gives a 512-entry float feature.
        float[] feature_float = new float[feature_char.length];
        RSFaceJni.rsUtilNativeHalf2Float(feature_char, feature_float, feature_char.length);
        return feature_float;
    }

    /**
     * 根据人脸框裁剪人脸照片并存储
     *
     * @param pimg_byte ：图像数据
     * @param width     ：图片宽度
     * @param height    ：图片高度
     * @param img_rotate：图像旋转角度
     * @param rect      ：人脸框
     * @param outfile   ：保存路径
     */
    public static void cropFaceByRect(byte[] pimg_byte, int width, int height, int img_rotate, float[] rect, String outfile) {
        // A null image or rect is logged and ignored. The method is void, so the caller gets no
        // sign that nothing was written. Width, height and rotation are passed through unchecked.
        if (pimg_byte == null) {
            Log.e(TAG, "data is null");
            return;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return;
        }
        // The sixth argument selects the pixel layout: 0 here, 1 in the grayscale variants and 2
        // in the YV12 variants. Keep these codes matched with the save and Bitmap methods for the
        // same layout.
        RSFaceJni.rsUtilNativeCropFace(pimg_byte, width, height, img_rotate, rect, 0, outfile);
    }

    /**
     * 根据人脸框裁剪人脸照片并存储
     *
     * @param pimg_yv12 ：图像数据YV12格式
     * @param width     ：图片宽度
     * @param height    ：图片高度
     * @param img_rotate：图像旋转角度
     * @param rect      ：人脸框
     * @param outfile   ：保存路径
     */

    public static void cropFaceByRectYV12(byte[] pimg_yv12, int width, int height, int img_rotate, float[] rect, String outfile) {
        if (pimg_yv12 == null) {
            Log.e(TAG, "data is null");
            return;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return;
        }
        RSFaceJni.rsUtilNativeCropFace(pimg_yv12, width, height, img_rotate, rect, 2, outfile);
    }

    /**
     * 根据人脸框裁剪人脸照片并存储
     *
     * @param pimg_gray：图像数据灰度图
     * @param width       ：图片宽度
     * @param height      ：图片高度
     * @param img_rotate：图像旋转角度
     * @param rect        ：人脸框
     * @param outfile     ：保存路径
     */
    public static void cropGrayFaceByRect(byte[] pimg_gray, int width, int height, int img_rotate, float[] rect, String outfile) {
        if (pimg_gray == null) {
            Log.e(TAG, "data is null");
            return;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return;
        }
        RSFaceJni.rsUtilNativeCropFace(pimg_gray, width, height, img_rotate, rect, 1, outfile);
    }

    /**
     * 存储红外图像
     *
     * @param pimg_buffer ：图像数据Buffer
     * @param width       ：图片宽度
     * @param height      ：图片高度
     * @param img_rotate：图像旋转角度
     * @param outfile     ：保存路径
     */
    public static void saveIRByteBuffer(ByteBuffer pimg_buffer, int width, int height, int img_rotate, String outfile) {
        if (pimg_buffer == null) {
            Log.e(TAG, "data is null");
            return;
        }
        // Only the buffer is checked. The layout code is fixed at 0, so there is no grayscale or
        // YV12 form of this call.
        RSFaceJni.rsUtilNativeSaveIRByteBuffer(pimg_buffer, width, height, img_rotate, 0, outfile);
    }

    /**
     * 存储图像
     *
     * @param pimg_byte ：图像数据
     * @param width     ：图片宽度
     * @param height    ：图片高度
     * @param img_rotate：图像旋转角度
     * @param outfile   ：保存路径
     */
    public static void saveImg(byte[] pimg_byte, int width, int height, int img_rotate, String outfile) {
        if (pimg_byte == null) {
            Log.e(TAG, "data is null");
            return;
        }
        RSFaceJni.rsUtilNativeSaveImg(pimg_byte, width, height, img_rotate, 0, outfile);
    }

    /**
     * 存储图像
     *
     * @param pimg_yv12 ：图像数据YV12
     * @param width     ：图片宽度
     * @param height    ：图片高度
     * @param img_rotate：图像旋转角度
     * @param outfile   ：保存路径
     */
    public static void saveImgYV12(byte[] pimg_yv12, int width, int height, int img_rotate, String outfile) {
        if (pimg_yv12 == null) {
            Log.e(TAG, "data is null");
            return;
        }
        RSFaceJni.rsUtilNativeSaveImg(pimg_yv12, width, height, img_rotate, 2, outfile);
    }

    /**
     * 存储图像
     *
     * @param pimg_gray ：图像数据灰度图
     * @param width       ：图片宽度
     * @param height      ：图片高度
     * @param img_rotate：图像旋转角度
     * @param outfile     ：保存路径
     */
    public static void saveImgGray(byte[] pimg_gray, int width, int height, int img_rotate, String outfile) {
        if (pimg_gray == null) {
            Log.e(TAG, "data is null");
            return;
        }
        RSFaceJni.rsUtilNativeSaveImg(pimg_gray, width, height, img_rotate, 1, outfile);
    }

    /**
     * 根据人脸框裁剪人脸照片并存为Bitmap
     *
     * @param pimg_byte ：图像数据
     * @param width     ：图片宽度
     * @param height    ：图片高度
     * @param img_rotate：图像旋转角度
     * @param rect      ：人脸框
     * @return ：裁剪之后的人脸图像，存储为Bitmap
     */
    public static Bitmap cropFaceByRect(byte[] pimg_byte, int width, int height, int img_rotate, float[] rect) {
        // Bitmap variant with the same checks as the file-writing overload. On bad input it
        // returns null, so callers must null-check the result.
        if (pimg_byte == null) {
            Log.e(TAG, "data is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        return RSFaceJni.rsUtilNativeCropBitmap(pimg_byte, width, height, img_rotate, rect, 0);
    }

    /**
     * 根据人脸框裁剪人脸照片并存为Bitmap
     *
     * @param pimg_yv12    ：图像数据YV12格式
     * @param width        ：图片宽度
     * @param height       ：图片高度
     * @param img_rotate ：图像旋转角度
     * @param rect         ：人脸框
     * @return ：裁剪之后的人脸图像，存储为Bitmap
     */
    public static Bitmap cropFaceByRectYV12(byte[] pimg_yv12, int width, int height, int img_rotate, float[] rect) {
        if (pimg_yv12 == null) {
            Log.e(TAG, "data is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        return RSFaceJni.rsUtilNativeCropBitmap(pimg_yv12, width, height, img_rotate, rect, 2);
    }


    /**
     * 根据人脸框裁剪人脸照片并存为Bitmap
     *
     * @param pimg_gray：图像数据灰度图
     * @param width       ：图片宽度
     * @param height      ：图片高度
     * @param img_rotate    ：图像旋转角度
     * @param rect            ：人脸框
     * @return ：裁剪之后的人脸图像，存储为Bitmap
     */
    public static Bitmap cropGrayFaceByRect(byte[] pimg_gray, int width, int height, int img_rotate, float[] rect) {
        if (pimg_gray == null) {
            Log.e(TAG, "data is null");
            return null;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        return RSFaceJni.rsUtilNativeCropBitmap(pimg_gray, width, height, img_rotate, rect, 1);
    }

    /**
     * 人证比对相似度
     *
     * @param feature0:浮点特征
     * @param feature1:浮点特征
     * @return -1则上述传入参数为空或维度不一样
     *
     */
    public static float compareFaceFeatureIdcard(float[] feature0, float[] feature1) {
        // -1 is the error value for a null feature or mismatched lengths. The length check keeps
        // features of different dimension from reaching the native comparison.
        if (feature0 == null) {
            Log.e(TAG, "feature1 is null");
            return -1f;
        }
        if (feature1 == null) {
            Log.e(TAG, "feature2 is null");
            return -1f;
        }
        if (feature0.length != feature1.length) {
            Log.e(TAG, "feature not pair");
            return -1f;
        } else {
            return RSFaceJni.rsCompareFaceFeatureIdcard(feature0, feature1);
        }
    }

    /**
     * 遮挡人证比对相似度
     *
     * @param feature0:浮点特征
     * @param feature1:浮点特征
     * @return -1则上述传入参数为空或维度不一样
     *
     */
    public static float compareFaceFeatureOcclusionIdcard(float[] feature0, float[] feature1) {
        // Same guards and -1 sentinel as compareFaceFeatureIdcard; only the native scoring routine
        // differs.
        if (feature0 == null) {
            Log.e(TAG, "feature1 is null");
            return -1f;
        }
        if (feature1 == null) {
            Log.e(TAG, "feature2 is null");
            return -1f;
        }
        if (feature0.length != feature1.length) {
            Log.e(TAG, "feature not pair");
            return -1f;
        } else {
            return RSFaceJni.rsCompareFaceFeatureIdcardOcclusion(feature0, feature1);
        }
    }

    /**
     * 判断人脸特征比对的相似度
     *
     * @param feature0:浮点特征
     * @param feature1:浮点特征
     * @return -1则上述传入参数为空或维度不一样
     *
     */
    public static float compareFaceFeature(float[] feature0, float[] feature1) {
        // Same guards and -1 sentinel as the other comparisons; only the native routine differs.
        if (feature0 == null) {
            Log.e(TAG, "feature1 is null");
            return -1f;
        }
        if (feature1 == null) {
            Log.e(TAG, "feature2 is null");
            return -1f;
        }
        if (feature0.length != feature1.length) {
            Log.e(TAG, "feature not pair");
            return -1f;
        } else {
            return RSFaceJni.rsCompareFaceFeature(feature0, feature1);
        }
    }

    /**
     * 遮挡人脸比对相似度
     *
     * @param feature0:浮点特征
     * @param feature1:浮点特征
     * @return -1则上述传入参数为空或维度不一样
     *
     */
    public static float compareFaceOcclusionFeature(float[] feature0, float[] feature1) {
        if (feature0 == null) {
            Log.e(TAG, "feature1 is null");
            return -1f;
        }
        if (feature1 == null) {
            Log.e(TAG, "feature2 is null");
            return -1f;
        }
        if (feature0.length != feature1.length) {
            Log.e(TAG, "feature not pair");
            return -1f;
        } else {
            return RSFaceJni.rsCompareFaceOcclusionFeature(feature0, feature1);
        }
    }

    /**
     * 判断人脸特征比对的相似度
     *
     * @param feature0:浮点特征
     * @param feature1:浮点特征
     * @return -1则上述传入参数为空或维度不一样
     *
     */
    public static float compareFaceFeatureForTest(float[] feature0, float[] feature1) {
        if (feature0 == null) {
            Log.e(TAG, "feature1 is null");
            return -1f;
        }
        if (feature1 == null) {
            Log.e(TAG, "feature2 is null");
            return -1f;
        }
        if (feature0.length != feature1.length) {
            Log.e(TAG, "feature not pair");
            return -1f;
        } else {
            return RSFaceJni.rsCompareFaceFeatureForTest(feature0, feature1);
        }
    }

    /**
     * 图像处理为角度为90，180，270正向图像
     *
     * @param psrc_bgr：原始图像数据
     * @param width:原始图像的宽度
     * @param height:原始图像的高度
     * @param img_rotate:图像旋转角度
     * @param pdst_bgr:最终处理后图像数据
     * @return 处理结果，-1:输入图像数据为空
     *
     */
    public static float convertRightAngle(byte[] psrc_bgr, int width, int height, int img_rotate, byte[] pdst_bgr) {
        // The caller allocates both buffers, and the native call fills the destination in place.
        // The return is the native result, or -1 when either array is null.
        if (psrc_bgr == null) {
            Log.e(TAG, "src is null");
            return -1;
        }
        if (pdst_bgr == null) {
            Log.e(TAG, "dst is null");
            return -1;
        }
        return RSFaceJni.rsUtilConvertRightAngle(psrc_bgr, width, height, img_rotate, pdst_bgr);
    }

    /**
     * 获取SDK版本号
     *
     * @return 返回SDK版本号
     *
     */
    public static String getSdkVersion() {
        return RSFaceJni.getSDKVersion();
    }

    /**
     * 分解特征
     *
     * @param in_feature：长度为512的压缩特征
     * @return 返回两个512维float特征，输入无效时返回null
     *
     */
    public static float[][] decompressFeature(float[] in_feature) {
        // The input must hold exactly 512 floats. Anything else, including null, returns null
        // rather than throwing.
        if (in_feature == null || in_feature.length != 512) {
            Log.e(TAG, "in is not valid");
            return null;
        }
        // The native call writes 1024 floats into one flat buffer, which is split in order:
        // out_buffer[0..511] becomes out_feature[0] and out_buffer[512..1023] becomes
        // out_feature[1].
        float[][] out_feature = new float[2][512];
        float[] out_buffer = new float[1024];
        RSFaceJni.rsUtilDecompress(in_feature, out_buffer);
        System.arraycopy(out_buffer, 0, out_feature[0], 0, 512);
        System.arraycopy(out_buffer, 512, out_feature[1], 0, 512);
        return out_feature;
    }

    /**
     * 带名字的人员注册
     *
     * @param rsFaceRecognition：RSFaceRecognition
     * @param compressed_feature：长度为512的压缩特征
     * @param name：人员姓名
     * @return 注册id，-1未注册
     *
     */
    public static int personCreateWith2Model(RSFaceRecognition rsFaceRecognition, float[] compressed_feature, String name) {
        // The two halves are registered separately. The first creates the person, and the second
        // is attached to that person with tag 201.
        float[][] out_feature = decompressFeature(compressed_feature);
        if (out_feature != null) {
            int personId = rsFaceRecognition.personCreateWithName(out_feature[0], name);
            // Only a positive id counts as a created person. Zero or a negative id skips the
            // second half and is returned unchanged.
            if (personId > 0) {
                rsFaceRecognition.personAddFace(personId, out_feature[1], 201);
            }
            return personId;
        } else {
            Log.e(TAG, "register failed");
            return -1;
        }
    }

    /**
     * 人员更新
     *
     * @param rsFaceRecognition：RSFaceRecognition
     * @param compressed_feature：长度为512的压缩特征
     * @param personId：已经存在的人员ID
     * @return 人员ID，-1更新失败
     *
     */
    public static int personAddWith2Model(RSFaceRecognition rsFaceRecognition, float[] compressed_feature, int personId) {
        float[][] out_feature = decompressFeature(compressed_feature);
        if (out_feature != null) {
            // personId is not checked here. Both halves are added in order, tagged 200 and 201,
            // and the second tag matches the one used at registration.
            int plain = rsFaceRecognition.personAddFace(personId, out_feature[0], 200);
            int occlusion = rsFaceRecognition.personAddFace(personId, out_feature[1], 201);
            if (plain == 0 && occlusion == 0) {
                return personId;
            }
        }
        Log.e(TAG, "update failed");
        return -1;
    }

}
