/*
 * Fetches an image from the "uss" server. captGetImage looks up that server's base URL, adds a
 * getimage path with the requested type, a source tag built from the package name and version, and
 * the locale as a language tag. It then decodes the response stream into a Drawable only on HTTP
 * 200, so any other outcome returns null.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;

class CaptImageLoader {
    CaptImageLoader() {
    }

    private static String getSource(Context context) {
        String packageName = context.getPackageName();
        String versionName = "unkown";
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
        }
        return "android:" + packageName + "-" + versionName;
    }

    private static String getLang(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        // A locale such as en_US becomes en-US.
        return cfg.locale.toString().replace('_', '-');
    }

    public static Drawable captGetImage(Context context, String type) {
        Drawable drawable = null;
        String ussLocation = PsServerInfo.queryServerUrl(context, "uss");
        if (ussLocation != null) {
            String getImageUrl = ussLocation + "capt/1.2/getimage?t=" + type + "&source=" + getSource(context) + "&lang=" + getLang(context);
            PsPushHttpReturn httpReturn = new PsPushHttpRequest(false).executeHttpGetInputStream(context, getImageUrl);
            if (httpReturn.code == 200) {
                drawable = Drawable.createFromStream(httpReturn.stream, "");
            }
        }
        return drawable;
    }
}
