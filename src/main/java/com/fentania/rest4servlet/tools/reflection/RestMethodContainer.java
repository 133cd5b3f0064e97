/*
 * Holds one routed method: its declaring class, the name it is routed under (annotation name or
 * Java name), the Method and its parameter types. perform matches on getParamsLength and
 * getParamTypes, and getParamsLength counts a null type array as zero.
 */
package com.fentania.rest4servlet.tools.reflection;

import java.lang.reflect.Method;

public class RestMethodContainer {

    Class<?> clazz;

    String methodName;

    Method method;

    Class<?>[] paramTypes;

    public RestMethodContainer(Class<?> clazz, String methodName, Method method, Class<?>[] paramTypes) {
        this.clazz = clazz;
        this.methodName = methodName;
        this.method = method;
        this.paramTypes = paramTypes;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public String getMethodName() {
        return methodName;
    }

    public Method getMethod() {
        return method;
    }

    public Class<?>[] getParamTypes() {
        return paramTypes;
    }

    public int getParamsLength() {
        return paramTypes == null ? 0 : paramTypes.length;
    }
}
