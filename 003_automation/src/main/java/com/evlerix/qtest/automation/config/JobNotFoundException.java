/*
 * Unchecked exception for a job name that matches no known job; the message quotes the name.
 */
package com.evlerix.qtest.automation.config;

public class JobNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 3687901453130681619L;

    public JobNotFoundException(String jobName) {
        super(String.format("Job '%s' not found.", jobName));
    }
}
