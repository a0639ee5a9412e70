/*
 * Forwards a domain key lookup to ServerAddressResolver.resolveServerAddress and returns its
 * result unchanged.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class DeviceInfo {
    /**
     * Set by getDeviceId; once non-null it is returned without rereading the file, while a null
     * result is worked out again on the next call.
     */
    private static String cachedDeviceId = null;
    /**
     * Set by getIdType and reused the same way as cachedDeviceId.
     */
    private static String cachedIdType = null;

    /**
     * Reads slot index 0 through DeviceIdHelper; both resolve methods treat a null result as no
     * IMEI.
     */
    public static String getImei(Context context) {
        return DeviceIdHelper.getSimDeviceId(context, 0);
    }

    public static String getSerialNo(Context ctx) {
        try {
            // Reads the system property ro.serialno by reflection on android.os.SystemProperties;
            // API level 8 or below, or any reflection failure, gives null.
            if (Build.VERSION.SDK_INT > 8) {
                Class systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getMethod("get", String.class);
                return (String) get.invoke(systemProperties, "ro.serialno");
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the MAC from the current Wi-Fi connection info.
     */
    public static String getMacAddress(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }

    /**
     * Returns the text before "=" on the first line of device.cfg, e.g. "imei=123" gives "imei",
     * so "=123" gives an empty type; with no file, no "=" or any exception it falls back to
     * resolveIdType.
     */
    public static String getIdType(Context context) {
        if (cachedIdType != null) {
            return cachedIdType;
        }
        BufferedReader reader = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Throws NameNotFoundException when com.lenovo.lsf is not installed, which the catch
            // below turns into the fallback.
            ApplicationInfo ai = pm.getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA);
            String filePath = ai.dataDir + "/files/device.cfg";
            File deviceFile = new File(filePath);
            if (!deviceFile.exists()) {
                cachedIdType = resolveIdType(context);
            } else {
                reader = new BufferedReader(new FileReader(deviceFile));
                // first line has the form "idType=deviceId"
                String idTypePair = reader.readLine();
                // An empty file gives a null line, and a line without "=" has no type part; both
                // take the fallback.
                if (idTypePair == null || idTypePair.indexOf("=") <= -1) {
                    cachedIdType = resolveIdType(context);
                } else {
                    cachedIdType = idTypePair.split("=")[0];
                }
            }
        } catch (Exception e) {
            cachedIdType = resolveIdType(context);
        } finally {
            // The reader is closed even when parsing failed, and failures while closing are
            // ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return cachedIdType;
    }

    /**
     * Makes the same choice as resolveDeviceId and names it: "imei" for a non-null IMEI, "sn" for
     * a usable serial, and otherwise "mac", so it never returns null.
     */
    private static String resolveIdType(Context context) {
        if (getImei(context) != null) {
            return "imei";
        }
        // Lowercasing first makes "Lenovo" and "LENOVO" both match.
        String manufact = Build.MANUFACTURER.toLowerCase();
        if (manufact != null && manufact.toLowerCase().indexOf("lenovo") >= 0) {
            String serialNo = getSerialNo(context);
            // A serial reported as "unknown" in any case counts as missing.
            if (serialNo != null && !serialNo.equalsIgnoreCase("unknown")) {
                return "sn";
            }
        }
        return "mac";
    }

    /**
     * Returns the text after the first "=" on the first line of device.cfg, e.g. "sn=ABC" gives
     * "ABC" and "a=b=c" gives "b"; otherwise it falls back to resolveDeviceId.
     */
    public static String getDeviceId(Context context) {
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        BufferedReader reader = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo("com.lenovo.lsf", PackageManager.GET_META_DATA);
            String filePath = ai.dataDir + "/files/device.cfg";
            File deviceFile = new File(filePath);
            if (!deviceFile.exists()) {
                cachedDeviceId = resolveDeviceId(context);
            } else {
                reader = new BufferedReader(new FileReader(deviceFile));
                // first line has the form "idType=deviceId"
                String deviceIdPair = reader.readLine();
                if (deviceIdPair == null || deviceIdPair.indexOf("=") <= -1) {
                    cachedDeviceId = resolveDeviceId(context);
                } else {
                    // For "imei=", split drops the trailing empty string, so index 1 throws and
                    // the catch below takes the fallback.
                    cachedDeviceId = deviceIdPair.split("=")[1];
                }
            }
        } catch (Exception e) {
            cachedDeviceId = resolveDeviceId(context);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return cachedDeviceId;
    }

    /**
     * Tries the IMEI first, then on Lenovo devices the serial, and uses the Wi-Fi MAC when neither
     * is usable.
     */
    private static String resolveDeviceId(Context context) {
        String deviceId = getImei(context);
        if (deviceId == null) {
            String manufact = Build.MANUFACTURER.toLowerCase();
            if (manufact != null && manufact.toLowerCase().indexOf("lenovo") >= 0) {
                deviceId = getSerialNo(context);
                if (deviceId == null || deviceId.equalsIgnoreCase("unknown")) {
                    deviceId = getMacAddress(context);
                }
            } else {
                deviceId = getMacAddress(context);
            }
        }
        return deviceId;
    }

    public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Concatenating onto "" turns a null subscriber ID into the text "null".
        return "" + tm.getSubscriberId();
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getBrand(Context context) {
        return Build.BRAND;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getOsName(Context context) {
        return "Android";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsRelease(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion(Context context) {
        // Build.VERSION.SDK holds the API level as a string.
        return Build.VERSION.SDK;
    }

    public static String getDeviceFingerprint(Context context) {
        // Joins model, build fingerprint and radio version with underscores, e.g. "M_F_R".
        String fingerprint = Build.MODEL + "_";
        return (fingerprint + Build.FINGERPRINT + "_") + Build.RADIO;
    }

    public static String getBuildDisplay(Context context) {
        return Build.DISPLAY;
    }

    /**
     * Builds "android:<package>-<versionName>" and keeps "unknown" as the version if the package
     * lookup throws.
     */
    public static String getAppVersionInfo(Context context) {
        String appName = context.getPackageName();
        String version = "unknown";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(appName, 0);
            version = pi.versionName;
        } catch (Exception e) {
        }
        return "android:" + appName + "-" + version;
    }

    public static String getLocale(Context context) {
        // Turns the locale's underscore into a hyphen, e.g. en_US becomes "en-US".
        return context.getResources().getConfiguration().locale.toString().replace('_', '-');
    }

    public static String getSecondaryId(Context context) {
        return "unknown";
    }

    public static String getTertiaryId(Context context) {
        return "unknown";
    }

    /**
     * Scans /etc/version.conf and returns the first three characters after the first ":" of the
     * chosen text, or "unkown" as spelled when no line matched or the file can't be opened.
     */
    public static String getOperatingVersion(Context context) {
        String text = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/etc/version.conf"), 1024);
            try {
                // Each line containing "operating" replaces text, so the last such line wins; with
                // no comma, indexOf gives -1 and the whole line is kept.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    } else if (line.indexOf("operating") != -1) {
                        // keep the part after the first comma
                        text = line.substring(line.indexOf(',') + 1, line.length());
                    }
                }
                // Traced: a line "x,operating:4.5.6" leaves text "operating:4.5.6", whose second
                // part "4.5.6" is cut to "4.5".
                return text == null ? "unkown" : text.split(":")[1].substring(0, 3);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // An IOException while reading still uses whatever text was found before it.
            return text == null ? "unkown" : text.split(":")[1].substring(0, 3);
        }
    }
}
