/*
 * Marks a class whose methods the servlet routes; the required name is the object path segment,
 * and description appears in the API listing.
 */
package com.fentania.rest4servlet.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RestObject {

    /**
     * name of object
     * */
    public String name();

    /**
     * describes object, use for documentation
     */
    public String description() default "";

}
