package com.evlerix.qtest.automation.util.command;

import java.util.List;

/**
 * Keep the entire output/error stream from a process as strings in memory.
 *
 */
public class InMemoryStreamConsumer extends ProcessOutputStreamConsumer<InMemoryConsumer, InMemoryConsumer> {
    /**
     * Each stream gets its own InMemoryConsumer, so output and error never mix.
     */
    public InMemoryStreamConsumer() {
        super(new InMemoryConsumer(), new InMemoryConsumer());
    }

    /**
     * Get all the data that has been sent to standard error.
     *
     * @return The data as one string.
     */
    public String getStandardError() {
        return getErrorConsumer().toString();
    }

    /**
     * Get all the data that has been sent to standard out.
     *
     * @return The data as one string.
     */
    public String getStandardOutput() {
        return getOutputConsumer().toString();
    }

    /**
     * Get both the standard output and error streams...
     *
     * @return the data as one string.
     */
    public String getAllOutput() {
        // Output comes first, then a newline, then error. The newline is added even when either
        // part is empty.
        return getStandardOutput() + '\n' + getStandardError();
    }

    /**
     * Get the output stream lines as a list.
     *
     * @return the output lines.
     */
    public List<String> getOutputLines() {
        return getOutputConsumer().asList();
    }

    /**
     * Get the error stream lines as a list.
     *
     * @return the error lines.
     */
    public List<String> getErrorLines() {
        return getErrorConsumer().asList();
    }

}
