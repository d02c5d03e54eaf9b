package com.evlerix.qtest.automation.util.command;

/**
 * Unchecked failure of a command: a command that could not be built, started, or that ended badly.
 */
public class CommandLineException extends RuntimeException {
    private static final long serialVersionUID = 3489576829335702417L;

    public CommandLineException(String message) {
        super(message);
    }

    public CommandLineException(String message, Throwable cause) {
        super(message, cause);
    }
}
