/*
 * Maven test task that runs a configurable command, mvn by default, with arguments built from the
 * build file, the custom arguments and the target.
 */
package com.evlerix.qtest.automation.config;

import com.evlerix.qtest.automation.util.Files;

import org.springframework.util.StringUtils;

public class MavenTask extends TestTask {
    private static final String MAVEN = "Maven";

    private String command = "mvn";

    @Override
    public String getTypeForDisplay() {
        return MAVEN;
    }

    @Override
    public String getTaskType() {
        return "maven";
    }

    @Override
    public String arguments() {
        // Example: buildFile pom.xml, customArgs -DskipTests and target clean test give -f
        // "<normalized pom.xml>" -DskipTests clean test. With no build file, the result starts
        // with a space.
        StringBuilder stringBuilder = new StringBuilder();

        if (this.buildFile != null) {
            stringBuilder.append("-f \"")
                         .append(Files.normalizePath(this.buildFile))
                         .append('"');
        }

        if (this.customArgs != null && StringUtils.hasLength(this.customArgs)) {
            stringBuilder.append(" ").append(this.customArgs);
        }

        if (this.target != null) {
            stringBuilder.append(" ").append(this.target);
        }

        return stringBuilder.toString();
    }

    public MavenTask withCommand(String command) {
        this.command = command;
        return this;
    }

    @Override
    public String command() {
        return this.command;
    }
}
