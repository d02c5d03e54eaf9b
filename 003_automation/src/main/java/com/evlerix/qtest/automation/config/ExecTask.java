/*
 * Holds a command, its working directory and its arguments in one of two forms. Each constructor
 * fills one form and leaves the other at its empty default. arguments() returns the list form
 * whenever it is non-empty and the string otherwise. Task config attributes are ignored.
 */
package com.evlerix.qtest.automation.config;

import com.evlerix.qtest.automation.domain.config.Arguments;
import com.evlerix.qtest.automation.util.command.CommandLine;

import java.util.Map;

/**
 * Runs a command with either one argument string, split like a shell line, or a list of
 * arguments passed as they are.
 */
public class ExecTask extends AbstractTask implements CommandTask {
    private static final long serialVersionUID = -4126834531768211509L;

    private final String command;
    /**
     * These defaults keep both forms non-null whichever constructor runs; the constructors also
     * replace a null argument with them.
     */
    private String args = "";
    private Arguments argList = new Arguments();
    private final String workingDirectory;

    public ExecTask(String command, String args, String workingDirectory) {
        this.command = command;
        this.args = args == null ? "" : args;
        this.workingDirectory = workingDirectory;
    }

    public ExecTask(String command, Arguments argList, String workingDirectory) {
        this.command = command;
        this.argList = argList == null ? new Arguments() : argList;
        this.workingDirectory = workingDirectory;
    }

    @Override
    public String getTypeForDisplay() {
        return "Command";
    }

    @Override
    public String getTaskType() {
        return "exec";
    }

    @Override
    public String command() {
        return command;
    }

    @Override
    public String workingDirectory() {
        return workingDirectory;
    }

    @Override
    public String arguments() {
        // A non-empty list is joined by CommandLine.toString with the flag true. Otherwise the raw
        // string comes back unchanged, e.g. "-v -x" stays "-v -x", and it is "" when none was
        // given.
        return argList.isEmpty() ? args : CommandLine.toString(argList.toStringArray(), true);
    }

    public String getArgs() {
        return args;
    }

    public Arguments getArgList() {
        return argList;
    }

    @Override
    protected AbstractTask setTaskConfigAttributes(Map<String, Object> attributes) {
        return this;
    }
}
