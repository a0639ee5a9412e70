/*
 * Calls a method by name through reflection, either on a class looked up by its name or on a given
 * object, and returns the method's result. Each call first asks hasMethod whether any public
 * method has that name, then resolves the exact overload from the parameter types. Any exception
 * is swallowed, so a missing class, a missing method or a failing call all return null.
 */
package com.lenovo.lsf.account.sdac;

import java.lang.reflect.Method;

public class ReflectUtils {

    public static Object invokeClass(String className, String methodName, Class<?>[] types,
            Object... values) {
        try {
            Class<?> clazz = Class.forName(className);
            if (hasMethod(clazz, methodName))
                return clazz.getMethod(methodName, types).invoke(clazz, values);

        } catch (Exception e) {

        }
        return null;
    }

    public static Object invoke(Object obj, String methodName, Class<?>[] types, Object... values) {
        try {
            if (hasMethod(obj.getClass(), methodName))
                return obj.getClass().getMethod(methodName, types).invoke(obj, values);

        } catch (Exception e) {

        }
        return null;
    }

    public static boolean hasMethod(Class<?> cls, String methodName) {
        boolean hasMethod = false;
        try {
            Method[] allMethod = cls.getMethods();
            for (Method temp : allMethod) {
                // Only the name is matched, so any overload counts; getMethod checks the exact
                // signature afterwards.
                if (methodName.equals(temp.getName())) {
                    hasMethod = true;
                    break;
                }
            }
        } catch (Exception e) {

        }
        return hasMethod;
    }

}
