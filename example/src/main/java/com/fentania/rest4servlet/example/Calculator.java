/*
 * Static calculator operations exposed as REST methods of the object calc; plus is published as
 * add, so it shares that name with the string join, and the argument types choose between them.
 */
package com.fentania.rest4servlet.example;

import com.fentania.rest4servlet.annotation.RestMethod;
import com.fentania.rest4servlet.annotation.RestObject;
import com.fentania.rest4servlet.utils.RestContext;

@RestObject(name = "calc", description = "A small calculator")
public class Calculator {

    @RestMethod(name = "add", description = "Adds two numbers")
    public static double plus(double a, double b) {
        return a + b;
    }

    @RestMethod(description = "Joins two strings")
    public static String add(String a, String b) {
        return a + b;
    }

    @RestMethod(description = "Adds the numbers of the path after the object")
    public static Double sum() {
        double sum = 0;
        // No segments gives 0, and a segment such as x makes parseDouble throw, which the servlet
        // test expects as a 500 answer.
        for (String arg : RestContext.getURIargs()) {
            sum += Double.parseDouble(arg);
        }
        return sum;
    }

    @RestMethod
    public static Double pi() {
        return Math.PI;
    }

    @RestMethod(hideFromApi = true)
    public static Object log(String message) {
        System.out.println(message);
        return null;
    }
}
