/*
 * Looks up and calls static methods by class and method name, so callers compile without the
 * library present.
 */
package com.ixriza.sdk.core.util;

import java.lang.reflect.Method;

/**
 * Reflective calls into optional libraries that may be missing from the app.
 */
public class Reflection {

    /**
     * Calls the public static method of that name whose parameter count matches args (null: none).
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
        int count = args == null ? 0 : args.length;
        for (Method method : Class.forName(className).getMethods()) {
            // Parameter types are not checked: the first public method with that name and count,
            // inherited ones included, is the one called.
            if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }
}
