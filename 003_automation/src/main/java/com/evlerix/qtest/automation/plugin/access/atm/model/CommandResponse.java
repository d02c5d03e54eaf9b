package com.evlerix.qtest.automation.plugin.access.atm.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The command a plugin built for a job: the task kind ("ant", "maven" or "exec"), its command,
 * option, working directory, attributes and environment, or the errors that stopped it.
 */
public class CommandResponse {
    private final List<String> errors = new ArrayList<String>();
    private String task = "exec";
    private String command;
    private String option;
    private String workingDirectory;
    private Map<String, String> taskAttributes;
    private Map<String, String> taskEnvironmentVariables;

    public boolean hasError() {
        return !errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getTask() {
        return task;
    }

    public String getCommand() {
        return command;
    }

    public String getOption() {
        return option;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public Map<String, String> getTaskAttributes() {
        return taskAttributes;
    }

    public Map<String, String> getTaskEnvironmentVariables() {
        return taskEnvironmentVariables;
    }

    @Override
    public String toString() {
        return "CommandResponse{task='" + task + "', command='" + command + "', option='" + option
                + "', workingDirectory='" + workingDirectory + "', errors=" + errors + "}";
    }
}
