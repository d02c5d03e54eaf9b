package com.evlerix.qtest.automation.util.command;

/**
 * A consumer that drops every line.
 */
public class DevNull implements StreamConsumer {
    @Override
    public void consumeLine(String line) {
    }
}
