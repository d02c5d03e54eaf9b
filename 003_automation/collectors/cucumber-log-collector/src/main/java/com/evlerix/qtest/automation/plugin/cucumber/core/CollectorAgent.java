package com.evlerix.qtest.automation.plugin.cucumber.core;

import java.lang.instrument.Instrumentation;

/**
 * Lets the jar be given as -javaagent, which puts {@link LogCollector} on the test JVM's class
 * path; nothing else is done.
 */
public final class CollectorAgent {
    private CollectorAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) {
    }
}
