package com.evlerix.qtest.automation.plugin.api.task;

import java.io.InputStream;
import java.util.Map;

public class JobConsoleLogger {
    /**
     * Shared by every logger instance. It must be set before makeConsoleLogger is called, and all
     * instances see any later change to it.
     */
    protected static TaskExecutionContext context;

    protected JobConsoleLogger() {
    }

    /**
     * Creates a {@link JobConsoleLogger} instance which can be used to generate message(s) to the {@link Console console}.
     *
     * @return a {@link JobConsoleLogger} instance.
     */
    public static JobConsoleLogger makeConsoleLogger() {
        // The null check runs only here, at creation; the print methods dereference context
        // without checking.
        if (context == null) {
            throw new IllegalStateException("context is null");
        }
        return new JobConsoleLogger();
    }

    /**
     * Prints line/message into the {@link Console console}.
     *
     * @param msg message to print to the console.
     */
    public void printLine(String msg) {
        JobConsoleLogger.context.console().printLine(msg);
    }

    public void readErrorOf(InputStream in) {
        JobConsoleLogger.context.console().readErrorOf(in);
    }

    public void readOutputOf(InputStream in) {
        JobConsoleLogger.context.console().readOutputOf(in);
    }

    /**
     * Prints a map of environment variable to console.
     * These variable(s) are defines in setting option of agent.
     *
     * @param env environment variable(s) which wants to display.
     */
    public void printEnvironment(Map<String, String> env) {
        // The secure specifier always comes from the context's environment, not from env, so the
        // agent's settings decide which entries are marked secure.
        JobConsoleLogger.context.console().printEnvironment(env, JobConsoleLogger.context.environment().secureEnvSpecifier());
    }
}
