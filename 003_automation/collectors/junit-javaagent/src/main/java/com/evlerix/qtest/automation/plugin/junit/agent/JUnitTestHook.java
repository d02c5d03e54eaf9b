package com.evlerix.qtest.automation.plugin.junit.agent;

import com.evlerix.qtest.automation.plugin.collector.TestLogSender;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Follows each JUnit test from its start to its end and sends its result: PASS, FAIL on a failure,
 * SKIP when ignored or an assumption failed. Descriptions and failures are read by reflection.
 */
public final class JUnitTestHook {
    private static final TestLogSender SENDER = TestLogSender.fromEnvironment();
    private static final Map<Object, Run> RUNS = new ConcurrentHashMap<Object, Run>();

    private static final class Run {
        private final long startTime = System.currentTimeMillis();
        private volatile String status = TestLogSender.PASS;
        private volatile String trace;
    }

    private JUnitTestHook() {
    }

    public static void testStarted(Object description) {
        if (isTest(description)) {
            RUNS.put(description, new Run());
        }
    }

    public static void testFailure(Object failure) {
        fail(failure, TestLogSender.FAIL);
    }

    public static void testAssumptionFailed(Object failure) {
        fail(failure, TestLogSender.SKIP);
    }

    private static void fail(Object failure, String status) {
        Run run = RUNS.get(call(failure, "getDescription"));
        if (run != null) {
            run.status = status;
            run.trace = (String) call(failure, "getTrace");
        }
    }

    public static void testFinished(Object description) {
        Run run = description == null ? null : RUNS.remove(description);
        if (run != null) {
            send(description, run.status, run.startTime, run.trace);
        }
    }

    public static void testIgnored(Object description) {
        if (isTest(description)) {
            send(description, TestLogSender.SKIP, System.currentTimeMillis(), null);
        }
    }

    private static void send(Object description, String status, long startTime, String trace) {
        SENDER.send((String) call(description, "getClassName"), (String) call(description, "getMethodName"),
                status, startTime, System.currentTimeMillis(), trace);
    }

    private static boolean isTest(Object description) {
        return description != null && SENDER.isActive() && call(description, "getMethodName") != null;
    }

    private static Object call(Object target, String method) {
        try {
            return target.getClass().getMethod(method).invoke(target);
        } catch (Exception e) {
            return null;
        }
    }
}
