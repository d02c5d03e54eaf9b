/*
 * Builds a CommandLine from the command, its arguments and the working directory, and records them
 * on the task's log entry. It runs the command with the job's publisher and environment and turns
 * a non-zero exit code into a CommandLineException. Arguments come from argumentArray, which a
 * subclass can override to supply a ready argument array instead of parsing the args string.
 */
package com.evlerix.qtest.automation.domain.builder;

import com.evlerix.qtest.automation.domain.TestLogElement;
import com.evlerix.qtest.automation.plugin.access.pluggable.task.TaskExtension;
import com.evlerix.qtest.automation.util.command.CommandLine;
import com.evlerix.qtest.automation.util.command.CommandLineException;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;
import com.evlerix.qtest.automation.work.DefaultQAutomationPublisher;

import java.io.File;
import java.util.List;

/**
 * Runs a command in a working directory; its output goes to the job's console and a non-zero exit
 * code fails the task, with the tool's failure text (e.g. "BUILD FAILED") in the message.
 */
public class CommandBuilder extends Builder {
    private static final long serialVersionUID = 1870926451257463419L;

    protected final String command;
    private final String args;
    protected final File workingDir;
    /**
     * Optional text added in parentheses to the failure message; null adds nothing.
     */
    private final String errorString;

    public CommandBuilder(String command, String args, File workingDir, List<String> conditions,
                          Builder cancelBuilder, String description) {
        // Delegates with a null errorString, so failures carry no extra text.
        this(command, args, workingDir, conditions, cancelBuilder, description, null);
    }

    public CommandBuilder(String command, String args, File workingDir, List<String> conditions,
                          Builder cancelBuilder, String description, String errorString) {
        super(conditions, cancelBuilder, description);
        this.command = command;
        this.args = args;
        this.workingDir = workingDir;
        this.errorString = errorString;
    }

    /**
     * Splits the single args string into separate process arguments with CommandLine's parser.
     */
    protected String[] argumentArray() {
        return CommandLine.translateCommandLine(args);
    }

    @Override
    public void build(TestLogElement logElement, DefaultQAutomationPublisher publisher,
                      EnvironmentVariableContext context, TaskExtension taskExtension) {
        CommandLine commandLine = CommandLine.createCommandLine(command).withArgs(argumentArray()).withWorkingDir(workingDir);
        // The attributes are set before running, so the log entry names the command even when run
        // throws; String.valueOf writes "null" for a missing description or working directory.
        logElement.getElement().setAttribute("type", String.valueOf(description))
                .setAttribute("command", commandLine.toString())
                .setAttribute("workingDirectory", String.valueOf(workingDir));
        publisher.reportAction(String.format("Start to execute task: %s, command: %s, in: %s",
                description, commandLine, workingDir));
        int exitCode = commandLine.run(publisher, context);
        // The exit code is recorded before the check, so a failed run still logs it.
        logElement.getElement().setAttribute("exitCode", String.valueOf(exitCode));
        publisher.reportAction(String.format("Task %s finished with exit code %d", description, exitCode));
        if (exitCode != 0) {
            // With description "Run tests", exit code 1 and errorString "BUILD FAILED", the
            // message is "Run tests ended with exit code 1 (BUILD FAILED)"; Builders catches this
            // and marks the job FAILED.
            throw new CommandLineException(String.format("%s ended with exit code %d%s", description, exitCode,
                    errorString == null ? "" : " (" + errorString + ")"));
        }
    }
}
