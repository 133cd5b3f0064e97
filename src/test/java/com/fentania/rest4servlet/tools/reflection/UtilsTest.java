/*
 * Exercises the jar branch of the package scan with commons-lang3 from the test classpath,
 * comparing sets so order and repeats do not matter; Pair comes from the tuple sub-package.
 */
package com.fentania.rest4servlet.tools.reflection;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

public class UtilsTest {

    @Test
    public void findsClassesOfPackageAndSubPackagesInJar() throws Exception {
        assertEquals(new HashSet<Class<?>>(Arrays.asList(StringUtils.class, Pair.class)),
                new HashSet<Class<?>>(Utils.getClassesForPackage("org.apache.commons.lang3",
                        clazz -> clazz == StringUtils.class || clazz == Pair.class)));
    }
}
