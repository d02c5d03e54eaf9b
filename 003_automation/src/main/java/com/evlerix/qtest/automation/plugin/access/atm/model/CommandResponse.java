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

    public CommandResponse withError(String error) {
        errors.add(error);
        return this;
    }

    public CommandResponse withTask(String task, String command, String option, String workingDirectory) {
        this.task = task;
        this.command = command;
        this.option = option;
        this.workingDirectory = workingDirectory;
        return this;
    }

    public CommandResponse withTaskAttributes(Map<String, String> taskAttributes) {
        this.taskAttributes = taskAttributes;
        return this;
    }

    public CommandResponse withTaskEnvironmentVariables(Map<String, String> taskEnvironmentVariables) {
        this.taskEnvironmentVariables = taskEnvironmentVariables;
        return this;
    }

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
