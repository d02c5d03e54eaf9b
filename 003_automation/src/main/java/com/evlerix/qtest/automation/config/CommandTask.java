/*
 * Supplies the working directory, the executable and the argument string for running a task.
 */
package com.evlerix.qtest.automation.config;

public interface CommandTask {
    String workingDirectory();
    String command();
    String arguments();
}
