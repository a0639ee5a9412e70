package com.lenovo.lsf.payment.util;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;

/**
 * Turns a bean into a query string.
 */
public class BeanStringUtil {

    /**
     * "name=value" for each of the bean's own fields that has a value, URL-encoded and joined by
     * '&', leaving out the named fields.
     */
    public static String toParamString(Object bean, List<String> leaveOut) {
        StringBuilder sb = new StringBuilder();
        // Only the bean's own fields are read, static ones included. Their order is whatever the
        // JVM returns, which need not match source order.
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (leaveOut != null && leaveOut.contains(field.getName())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(bean);
                if (value != null) {
                    // Names are not encoded, only values. A field a = "x y" next to a null field b
                    // gives "a=x+y".
                    sb.append(sb.length() == 0 ? "" : "&").append(field.getName()).append('=')
                            .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            } catch (Exception e) {
                // A field that fails is logged and dropped, and the remaining fields still go out.
                Logger.error("PAY_APK", "toParamString " + field.getName(), e);
            }
        }
        return sb.toString();
    }
}
