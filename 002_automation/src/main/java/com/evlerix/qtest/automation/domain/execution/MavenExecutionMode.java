/*
 * Maven flavour of ExecutionMode, created with id 2 and name "Maven". Its home, goal, pom file and
 * option are string entries in the inherited property map, so they travel through toJsonString and
 * fromJsonString with no extra code. The environment hook adds M2_HOME taken from home to the base
 * map. createExecutionMode builds this class whenever the JSON id is 2.
 */
package com.evlerix.qtest.automation.domain.execution;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maven Execution Mode
 */
public class MavenExecutionMode extends ExecutionMode {

    public static final int ID = 2;

    public static final String NAME = "Maven";

    private static final String HOME = "home";

    private static final String GOAL = "goal";

    private static final String OPTION = "option";

    /**
     * The JSON key is the single word pomfile, which differs from the camel-case accessor names.
     */
    private static final String POM_FILE = "pomfile";

    public MavenExecutionMode() {
        super(ID, NAME);
    }

    public MavenExecutionMode(String home, String goal, String pomFile, String option, String template) {
        // this() stores id 2 and name Maven before the given values are applied.
        this();
        setHome(home);
        setGoal(goal);
        setPomFile(pomFile);
        setOption(option);
        setTemplate(template);
    }

    public String getHome() {
        return (String) getProperty(HOME);
    }

    public void setHome(String home) {
        setProperty(HOME, home);
    }

    public String getGoal() {
        return (String) getProperty(GOAL);
    }

    public void setGoal(String goal) {
        setProperty(GOAL, goal);
    }

    public String getOption() {
        return (String) getProperty(OPTION);
    }

    public void setOption(String option) {
        setProperty(OPTION, option);
    }

    public String getPomFile() {
        return (String) getProperty(POM_FILE);
    }

    public void setPomFile(String pomFile) {
        setProperty(POM_FILE, pomFile);
    }

    @Override
    protected Map<String, String> buildEnvironmentVariables() {
        // A copy of the base map is extended with M2_HOME, and the result is wrapped so callers
        // cannot change it; the value is null if home is unset.
        Map<String, String> map = new HashMap<>(super.buildEnvironmentVariables());
        map.put("M2_HOME", getHome());
        return Collections.unmodifiableMap(map);
    }
}
