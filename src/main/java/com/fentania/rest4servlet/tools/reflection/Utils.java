/*
 * Scans the context class loader for a package and its sub-packages, gathering resource names from
 * jar files and from directory trees, then loads each .class name and keeps the classes the filter
 * accepts. All names are listed before any class is loaded, so listing failures surface as
 * ClassNotFoundException before loading starts.
 */
package com.fentania.rest4servlet.tools.reflection;

import com.fentania.rest4servlet.tools.Filter;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

public class Utils {

    /**
     * find the classes of a package and its sub-packages, in directories or jars of the context class loader
     * @param packageName - package to search
     * @param filter - which classes to return
     *
     * @return classes that the filter matches
     *
     * */
    public static List<Class<?>> getClassesForPackage(String packageName, Filter<Class<?>> filter) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        String path = packageName.replace('.', '/');
        List<String> names = new ArrayList<String>();
        try {
            // A package may span several classpath roots, so every matching resource is scanned,
            // and a name found twice is kept twice.
            for (URL url : Collections.list(loader.getResources(path))) {
                URLConnection connection = url.openConnection();
                if (connection instanceof JarURLConnection) {
                    // The connection exposes the whole jar, so entries are kept by the path
                    // prefix, which also admits sub-package entries.
                    for (JarEntry entry : Collections.list(((JarURLConnection)connection).getJarFile().entries())) {
                        if (entry.getName().startsWith(path + "/")) {
                            names.add(entry.getName());
                        }
                    }
                } else {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Iterator<Path> it = files.iterator(); it.hasNext();) {
                            // The walk includes the root and the directories themselves; those
                            // names lack .class and are dropped below, and backslashes become
                            // slashes for Windows paths.
                            names.add(path + "/" + root.relativize(it.next()).toString().replace('\\', '/'));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new ClassNotFoundException("Failed to list package " + packageName, e);
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (String name : names) {
            if (name.endsWith(".class")) {
                // Dropping the six characters of .class gives the binary name, e.g.
                // org/apache/commons/lang3/tuple/Pair.class becomes
                // org.apache.commons.lang3.tuple.Pair.
                Class<?> clazz = loader.loadClass(name.substring(0, name.length() - 6).replace('/', '.'));
                if (filter.match(clazz)) {
                    classes.add(clazz);
                }
            }
        }
        return classes;
    }
}
