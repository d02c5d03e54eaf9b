/*
 * Ant flavour of TestTask. It builds the ant argument line from the buildFile, customArgs and
 * target fields inherited from TestTask.
 */
package com.evlerix.qtest.automation.config;

import com.evlerix.qtest.automation.util.Files;

import org.springframework.util.StringUtils;

public class AntTask extends TestTask {
    private static final String ANT = "Ant";

    /**
     * The default executable is "ant", and withCommand replaces it.
     */
    private String command = "ant";

    @Override
    public String getTypeForDisplay() {
        return ANT;
    }

    @Override
    public String getTaskType() {
        return "ant";
    }

    /**
     * -f "<build file>" <custom args> <target>, like MavenTask.
     */
    @Override
    public String arguments() {
        // Example: buildFile build.xml, customArgs -v and target test give -f "build.xml" -v test,
        // with the path as returned by Files.normalizePath. Without a build file the result starts
        // with a space, e.g. " -v test".
        StringBuilder stringBuilder = new StringBuilder();
        if (this.buildFile != null) {
            stringBuilder.append("-f \"").append(Files.normalizePath(this.buildFile)).append('"');
        }
        // hasLength skips null and empty customArgs. target is only null-checked, so an empty
        // target still adds a trailing space.
        if (StringUtils.hasLength(this.customArgs)) {
            stringBuilder.append(" ").append(this.customArgs);
        }
        if (this.target != null) {
            stringBuilder.append(" ").append(this.target);
        }
        return stringBuilder.toString();
    }

    public AntTask withCommand(String command) {
        this.command = command;
        return this;
    }

    @Override
    public String command() {
        return this.command;
    }
}
