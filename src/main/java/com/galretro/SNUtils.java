/*
 * Picks a device identifier string, choosing its source from the product model and from patterns
 * in the ro.serialno system property. getAllDeviceSerialNumber tries the shell serial first, then
 * ro.serialno for three recognised models, and, if asked, getUUID. getUUID in turn falls through a
 * chain of DeviceIdentifier sources. One instance, created by getInstance from the first Context
 * passed, keeps that Context for the DeviceIdentifier calls. Each source that yields an empty
 * string hands over to the next, and every method ends with an empty string if all fail.
 */
package com.galretro;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elclcd.systeminterfacelib.ElcSystemUtils;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

/**
 * 
 * 1. 获取序列号 调用逻辑：getAllDeviceSerialNumber
 * 1.1 非ANDROID型号的设备先使用"getprop ro.ms.serialnumber"命令获取序列号
 * 
 * 1.2 读取ro.serialno作为序列号，并根据序列号区分不同设备
 * 
 * 1.3 如果是ds7210、ds7310、ds7315，使用 1.2 获取的serialnumber 作为序列号返回
 * 
 * 1.4 否则按需使用getUUID作为序列号返回
 * 
 * 2. 获取UUID 调用逻辑：getUUID 2.1 先获取生产序列号，并根据序列号区分不同设备
 * 
 * 2.2 如果是ANDROID、ds7000，使用 2.1 获取的serialnumber 作为序列号返回
 * 
 * 2.3 否则依次尝试OAID、WidevineID、AndroidID、GUID、PseudoID
 * 
 * 
 */
public class SNUtils {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private volatile static SNUtils mInstance;
	private Context mContext;

	private SNUtils() {
	}

