/*
 * Calls methods by name through reflection and returns null when the class or method is missing or
 * the call throws, which a caller can't tell apart from a method that returns null. Both invoke
 * helpers first require hasDeclaredMethod to find the name among the class's own declared methods,
 * then look up the public method with the exact parameter types, so an inherited method that the
 * class doesn't redeclare gives null.
 */
package com.lenovo.lsf.payment.util;

import java.lang.reflect.Method;

public class ReflectionUtil {
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Class clazz = Class.forName(className);
            if (hasDeclaredMethod(clazz, methodName)) {
                Method method = clazz.getMethod(methodName, types);
                // Method.invoke ignores the receiver for a static method; an instance method would
                // fail here and give null.
                return method.invoke(clazz, args);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeMethod(Object targetObj, String methodName, Class<?>[] types, Object... args) {
        try {
            if (hasDeclaredMethod(targetObj.getClass(), methodName)) {
                Method method = targetObj.getClass().getMethod(methodName, types);
                return method.invoke(targetObj, args);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matches by name only, so any overload or visibility counts.
     */
    public static boolean hasDeclaredMethod(Class<?> clazz, String methodName) {
        try {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                if (methodName.equals(method.getName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
