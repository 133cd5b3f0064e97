package com.fentania.rest4servlet.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because RestServlet reads this annotation by reflection to
 * register and list methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RestMethod {

    /**
     * name of the method
     * */
    public String name() default "";

    /**
     * describes method, use for documentation
     */
    public String description() default "";

    /**
     * whether the method should be hidden from the api listing
     */
    public boolean hideFromApi() default false;

}
