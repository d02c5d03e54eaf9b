package com.evlerix.qtest.automation.util.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the lines of one stream in memory.
 */
public class InMemoryConsumer implements StreamConsumer {

    private final List<String> lines = new ArrayList<String>();

    @Override
    public synchronized void consumeLine(String line) {
        lines.add(line);
    }

    public synchronized List<String> asList() {
        return new ArrayList<String>(lines);
    }

    @Override
    public synchronized String toString() {
        return String.join("\n", lines);
    }
}
