/*
 * Keeps the current request and the extra path segments in a per-thread slot. RestServlet.perform
 * sets it just before invoking a REST method and removes it in finally, so code running on that
 * thread during the call can read both through the static getters; on any other thread, or outside
 * that window, the getters return null.
 */
package com.fentania.rest4servlet.utils;

import javax.servlet.http.HttpServletRequest;

public class RestContext {

    public static final ThreadLocal<Configuration> userThreadLocal = new ThreadLocal<Configuration>();

    public static void set(String[] args, HttpServletRequest request) {
        userThreadLocal.set(new Configuration(args, request));
    }

    public static void unset() {
        userThreadLocal.remove();
    }

    public static HttpServletRequest getHttpServletRequest() {
        Configuration o = userThreadLocal.get();
        return o == null ? null : o.getRequest();
    }

    public static String[] getURIargs() {
        Configuration o = userThreadLocal.get();
        return o == null ? null : o.getArgs();
    }

    static class Configuration {
        HttpServletRequest request;
        String[] args;

        public Configuration(String[] args, HttpServletRequest request) {
            this.request = request;
            this.args = args;
        }

        public HttpServletRequest getRequest() {
            return request;
        }

        public String[] getArgs() {
            return args;
        }
    }
}
