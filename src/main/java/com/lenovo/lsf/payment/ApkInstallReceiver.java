package com.lenovo.lsf.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.payment.util.Logger;
import com.lenovo.lsf.trade.TradeServiceConnector;

/**
 * Listens for {@link Intent#ACTION_PACKAGE_ADDED} and flags when the expected package has been installed.
 */
public class ApkInstallReceiver extends BroadcastReceiver
{
    public static String pendingPackage;
    public static String pendingVersion;
    public static String pendingSessionId;
    public static boolean newApkInstalled;
    public static String lastInstalledPackage = null;
    public static String apkPath;
    public static String installMessage;

    public static boolean isNewApkInstalled()
    {
        return newApkInstalled;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.debug("ApkInstallReceiver", "============onReceive");
        // Check if the broadcast from INSTALL the PACKAGE
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
        {
            // strip the "package:" prefix of the data string
            String packageName = intent.getDataString().substring(8);
            // Only an install of the package stored in pendingPackage counts, compared with
            // surrounding whitespace trimmed. For example, "package:com.example.app" matches a
            // pendingPackage of " com.example.app ". While pendingPackage is null, every install
            // is ignored.
            if (pendingPackage == null || !packageName.trim().equals(pendingPackage.trim()))
                return;
            newApkInstalled = true;
            // This is reached only for the matching package, right after the installed flag is
            // set.
            TradeServiceConnector.setRetryCount(10);
            Logger.debug("ApkInstallReceiver", "=====INSTALLNEWAPK=====");
        }
    }
}
