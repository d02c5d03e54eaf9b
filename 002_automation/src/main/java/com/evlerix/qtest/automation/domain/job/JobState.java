/*
 * Lists the states a job can be in, with a lowercase name through getStatus and checks for the
 * running and completed states.
 */
package com.evlerix.qtest.automation.domain.job;

public enum JobState {
    UNKNOWN,
    PLANNED,
    NOT_RUN,
    SCHEDULED,
    WAITING,
    RUNNING,
    COMPLETED,
    FAILED;

    public String getStatus() {
        return toString().toLowerCase();
    }

    public boolean isRunning() {
        return this == RUNNING;
    }

    public boolean isCompleted() {
        return this == COMPLETED;
    }
}
