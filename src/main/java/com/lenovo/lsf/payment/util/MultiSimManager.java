/*
 * Process-wide singleton that looks up a multi-SIM telephony object by reflection once, then calls
 * per-slot methods on it reflectively.
 */
package com.lenovo.lsf.payment.util;

import android.content.Context;

public class MultiSimManager {
    private static MultiSimManager instance = null;
    private Object telephony;

    /**
     * Synchronized so that concurrent first calls create only one instance; the context from the
     * first call is the only one ever used.
     */
    public static synchronized MultiSimManager getInstance(Context context) {
        if(instance == null)
        {
            instance = new MultiSimManager(context);
        }
        return instance;
    }

    private MultiSimManager(Context context) {
        telephony = ReflectionUtil.invokeStaticMethod("android.provider.MultiSIMUtils", "getDefault", new Class[] {
            Context.class
        }, new Object[] {
            context
        });
    }

    public String getDeviceId(int simId)
    {
        return (String)invokeSimMethod("getDeviceId", simId);
    }

    private Object invokeSimMethod(String methodName, int simId)
    {
        Object result = null;
        // With no telephony object, or when the reflective call throws, the result is null.
        if(telephony != null)
            try
            {
                result = ReflectionUtil.invokeMethod(telephony, methodName, new Class[] {
                    Integer.TYPE
                }, new Object[] {
                    Integer.valueOf(simId)
                });
            }
            catch(Exception ignore) { }
        return result;
    }

}
