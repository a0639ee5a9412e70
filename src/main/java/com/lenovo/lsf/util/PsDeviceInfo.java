/*
 * Supplies the device, OS and app facts that sign-in requests carry. Most getters hand straight on
 * to DeviceInfo under a different method name. Only the app version and the SIM subscriber id are
 * read here from the platform, and both turn any exception into null.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.payment.util.DeviceInfo;

/**
 * Device facts that the sign-in requests carry; hands on to the payment part's DeviceInfo.
 */
public class PsDeviceInfo {

    /** "android:<package>-<version>" */
    public static String getSource(Context context) {
        return DeviceInfo.getAppVersionInfo(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getDeviceidType(Context context) {
        return DeviceInfo.getIdType(context);
    }

    public static String getLanguage(Context context) {
        return DeviceInfo.getLocale(context);
    }

    public static String getDeviceCategory(Context context) {
        return DeviceInfo.getSecondaryId(context);
    }

    public static String getDeviceVendor(Context context) {
        return DeviceInfo.getManufacturer(context);
    }

    public static String getDeviceFamily(Context context) {
        return DeviceInfo.getTertiaryId(context);
    }

    public static String getDeviceModel(Context context) {
        return DeviceInfo.getModel(context);
    }

    public static String getOsVersion(Context context) {
        return DeviceInfo.getOsRelease(context);
    }

    public static String getOsSdkVersion(Context context) {
        return DeviceInfo.getSdkVersion(context);
    }

    public static String getAppVersion(Context context) {
        try {
            // Asks the package manager about this app's own package; a failed lookup, or any other
            // exception, gives null rather than an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /** The SIM's subscriber id, or null when unknown. */
    public static String getSubscriberId(Context context) {
        try {
            // A refused telephony permission makes getSubscriberId throw a SecurityException,
            // which is caught below and returned as null.
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            // An empty id is turned into null as well, so callers need to test only for null.
            return imsi == null || imsi.length() == 0 ? null : imsi;
        } catch (Exception e) {
            return null;
        }
    }
}
