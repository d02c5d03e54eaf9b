/*
 * Builds a command from an executable, arguments and working directory, then runs it as a child
 * process, pumping its output and error lines to a consumer and returning the exit code. Each
 * running process sits in a shared static set between start and end, so destroyAllRunning can end
 * them from another thread. The builder methods change and return the same instance, and the
 * static quoting and parsing helpers hand off to CommandLines.
 */
package com.evlerix.qtest.automation.util.command;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A command to run as a child process: its executable, arguments and working directory. The
 * static helpers are those of {@link CommandLines}.
 */
public class CommandLine {
    /** Processes started by any command line and not yet ended. */
    private static final Set<Process> RUNNING = Collections.synchronizedSet(new HashSet<Process>());

    private final String executable;
    private final List<String> arguments = new ArrayList<String>();
    private File workingDir;

    private CommandLine(String executable) {
        this.executable = executable;
    }

    public static CommandLine createCommandLine(String executable) {
        return new CommandLine(executable);
    }

    public CommandLine withArgs(String... args) {
        arguments.addAll(Arrays.asList(args));
        return this;
    }

    public CommandLine withWorkingDir(File workingDir) {
        this.workingDir = workingDir;
        return this;
    }

    /**
     * Builds a fresh list on each call with the executable first, so a caller's changes to it
     * never reach this command.
     */
    public List<String> getCommandLine() {
        List<String> command = new ArrayList<String>();
        command.add(executable);
        command.addAll(arguments);
        return command;
    }

    /**
     * Runs the command with the context's variables added to the inherited environment and hands
     * each line of its output and error streams to the consumer.
     *
     * @return the exit code.
     */
    public int run(StreamConsumer consumer, EnvironmentVariableContext context) {
        // Both checks fail with a CommandLineException before any process starts; a null working
        // directory means the current one.
        if (executable == null || executable.trim().isEmpty()) {
            throw new CommandLineException("No command to run");
        }
        if (workingDir != null && !workingDir.isDirectory()) {
            throw new CommandLineException("Working directory does not exist: " + workingDir.getAbsolutePath());
        }
        ProcessBuilder builder = new ProcessBuilder(getCommandLine()).directory(workingDir);
        if (context != null) {
            // Context variables are laid over the inherited environment, and variables missing
            // from the context stay as inherited.
            context.setupRuntimeEnvironment(builder.environment());
        }
        Process process;
        try {
            process = builder.start();
        } catch (IOException e) {
            throw new CommandLineException("Could not start " + toString() + ": " + e.getMessage(), e);
        }
        // The process is added only after a successful start and removed in the finally block, so
        // the set holds only runs still in progress.
        RUNNING.add(process);
        try {
            // Closing stdin gives the child end-of-file at once, so a command that reads input
            // does not wait for it.
            process.getOutputStream().close();
            // Both streams are drained on their own threads before waitFor, so a child that fills
            // either pipe cannot stall; the empty prefix and null encoding mean unchanged lines in
            // the default charset.
            StreamPumper out = StreamPumper.pump(process.getInputStream(), consumer, "", null);
            StreamPumper err = StreamPumper.pump(process.getErrorStream(), consumer, "", null);
            int exitCode = process.waitFor();
            // Joining the pumpers after the exit makes sure every line has reached the consumer
            // before the code is returned.
            out.readToEnd();
            err.readToEnd();
            return exitCode;
        } catch (InterruptedException e) {
            // Restores the interrupt flag and kills the child, so it does not outlive the
            // interrupted run.
            Thread.currentThread().interrupt();
            process.destroy();
            throw new CommandLineException("Interrupted while running " + toString(), e);
        } catch (IOException e) {
            throw new CommandLineException("Could not run " + toString() + ": " + e.getMessage(), e);
        } finally {
            RUNNING.remove(process);
        }
    }

    /**
     * Ends every process that a command line started and that still runs.
     */
    public static void destroyAllRunning() {
        synchronized (RUNNING) {
            for (Process process : RUNNING) {
                process.destroy();
            }
        }
    }

    public static String[] translateCommandLine(String commandLine) {
        return CommandLines.translateCommandLine(commandLine);
    }

    public static String quoteArgument(String argument) {
        return CommandLines.quoteArgument(argument);
    }

    public static String toString(String[] args, boolean quote) {
        return CommandLines.toString(args, quote);
    }

    @Override
    public String toString() {
        List<String> command = getCommandLine();
        return toString(command.toArray(new String[command.size()]), true);
    }
}
