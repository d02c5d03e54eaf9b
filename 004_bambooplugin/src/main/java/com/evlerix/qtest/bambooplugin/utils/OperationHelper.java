/*
 * Runs an Operation until it succeeds or has failed maxAttempt times, waiting delayInSeconds
 * between attempts.
 */
package com.evlerix.qtest.bambooplugin.utils;

import com.evlerix.qtest.bambooplugin.utils.http.OperationException;

import java.util.concurrent.TimeUnit;

/**
 * Helper class to run an operation with a number of retry when error occurs
 */
public class OperationHelper {
    public static void executeWithRetry(int maxAttempt, int delayInSeconds, Operation operation) throws OperationException {
        int attempt = 0;
        while (attempt < maxAttempt) {
            try {
                operation.execute();
                break;
            } catch (Exception e) {
                // With maxAttempt 3 and three failures, handleException runs three times, two
                // delays occur, and the third error is thrown wrapped. A maxAttempt of zero or
                // less never runs the operation.
                attempt++;
                operation.handleException(e);
                if (attempt >= maxAttempt) {
                    throw new OperationException(e);
                }

                try {
                    TimeUnit.SECONDS.sleep(delayInSeconds);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                    throw new OperationException(e1);
                }
            }
        }
    }
}
