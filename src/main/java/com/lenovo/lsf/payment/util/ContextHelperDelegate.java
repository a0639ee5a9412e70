package com.lenovo.lsf.payment.util;

import android.content.Context;

public class ContextHelperDelegate {
    /**
     * Delegates to ServerAddressResolver; the result is passed through unchanged.
     */
    public static String resolveViaHelper(Context context, String domainKey) {
        return ServerAddressResolver.resolveServerAddress(context, domainKey);
    }
}
