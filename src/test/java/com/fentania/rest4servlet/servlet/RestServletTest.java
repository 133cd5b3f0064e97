/*
 * Starts an embedded Jetty server with one RestServlet over the example package and a second whose
 * parser class does not exist, then drives it over HTTP to check method registration, overload
 * choice, URI arguments, error answers and the API listing. Server and servlets are static, shared
 * by all tests and started once for the class.
 */
package com.fentania.rest4servlet.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fentania.rest4servlet.example.GsonParser;
import com.fentania.rest4servlet.tools.reflection.RestMethodContainer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RestServletTest {

    private static Server server;

    private static RestServlet servlet;

    private static ServletHolder broken;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which call reads back from the connector.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = context.addServlet(RestServlet.class, "/rest/*");
        holder.setInitParameter(RestServlet.PARSER_CLASS_PARAM, GsonParser.class.getName());
        holder.setInitParameter(RestServlet.REST_PACKAGE_PARAM, "com.fentania.rest4servlet.example");
        // The parser name matches no class, and the test expects the failure only when this
        // servlet is fetched, so server start still succeeds.
        broken = context.addServlet(RestServlet.class, "/broken/*");
        broken.setInitParameter(RestServlet.PARSER_CLASS_PARAM, "nothing.Parser");
        server.setHandler(context);
        server.start();
        // Kept so tests can read restCacheMap directly, reachable because the test shares the
        // servlet's package.
        servlet = (RestServlet)holder.getServlet();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Paths go after /rest as method, object, then URI arguments; non-200 answers come back
     * prefixed with the status code and a space.
     */
    private static String call(String method, String path, String body) throws IOException {
        int port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
        HttpURLConnection connection = (HttpURLConnection)new URL("http://localhost:" + port + "/rest" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // Error bodies come from the error stream, since getInputStream throws for error codes;
        // the \A delimiter reads the whole body as one token.
        try (Scanner scanner = new Scanner(status == 200 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8")) {
            return (status == 200 ? "" : status + " ") + scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void registersMethodsUnderAnnotationOrJavaName() {
        assertThrows(ServletException.class, broken::getServlet);
        Map<String, List<RestMethodContainer>> calc = servlet.restCacheMap.get("calc");
        // plus and add both register under add, and plus has no entry of its own.
        assertEquals(2, calc.get("add").size());
        assertFalse(calc.containsKey("plus"));
        assertTrue(calc.containsKey("pi"));
    }

    @Test
    public void postPicksOverloadByType() throws IOException {
        // JSON numbers choose the double overload and give 3.0; strings choose the String
        // overload.
        assertEquals("3.0", call("POST", "/add/calc", "[1, 2]"));
        assertEquals("\"ab\"", call("POST", "/add/calc", "[\"a\", \"b\"]"));
    }

    @Test
    public void nullResultIsEmptyObject() throws IOException {
        assertEquals("{}", call("POST", "/log/calc", "[\"hello\"]"));
    }

    @Test
    public void getCallsZeroParameterMethod() throws IOException {
        assertEquals(String.valueOf(Math.PI), call("GET", "/pi/calc", null));
    }

    @Test
    public void contextGivesUriArgs() throws IOException {
        assertEquals("6.0", call("GET", "/sum/calc/1/2/3", null));
    }

    @Test
    public void errorAnswers() throws IOException {
        assertEquals("400 {\"description\":\"No data\",\"code\":400}", call("GET", "/", null));
        assertEquals("404 {\"description\":\"Invalid object\",\"code\":404}", call("GET", "/pi/nothing", null));
        assertEquals("405 {\"description\":\"Invalid method\",\"code\":405}", call("GET", "/nothing/calc", null));
        // A JSON object instead of an argument array is invalid data, while booleans fit no
        // overload and give 405.
        assertEquals("400 {\"description\":\"Invalid data\",\"code\":400}", call("POST", "/add/calc", "{\"a\": 1}"));
        assertEquals("405 {\"description\":\"Invalid method\",\"code\":405}", call("POST", "/add/calc", "[true, false]"));
        // parseDouble fails on x inside sum, reported as 500.
        assertEquals("500 {\"description\":\"Method failed\",\"code\":500}", call("GET", "/sum/calc/x", null));
    }

    @Test
    public void apiListsVisibleMethods() throws IOException {
        String api = call("GET", "/api", null);
        assertTrue(api.contains("{\"name\":\"calc\",\"description\":\"A small calculator\""));
        assertTrue(api.contains("{\"name\":\"add\",\"description\":\"Adds two numbers\",\"params\":[\"double\",\"double\"]}"));
        // log is marked hideFromApi, so its name must not appear anywhere.
        assertFalse(api.contains("log"));
    }
}
