/*
 * Picks a device identifier for one SIM slot by trying three sources in order: the multi-SIM
 * helper, a reflective call on the telephony service, and finally the single default device ID.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdHelper
{

    public static String getSimDeviceId(Context context, int simId)
    {
        String simDeviceIdNew = MultiSimManager.getInstance(context).getDeviceId(simId);
        TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty string counts the same as null here, so the next source is tried.
        if(simDeviceIdNew == null || simDeviceIdNew.length() == 0)
        {
            try
            {
                String simDeviceId = (String)ReflectionUtil.invokeMethod(tMgr, "getDeviceIdGemini", new Class[] {
                    Integer.TYPE
                }, new Object[] {
                    Integer.valueOf(simId)
                });
                if(simDeviceId != null && simDeviceId.length() != 0)
                    simDeviceIdNew = simDeviceId;
            }
            catch(Exception e) { }
        }
        if(simDeviceIdNew == null || simDeviceIdNew.length() == 0)
            simDeviceIdNew = tMgr.getDeviceId();
        return simDeviceIdNew;
    }
}
