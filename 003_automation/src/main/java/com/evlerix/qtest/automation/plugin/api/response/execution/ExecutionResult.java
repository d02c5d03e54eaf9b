/*
 * Static factories that build an ExecutionResult holding either error messages or one success
 * message; each casts the value returned by the inherited Result builder back to ExecutionResult.
 */
package com.evlerix.qtest.automation.plugin.api.response.execution;

import com.evlerix.qtest.automation.plugin.api.response.Result;

/**
 * Defines result for task execution.
 */
public class ExecutionResult extends Result {
    public static ExecutionResult failure(String msg, Exception e) {
        // The caller's text comes first, then the exception's own message; a null exception throws
        // NullPointerException here.
        return (ExecutionResult) new ExecutionResult().withErrorMessages(msg, e.getMessage());
    }

    public static ExecutionResult failure(String msg) {
        return (ExecutionResult) new ExecutionResult().withErrorMessages(msg);
    }

    public static ExecutionResult success(String msg) {
        return (ExecutionResult) new ExecutionResult().withSuccessMessages(msg);
    }
}
