package com.evlerix.qtest.automation.remote.work;

/**
 * Drops the console output, for when no console file can be made.
 */
public class NullConsoleAppender implements ConsoleAppender {
    @Override
    public void append(String content) {
    }
}
