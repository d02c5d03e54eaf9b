/*
 * Runs a job's builders on the calling thread while another thread may call cancel at any time.
 * The loop and cancel share currentBuilder and cancelled, both volatile. cancel reads which
 * builder is running and starts at most one CancelTask thread to run that builder's cancel
 * builder, and the loop stops before the next builder once cancelled is set. waitForCancelTasks
 * joins that thread, if there is one.
 */
package com.evlerix.qtest.automation.remote.work;

import com.evlerix.qtest.automation.domain.JobResult;
import com.evlerix.qtest.automation.domain.QAutomationControlLog;
import com.evlerix.qtest.automation.domain.TestLogElement;
import com.evlerix.qtest.automation.domain.builder.Builder;
import com.evlerix.qtest.automation.plugin.access.pluggable.task.TaskExtension;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;
import com.evlerix.qtest.automation.work.DefaultQAutomationPublisher;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a job's builders in order: COMPLETED when all that ran passed, FAILED once one throws,
 * CANCELLED when cancelled. Each builder gets an entry in the control log.
 */
public class Builders {
    private static final Logger LOG = Logger.getLogger(Builders.class);

    private final List<Builder> builders;
    private final DefaultQAutomationPublisher publisher;
    private final QAutomationControlLog controlLog;
    private final TaskExtension taskExtension;

    /**
     * Set only while a builder runs and null between builders, so cancel knows which builder's
     * cancel builder to run.
     */
    private volatile Builder currentBuilder;
    private volatile boolean cancelled;
    /**
     * Guarded by this; once it is set, later cancel calls start no new thread.
     */
    private Thread cancelThread;

    public Builders(List<Builder> builders, DefaultQAutomationPublisher publisher, QAutomationControlLog controlLog,
                    TaskExtension taskExtension) {
        this.builders = builders;
        this.publisher = publisher;
        this.controlLog = controlLog;
        this.taskExtension = taskExtension;
    }

    public JobResult test(EnvironmentVariableContext context) {
        // Starts as COMPLETED. allowRun is asked with the result so far, so after a failure only
        // builders whose conditions are empty or include the configuration value of FAILED or of
        // UNKNOWN still run.
        JobResult result = JobResult.COMPLETED;
        for (Builder builder : builders) {
            // Checked before each builder; the loop does not interrupt a builder that is already
            // running, which only its cancel builder can stop.
            if (cancelled) {
                break;
            }
            if (!builder.allowRun(result)) {
                continue;
            }
            currentBuilder = builder;
            TestLogElement logElement = new TestLogElement();
            // The entry is added before running, so a builder that throws still appears in the
            // control log.
            controlLog.addContent(logElement.getElement());
            long start = System.currentTimeMillis();
            try {
                builder.build(logElement, publisher, context, taskExtension);
                logElement.getElement().setAttribute("result", JobResult.COMPLETED.getStatus());
            } catch (Exception e) {
                // A failure does not stop the loop; each later builder decides through allowRun
                // whether it runs.
                publisher.reportErrorMessage(e.getMessage(), e);
                logElement.getElement().setAttribute("result", JobResult.FAILED.getStatus());
                result = JobResult.FAILED;
            } finally {
                // The duration in milliseconds is set in finally, so it is recorded whether the
                // builder passed or failed.
                logElement.getElement().setAttribute("duration", String.valueOf(System.currentTimeMillis() - start));
                currentBuilder = null;
            }
        }
        // Cancellation takes precedence over any failure recorded so far.
        return cancelled ? JobResult.CANCELLED : result;
    }

    public synchronized void cancel(final EnvironmentVariableContext context) {
        cancelled = true;
        final Builder builder = currentBuilder;
        // Between builders there is nothing to cancel, and the loop's own check stops the job;
        // once a cancel thread exists, a repeated cancel does nothing more.
        if (builder == null || cancelThread != null) {
            return;
        }
        cancelThread = new Thread("CancelTask") {
            @Override
            public void run() {
                try {
                    // Uses the builder captured under the lock, not currentBuilder, which may
                    // already be null or the next builder by the time the thread runs.
                    builder.cancel(publisher, context);
                } catch (Exception e) {
                    LOG.warn("Could not cancel task: " + builder.getDescription(), e);
                }
            }
        };
        cancelThread.start();
    }

    public void waitForCancelTasks() throws InterruptedException {
        Thread thread;
        // The thread is read under the lock so that a cancel in progress is seen; the join happens
        // outside the lock so cancel is not blocked during the wait.
        synchronized (this) {
            thread = cancelThread;
        }
        if (thread != null) {
            thread.join();
        }
    }
}
