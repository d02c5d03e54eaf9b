package com.evlerix.qtest.automation.domain;

import java.util.List;

/**
 * A step of a job that a builder runs.
 */
public interface Task {
    /**
     * The job results, as configuration values ("passed", "failed", "any"), after which the task
     * runs.
     */
    List<String> getConditions();

    String getTypeForDisplay();

    String getTaskType();
}
