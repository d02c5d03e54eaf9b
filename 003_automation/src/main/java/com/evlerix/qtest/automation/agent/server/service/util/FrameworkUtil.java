/*
 * Defines the three built-in test frameworks by fixed id and name, exposes them as one read-only
 * default list, and classifies any Framework as TestNG, JUnit or Cucumber by comparing its id
 * alone, ignoring the name.
 */
package com.evlerix.qtest.automation.agent.server.service.util;

import com.evlerix.qtest.automation.agent.server.domain.Framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FrameworkUtil {

    public static Long TESTNG_ID = 0l;
    public static String TESTNG = "TestNG for Java";

    public static Long JUNIT_ID = 1l;
    public static String JUNIT = "JUnit for Java";

    public static Long CUCUMBER_ID = 2l;
    public static String CUCUMBER = "Cucumber for Java";

    public static List<Framework> DEFAULT_FRAMEWORKS;

    static {
        List<Framework> list = new ArrayList<Framework>(3);
        list.add(new Framework(TESTNG_ID, TESTNG));
        list.add(new Framework(JUNIT_ID, JUNIT));
        list.add(new Framework(CUCUMBER_ID, CUCUMBER));
        // The unmodifiable view makes add or remove on DEFAULT_FRAMEWORKS throw
        // UnsupportedOperationException; its order is TestNG, JUnit, Cucumber.
        DEFAULT_FRAMEWORKS = Collections.unmodifiableList(list);
    }

    private FrameworkUtil() {
        throw new UnsupportedOperationException("FrameworkUtil is an utility class");
    }

    /**
     * A null framework returns false here, and a null id also gives false because equals on a Long
     * never matches null.
     */
    public static boolean isTestNG(Framework framework) {
        if (framework != null)
            return TESTNG_ID.equals(framework.getId());
        return false;
    }

    public static boolean isJUnit(Framework framework) {
        if (framework != null)
            return JUNIT_ID.equals(framework.getId());
        return false;
    }

    public static boolean isCucumber(Framework framework) {
        if (framework != null)
            return CUCUMBER_ID.equals(framework.getId());
        return false;
    }

}
