/*
 * Wraps a native license manager behind one shared instance. getInstance stores the context and
 * app credentials in static fields, and init builds the native manager from them and records its
 * handle. The detector classes copy that handle when they are constructed, so init must run before
 * they are built.
 */
package quavovik.api.core;

import android.content.Context;

import quavovik.api.base.RSInstanceBase;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

public class RSLicense extends RSInstanceBase {

    private static Context mContext;
    private static String mAppId;
    private static String mAppSecret;

    private RSLicense(){

    }

    /**
     * Each call overwrites the stored credentials and returns the same instance, so init uses
     * whatever the latest call passed.
     */
    public static RSLicense getInstance(Context context, String strAppId, String strAppSecret) {
        mAppId = strAppId;
        mAppSecret = strAppSecret;
        mContext = context;
        return RSLicenseHolder.sInstance;
    }

    private static class RSLicenseHolder {
        private static final RSLicense sInstance = new RSLicense();

    }

    public String getDeviceContent(Context context, String strContent){
       return RSFaceJni.nativeGetDeviceLicense(context,strContent);
    }


    public int validateLicenseAuth(String strLicFeatureConfig, String strLicenseAuthContent){
        return (int) RSFaceJni.nativeValidateLicenseAuth(strLicFeatureConfig,strLicenseAuthContent);
    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitLicenseManager(mContext, mAppId, mAppSecret);
        LogToFileUtils.write("License初始化：code = "+handle);
    }

    @Override
    public void unInit() {
        RSFaceJni.rsUnInitLicenseManager(handle);
    }

}
