/*
 * Ant flavour of ExecutionMode, created with id 1 and name "Ant". Its home, target, build file and
 * option are plain string entries in the property map inherited from ExecutionMode. Because they
 * live there, they are serialized by toJsonString and restored by fromJsonString without any code
 * of their own. On top of the empty base map, the environment hook adds ANT_HOME taken from home.
 */
package com.evlerix.qtest.automation.domain.execution;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AntExecutionMode extends ExecutionMode {

    /**
     * This value is the case createExecutionMode matches to build an AntExecutionMode from JSON.
     */
    public static final int ID = 1;

    public static final String NAME = "Ant";

    /**
     * These keys name entries in the shared property map, so renaming one changes the JSON written
     * and read.
     */
    private static final String HOME = "home";

    private static final String TARGET = "target";

    private static final String BUILD_FILE = "build_file";

    private static final String OPTION = "option";

    public AntExecutionMode() {
        super(ID, NAME);
    }

    public AntExecutionMode(String home, String target, String buildFile, String option, String template) {
        // this() must run first so that id and name are stored before the other properties are
        // set.
        this();
        setHome(home);
        setTarget(target);
        setBuildFile(buildFile);
        setOption(option);
        setTemplate(template);
    }

    public String getHome() {
        return (String) getProperty(HOME);
    }

    public void setHome(String home) {
        setProperty(HOME, home);
    }

    public String getOption() {
        return (String) getProperty(OPTION);
    }

    public void setOption(String option) {
        setProperty(OPTION, option);
    }

    public String getTarget() {
        return (String) getProperty(TARGET);
    }

    public void setTarget(String target) {
        setProperty(TARGET, target);
    }

    public String getBuildFile() {
        return (String) getProperty(BUILD_FILE);
    }

    public void setBuildFile(String buildFile) {
        setProperty(BUILD_FILE, buildFile);
    }

    @Override
    protected Map<String, String> buildEnvironmentVariables() {
        // The base map is copied into a HashMap because the inherited empty map cannot be written
        // to. ANT_HOME is stored as returned by getHome, which may be null when home was never
        // set.
        Map<String, String> map = new HashMap<>(super.buildEnvironmentVariables());
        map.put("ANT_HOME", getHome());
        return Collections.unmodifiableMap(map);
    }
}
