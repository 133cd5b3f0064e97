/*
 * Routes HTTP requests to methods of RestObject classes, picking the method from the URL path and
 * its arguments from a JSON body. init loads the JsonParser named by an init parameter, then
 * fillRestCache maps each object name to routed method names and the overloads under each. perform
 * splits the path into method, object and extra segments, matches a parsed argument list against
 * the overloads, and invokes the first fit with RestContext set for the thread. writeResponse
 * serializes results and error Response objects alike.
 */
package com.fentania.rest4servlet.servlet;

import com.fentania.rest4servlet.annotation.RestMethod;
import com.fentania.rest4servlet.annotation.RestObject;
import com.fentania.rest4servlet.tools.JsonParser;
import com.fentania.rest4servlet.tools.reflection.RestClassFilter;
import com.fentania.rest4servlet.tools.reflection.RestMethodContainer;
import com.fentania.rest4servlet.tools.reflection.RestMethodFilter;
import com.fentania.rest4servlet.tools.reflection.Utils;
import com.fentania.rest4servlet.utils.RestContext;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestServlet extends HttpServlet {

    private Log log = LogFactory.getLog(RestServlet.class);

    public static final String PARSER_CLASS_PARAM = "parser";

    public static final String REST_PACKAGE_PARAM = "restPackage";

    public static final String API_ACTION = "api";

    JsonParser parser;

    // object name and methods map
    Map<String, Map<String, List<RestMethodContainer>>> restCacheMap;

    /**
     * The parser must load before the cache is built; the class named by the parser parameter must
     * implement JsonParser and have an accessible no-argument constructor. Each checked reflective
     * failure is logged and rethrown as ServletException, so the servlet does not start.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        String parserFullyQualifiedName = config.getInitParameter(PARSER_CLASS_PARAM);
        try {
            Class<?> parserClass = Class.forName(parserFullyQualifiedName);
            parser = JsonParser.class.cast(parserClass.newInstance());
            log.debug("Successfully loaded parser " + parserFullyQualifiedName);
            String restPackage = config.getInitParameter(REST_PACKAGE_PARAM);
            // fillRestCache reads each class's RestObject name without a null check, so it depends
            // on this filter passing only annotated classes.
            fillRestCache(Utils.getClassesForPackage(restPackage, new RestClassFilter()));
        } catch (ClassNotFoundException e) {
            log.error(e); // parser class not found
            throw new ServletException(e);
        } catch (InstantiationException e) {
            log.error(e); // problem in instantiating
            throw new ServletException(e);
        } catch (IllegalAccessException e) {
            log.error(e); // problem in accessing class or properties
            throw new ServletException(e);
        }
    }

    /**
     * Classes sharing a RestObject name merge into one entry, and methods routed under one name,
     * whether overloads or from different classes, collect in one list in the order
     * getDeclaredMethods returns them, which Java leaves unspecified.
     */
    private void fillRestCache(List<Class<?>> classes){
        restCacheMap = new HashMap<String, Map<String, List<RestMethodContainer>>>();
        RestMethodFilter methodFilter = new RestMethodFilter();
        for (Class<?> clazz : classes) {
            RestObject restObj = clazz.getAnnotation(RestObject.class);
            String objName = restObj.name();
            Map<String, List<RestMethodContainer>> ms = restCacheMap.get(objName);
            if (ms == null) {
                ms = new HashMap<String, List<RestMethodContainer>>();
                restCacheMap.put(objName, ms);
            }
            Method[] methods = clazz.getDeclaredMethods();
            for (Method m : methods) {
                RestMethod rm = m.getAnnotation(RestMethod.class);
                if (rm != null) {
                    String methodName = rm.name();
                    // An empty annotation name falls back to the Java name, so an unnamed
                    // annotation on findUser routes as findUser.
                    if (StringUtils.isEmpty(methodName)) {// save method with naming rules
                        methodName = m.getName();
                    }
                    List<RestMethodContainer> ls = ms.get(methodName);
                    if (ls == null) {
                        ls = new ArrayList<RestMethodContainer>();
                        ms.put(methodName, ls);
                    }
                    Class<?>[] types = m.getParameterTypes();
                    ls.add(new RestMethodContainer(clazz, methodName, m, types));
                }
            }
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        perform(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        perform(req, resp);
    }

    protected void perform(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Splits on slash and backslash and drops empty segments, so a path info of /save/user/7
        // gives [save, user, 7]; a null path info gives null.
        String [] pathInfo = StringUtils.split(request.getPathInfo(), "/\\");
        if (pathInfo == null || pathInfo.length == 0) {
            writeResponse(new Response(HttpServletResponse.SC_BAD_REQUEST, "No data"), response);
            log.debug("empty path");
            return;
        }
        // if GET and path is api - return json which contains all available rest API
        String methodString = pathInfo[0];
        // Only GET lists the API; a POST to /api is routed like any other call, with api taken as
        // a method name.
        if (StringUtils.equalsIgnoreCase(methodString, API_ACTION) && StringUtils.equalsIgnoreCase(request.getMethod(), "get")) {
            api(request, response);
            return;
        }
        String objString = null;
        // if object doesn't exist - continue
        if (pathInfo.length > 1) {
            objString = pathInfo[1];
        }

        // The first segment is the method and the second the object, so /save/user looks up object
        // user, then method save. With a single segment objString is null, and no RestObject name
        // can be null, so the lookup misses and the reply is 404.
        Map<String, List<RestMethodContainer>> methodMap = restCacheMap.get(objString);
        if (methodMap == null || methodMap.size() == 0) {
            writeResponse(new Response(HttpServletResponse.SC_NOT_FOUND, "Invalid object"), response);
            log.debug("Object doesn't exist " + objString);
            return;
        }
        List<RestMethodContainer> methods = methodMap.get(methodString);
        if (methods == null || methods.size() == 0) {
            writeResponse(new Response(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Invalid method"), response);
            log.debug("Method not found " + methodString);
            return;
        }
        // Reaching here means at least two segments, so the length is never negative; with exactly
        // two the extra-segment array is empty, not null.
        String[] args = new String[pathInfo.length-2];
        if (pathInfo.length > 2) {
            System.arraycopy(pathInfo, 2, args, 0, args.length);
        }
        // method should be either GET - and then no data or POST
        Object data = null;
        // Only POST bodies are parsed; a parse failure is swallowed and leaves data null, so a
        // malformed body is matched as a zero-argument call.
        try {
            if (StringUtils.equalsIgnoreCase(request.getMethod(), "post")) {
                data = parser.read(request.getInputStream());
            }
        } catch (Exception e) {
            log.debug("Failed to read data from the body");
            // ignore
        }
        int numParams = 0;
        Object[] params = new Object[0];
        // A body must parse to a Java array or List, whose elements become positional arguments;
        // any other parsed value, such as a single string, gives 400. No body means zero
        // arguments.
        boolean isParamArray = data == null; // no body: call without parameters
        if (data != null) {
            if (data.getClass().isArray()) {
                params = (Object[])data;
                isParamArray = true;
            } else if (List.class.isAssignableFrom(data.getClass())) {
                params = ((List)data).toArray();
                isParamArray = true;
            }
        }
        numParams = params.length;
        if (!isParamArray) {
            writeResponse(new Response(HttpServletResponse.SC_BAD_REQUEST, "Invalid data"), response);
            log.debug("data doesn't suit existed method");
            return;
        }
        // verify with types if methods exists with params or not
        RestMethodContainer foundMethod = null;
        // Takes the first overload whose parameter count equals numParams and whose types accept
        // each argument's runtime class; for body [5] with save(String) and save(Integer), only
        // save(Integer) fits, and only if the parser produced an Integer. A null argument passes
        // any type check.
        for (int k = 0;k < methods.size() && foundMethod==null; k++) {
            RestMethodContainer rs = methods.get(k);
            if (rs.getParamsLength() == numParams) {
                // num of params suit.
                Class<?>[] mParams = rs.getParamTypes();
                boolean suit = true;
                for (int i = 0;i<numParams && suit; i++) {
                    Object param = params[i];
                    Class<?> mParam = mParams[i];
                    if (param != null) {
                        if (!ClassUtils.isAssignable(param.getClass(), mParam)) {
                            suit = false;
                        }
                    }
                }
                if (suit) {
                    foundMethod = rs;
                }
            }
        }
        if (foundMethod == null) {
            writeResponse(new Response(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Invalid method"), response);
            log.debug("Method with specified parameters not found " + methodString);
            return;
        }
        // The context is set only once a method is chosen and removed in finally, so the invoked
        // method can read the request and extra segments while a pooled thread never carries them
        // into the next request.
        RestContext.set(args, request);
        try {
            // The null target means only static methods can run; any exception from invoke,
            // including one the method throws, becomes a 500 Method failed reply.
            Object res = numParams > 0 ? foundMethod.getMethod().invoke(null, params) : foundMethod.getMethod().invoke(null);
            // A null result is written as an empty map, so the parser never gets null.
            writeResponse(res == null ? new HashMap() : res, response);
        } catch (Exception e) {
            log.error(e);
            writeResponse(new Response(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Method failed"), response);
        } finally {
            RestContext.unset();
        }
    }

    /**
     * A Response sets its own status and is serialized as the body; any other object gets 200.
     * Status and content type are set before writing, since headers cannot change once the body is
     * committed.
     */
    protected void writeResponse(Object o, HttpServletResponse resp) throws IOException {
        resp.setStatus(o instanceof Response ? ((Response)o).code : HttpServletResponse.SC_OK);
        resp.setContentType("application/json; charset=UTF-8");
        parser.write(o, resp.getOutputStream());
    }

    /**
     * Builds one entry per object name holding its description and non-hidden methods with
     * parameter simple type names, such as name user with methods [name save, params [String]].
     * Object and method order follows HashMap iteration and is unspecified.
     */
    protected void api(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        List<Map<String, Object>> objects = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Map<String, List<RestMethodContainer>>> obj : restCacheMap.entrySet()) {
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            List<Map<String, Object>> methods = new ArrayList<Map<String, Object>>();
            o.put("name", obj.getKey());
            for (List<RestMethodContainer> ls : obj.getValue().values()) {
                for (RestMethodContainer rc : ls) {
                    // Rewritten for every container, so when classes share an object name the last
                    // visited class's description wins, and an object with no methods gets no
                    // description key.
                    o.put("description", rc.getClazz().getAnnotation(RestObject.class).description());
                    RestMethod rm = rc.getMethod().getAnnotation(RestMethod.class);
                    if (!rm.hideFromApi()) {
                        Map<String, Object> m = new LinkedHashMap<String, Object>();
                        m.put("name", rc.getMethodName());
                        m.put("description", rm.description());
                        List<String> types = new ArrayList<String>();
                        for (Class<?> type : rc.getParamTypes()) {
                            types.add(type.getSimpleName());
                        }
                        m.put("params", types);
                        methods.add(m);
                    }
                }
            }
            o.put("methods", methods);
            objects.add(o);
        }
        writeResponse(objects, resp);
    }

    /**
     * Error payload: code becomes the HTTP status in writeResponse, and the object is also handed
     * to the parser as the body.
     */
    public static class Response {
        String description;
        int code;

        public Response(int code, String description) {
            this.description = description;
            this.code = code;
        }
    }
}
