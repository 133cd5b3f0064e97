/*
 * Accepts a class only when it carries RestObject; the servlet passes it to the package scan that
 * selects routed classes.
 */
package com.fentania.rest4servlet.tools.reflection;

import com.fentania.rest4servlet.annotation.RestObject;
import com.fentania.rest4servlet.tools.Filter;

public class RestClassFilter implements Filter<Class<?>> {
    @Override
    public boolean match(Class<?> clazz) {
        return clazz.getAnnotation(RestObject.class) != null;
    }
}
