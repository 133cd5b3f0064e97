/*
 * Returns true only for a non-null method carrying RestMethod at runtime; a null method gives
 * false rather than throwing.
 */
package com.fentania.rest4servlet.tools.reflection;

import com.fentania.rest4servlet.annotation.RestMethod;
import com.fentania.rest4servlet.tools.Filter;

import java.lang.reflect.Method;

public class RestMethodFilter implements Filter<Method> {

    @Override
    public boolean match(Method method) {
        return method!=null && method.getAnnotation(RestMethod.class) != null;
    }
}
