/*
 * Base for test tasks configured from a build file, a target, a working directory and custom
 * arguments. setTaskConfigAttributes fills all four from an attribute map, treating absent, null,
 * non-string or empty values as null. It then hands the map to setTestTaskConfigAttributes for
 * subclass keys. The with... setters set the same fields by chaining, and equals and hashCode
 * combine these fields with AbstractTask's.
 */
package com.evlerix.qtest.automation.config;

import java.util.Map;

import org.springframework.util.StringUtils;

public abstract class TestTask extends AbstractTask implements CommandTask {
    /**
     * These are the attribute-map keys read by setTaskConfigAttributes; custom arguments use the
     * key customArguments, not customArgs.
     */
    public static final String BUILD_FILE = "buildFile";
    public static final String TARGET = "target";
    public static final String WORKING_DIRECTORY = "workingDirectory";
    public static final String CUSTOM_ARGS = "customArguments";

    protected String buildFile;
    protected String target;
    protected String workingDirectory;
    protected String customArgs;

    public TestTask withBuildFile(String buildFile) {
        this.buildFile = buildFile;
        return this;
    }

    public String getBuildFile() {
        return buildFile;
    }

    public TestTask withTarget(String target) {
        this.target = target;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public TestTask withWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
        return this;
    }

    @Override
    public String workingDirectory() {
        return workingDirectory;
    }

    public String getCustomArgs() {
        return customArgs;
    }

    public TestTask withCustomArgs(String customArgs) {
        this.customArgs = customArgs;
        return this;
    }

    /**
     * Example: {target=""}, {target=5} or no target key all give null, while {target="test"} gives
     * "test"; a returned value is never empty.
     */
    protected String inferValueFromMap(Map<String, Object> map, String key) {
        if (map.containsKey(key)) {
            Object value = map.get(key);
            if (value == null) return null;
            if (value instanceof String && StringUtils.hasLength((String) value)) return (String) value;
        }
        return null;
    }

    @Override
    protected final AbstractTask setTaskConfigAttributes(Map<String, Object> attributes) {
        this.buildFile = inferValueFromMap(attributes, BUILD_FILE);
        this.target = inferValueFromMap(attributes, TARGET);
        this.workingDirectory = inferValueFromMap(attributes, WORKING_DIRECTORY);
        this.customArgs = inferValueFromMap(attributes, CUSTOM_ARGS);

        return setTestTaskConfigAttributes(attributes);
    }

    /**
     * Hook for subclass-specific keys; the default reads nothing and returns this.
     */
    protected TestTask setTestTaskConfigAttributes(Map<String, Object> attributes) {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TestTask)) return false;
        // AbstractTask's own fields are compared first, so tasks equal here must also be equal
        // there.
        if (!super.equals(o)) return false;

        TestTask testTask = (TestTask) o;

        if (buildFile != null ? !buildFile.equals(testTask.buildFile) : testTask.buildFile != null) return false;
        if (customArgs != null ? !customArgs.equals(testTask.customArgs) : testTask.customArgs != null) return false;
        if (target != null ? !target.equals(testTask.target) : testTask.target != null) return false;
        // This is the same null-safe comparison as the lines above, written with a reference check
        // first.
        if (workingDirectory != testTask.workingDirectory && (workingDirectory == null || !workingDirectory.equals(testTask.workingDirectory))) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from AbstractTask's hash and mixes in the same four fields that equals compares,
        // which keeps the two consistent.
        int result = super.hashCode();
        result = 31 * result + (buildFile != null ? buildFile.hashCode() : 0);
        result = 31 * result + (target != null ? target.hashCode() : 0);
        result = 31 * result + (workingDirectory != null ? workingDirectory.hashCode() : 0);
        result = 31 * result + (customArgs != null ? customArgs.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getName());
        sb.append("{buildFile='").append(buildFile).append('\'');
        sb.append(", target='").append(target).append('\'');
        sb.append(", workingDirectory='").append(workingDirectory).append('\'');
        sb.append(", customArgs='").append(customArgs).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
