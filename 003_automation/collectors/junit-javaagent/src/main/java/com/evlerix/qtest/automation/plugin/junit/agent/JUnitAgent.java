package com.evlerix.qtest.automation.plugin.junit.agent;

import java.lang.instrument.Instrumentation;

/**
 * Entry of junit-javaagent.jar (-javaagent): it has JUnit 4's RunNotifier report every test it
 * notifies to {@link JUnitTestHook}.
 */
public final class JUnitAgent {
    private JUnitAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) {
        instrumentation.addTransformer(new RunNotifierTransformer());
    }
}