	private SNUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * Later calls return the first instance and ignore their context argument, so the Context kept
	 * is whichever one arrived first.
	 */
	public static SNUtils getInstance(Context context) {
		if (mInstance == null) {
			synchronized (SNUtils.class) {
				if (mInstance == null) {
					mInstance = new SNUtils(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Device model names
	 */
	public static class DeviceModelName {
		/**
		 * 7000
		 */
		public static final String DEVICE_NAME_7000 = "DS7000";

		/**
		 * 7210
		 */
		public static final String DEVICE_NAME_7210 = "DS7210";

		/**
		 * 7310
		 */
		public static final String DEVICE_NAME_7310 = "DS7310";

		/**
		 * 7315
		 */
		public static final String DEVICE_NAME_7315 = "DS7315";

		/**
		 * 7510
		 */
		public static final String DEVICE_NAME_7510 = "DS7510";

		public static final String DEVICE_NAME_7510_DISPLAY = "Display";

		public static final String DEVICE_NAME_ANDROID = "ANDROID";
	}

	/**
	 * Serial number
	 */
	public static class SNPrefix {
		/**
		 * 设备固定前缀的sn
		 */
		public static final String SN_PREFIX_6604 = "6604";
		public static final String SN_PREFIX_6605 = "6605";
		public static final String SN_PREFIX_6606 = "6606";
		public static final String SN_PREFIX_6610 = "6610";

		/**
		 * Serial number codes that mark a DS7000 device
		 */
		public static final String SN_PREFIX_PRODVX_DSKPL = "10DSKPL";
		public static final String SN_PREFIX_PRODVX_XPLN = "10XPLN";
		public static final String SN_PREFIX_PRODVX_SLBN = "10SLBN";

	}

	/**
	 * 获取序列号，有可能会返回空
	 *
	 * @return 序列号，可能为空字符串
	 * @throws Exception
	 * @see #getUUID()
	 */
	public String getAllDeviceSerialNumber(boolean isToGetUUID) throws Exception {
		// The shell lookup runs only when ro.product.model is not exactly "ANDROID", and an empty
		// or missing model also qualifies. An empty shell result falls through to the ro.serialno
		// checks.
		if (!TextUtils.equals(DeviceModelName.DEVICE_NAME_ANDROID, getModelName())) {
			String s7510SerialNumber = get7510SerialNumber();
			if (!TextUtils.isEmpty(s7510SerialNumber)) {
				return s7510SerialNumber;
			}
		}
		String elcSerialNumber = getElcSerialNumber();
		// For example, a serial starting with 6605 maps to DS7310 and is returned as is. One
		// starting with 6610 maps to DS7510 and falls through to the UUID step.
		String deviceName = getDeviceModelName(elcSerialNumber);
		boolean isPrefix =
				TextUtils.equals(DeviceModelName.DEVICE_NAME_7210, deviceName)
						|| TextUtils.equals(DeviceModelName.DEVICE_NAME_7310, deviceName)
						|| TextUtils.equals(DeviceModelName.DEVICE_NAME_7315, deviceName);
		if (isPrefix && !TextUtils.isEmpty(elcSerialNumber)) {
			return elcSerialNumber;
		}

		// With isToGetUUID false, any device not matched above gets an empty string.
		if (isToGetUUID) {
			String uuid = getUUID();
			if (!TextUtils.isEmpty(uuid)) {
				return uuid;
			}
		}
		return "";
	}

	/**
	 * ANDROID、DS7000设备使用生产序列号，其他情况依次尝试各设备标识
	 *
	 * @return UUID
	 * @see #getAllDeviceSerialNumber(boolean) 获取序列号
	 */
	public String getUUID() throws Exception {

		String elcSerialNumber = getElcSerialNumber();
		String deviceName = getDeviceModelName(elcSerialNumber);
		// Only ANDROID and DS7000 use ro.serialno here, returned as "id-" plus the serial. Other
		// models, or an empty serial, go on to the fallbacks below.
		if (TextUtils.equals(deviceName, DeviceModelName.DEVICE_NAME_ANDROID)
				|| TextUtils.equals(deviceName, DeviceModelName.DEVICE_NAME_7000)) {
			if (!TextUtils.isEmpty(elcSerialNumber)) {
				return "id-" + elcSerialNumber;
			}
		}

		// Each fallback runs only if the previous one gave an empty string. The first non-empty
		// value is logged and returned with the same "id-" prefix, so the order decides which
		// identifier a device reports.
		if (DeviceID.supportedOAID(mContext)) {
			String oaid = DeviceIdentifier.getOAID(mContext);
			if (!TextUtils.isEmpty(oaid)) {
				Log.e("SNUtils", "oaid:"+oaid);
				return "id-" + oaid;
			}
		}

		String widevineID = DeviceIdentifier.getWidevineID();
		if (!TextUtils.isEmpty(widevineID)) {
			Log.e("SNUtils", "widevineID:"+widevineID);
			return "id-" + widevineID;
		}

		String androidID = DeviceIdentifier.getAndroidID(mContext);
		if (!TextUtils.isEmpty(androidID)) {
			Log.e("SNUtils", "androidID:"+androidID);
			return "id-" + androidID;
		}

		String guid = DeviceIdentifier.getGUID(mContext);
		if (!TextUtils.isEmpty(guid)) {
			Log.e("SNUtils", "guid:"+guid);
			return "id-" + guid;
		}

		String pseudoID = DeviceIdentifier.getPseudoID();
		if (!TextUtils.isEmpty(pseudoID)) {
			Log.e("SNUtils", "pseudoID:"+pseudoID);
			return "id-" + pseudoID;
		}
		return "";
	}

	/**
	 * get Serial Number
	 *
	 * @return Serial Number
	 */
	private String get7510SerialNumber() {
		String command = "getprop ro.ms.serialnumber";
		String serialNumber = "";
		try {
			// A ShellException is printed and the empty string kept, so the caller moves on to
			// ro.serialno.
			serialNumber = Shell.sudo(command);
		} catch (Shell.ShellException e) {
			e.printStackTrace();
		}
		return serialNumber;
	}

	private String getElcSerialNumber() {
		String serial = "";
		String key = "ro.serialno";
		// The placeholder default lets a missing property be told apart from a real value; it is
		// turned into an empty string, which callers treat as no serial.
		String defalut = "defalut";
		try {
			serial = ElcSystemUtils.getSystemProperties(key, defalut);
			if (TextUtils.equals(serial, defalut)) {
				serial = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}

	/**
	 * all devices model
	 *
	 * @return Model
	 * @throws Exception
	 */
	public String getAllDeviceModel() throws Exception {
		// The model is derived from whatever getAllDeviceSerialNumber returns, so a shell serial
		// or an "id-" value goes through the same pattern matching as ro.serialno.
		String elcSerialNumber = getAllDeviceSerialNumber(true);
		return getDeviceModelName(elcSerialNumber);
	}

	private String getDeviceModelName(String sn) throws Exception {
		boolean hasSpecialPrefix;
		// An empty serial falls back to the raw ro.product.model value, which may be any model
		// string or empty.
		if (TextUtils.isEmpty(sn)) {
			return getModelName();
		}

		// The three DS7000 codes may appear anywhere in the serial, and they are checked first.
		// The numeric prefixes below must start it, so "6604...10XPLN..." maps to DS7000, not
		// DS7210.
		boolean isPreFixDSKPL = sn.indexOf(SNPrefix.SN_PREFIX_PRODVX_DSKPL) != -1;
		boolean isPreFixXPLN = sn.indexOf(SNPrefix.SN_PREFIX_PRODVX_XPLN) != -1;
		boolean isPreFixSLBN = sn.indexOf(SNPrefix.SN_PREFIX_PRODVX_SLBN) != -1;
		hasSpecialPrefix = isPreFixDSKPL || isPreFixXPLN || isPreFixSLBN;

		if (hasSpecialPrefix) {
			return DeviceModelName.DEVICE_NAME_7000;
		} else {
			if (sn.startsWith(SNPrefix.SN_PREFIX_6604)) {
				return DeviceModelName.DEVICE_NAME_7210;
			} else if (sn.startsWith(SNPrefix.SN_PREFIX_6605)) {
				return DeviceModelName.DEVICE_NAME_7310;
			} else if (sn.startsWith(SNPrefix.SN_PREFIX_6606)) {
				return DeviceModelName.DEVICE_NAME_7315;
			} else if (sn.startsWith(SNPrefix.SN_PREFIX_6610)) {
				return DeviceModelName.DEVICE_NAME_7510;
			} else {
				// Any non-empty serial that matches none of the patterns is labelled ANDROID.
				return DeviceModelName.DEVICE_NAME_ANDROID;
			}
		}
	}

	/**
	 * Uses the same lookup as getElcSerialNumber but reads ro.product.model, returning "" when the
	 * property is absent or the read throws.
	 */
	private String getModelName() {
		String serial = "";
		String key = "ro.product.model";
		String defalut = "defalut";
		try {
			serial = ElcSystemUtils.getSystemProperties(key, defalut);
			if (TextUtils.equals(serial, defalut)) {
				serial = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serial;
	}

}
