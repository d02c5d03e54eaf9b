package com.evlerix.qtest.automation.work;

import com.evlerix.qtest.automation.domain.JobIdentifier;
import com.evlerix.qtest.automation.domain.JobResult;
import com.evlerix.qtest.automation.publisher.QAutomationArtifactManipulator;
import com.evlerix.qtest.automation.remote.TestStatusRepository;
import com.evlerix.qtest.automation.remote.work.ConsoleOutputTransmitter;
import com.evlerix.qtest.automation.util.command.StreamConsumer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Reports a running job: its console lines and actions go to the job's console log, its result to
 * the test status repository, from which the launcher decides COMPLETED or FAILED.
 */
public class DefaultQAutomationPublisher implements StreamConsumer {
    private static final Logger LOG = Logger.getLogger(DefaultQAutomationPublisher.class);
    private static final String PREFIX = "[Test Automation]";

    private final ConsoleOutputTransmitter transmitter;
    private final JobIdentifier jobIdentifier;
    private final TestStatusRepository testStatusRepository;

    public DefaultQAutomationPublisher(QAutomationArtifactManipulator manipulator, JobIdentifier jobIdentifier,
                                       TestStatusRepository testStatusRepository) {
        this.jobIdentifier = jobIdentifier;
        this.testStatusRepository = testStatusRepository;
        this.transmitter = manipulator.createConsoleOutputTransmitter(jobIdentifier);
        testStatusRepository.registerJob(jobIdentifier);
    }

    @Override
    public void consumeLine(String line) {
        transmitter.consumeLine(line);
    }

    public void consumeLineWithPrefix(String line) {
        consumeLine(String.format("%s %s %s", PREFIX, new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()), line));
    }

    public void reportAction(String action) {
        consumeLineWithPrefix(action);
    }

    /**
     * Records the job's result so far.
     */
    public void reportCurrentStatus(JobResult result) {
        testStatusRepository.reportCompleted(jobIdentifier, result);
        reportAction("Job status: " + result);
    }

    public void reportCompletedAction() {
        reportAction("Job completed: " + jobIdentifier.asUrn());
    }

    public void reportCompleted(JobResult result) {
        reportCurrentStatus(result);
        reportCompletedAction();
    }

    /**
     * Writes the message to the console; the exception's trace goes to the agent's own log.
     */
    public void reportErrorMessage(String message, Exception e) {
        LOG.warn("Job " + jobIdentifier.asUrn() + ": " + message, e);
        consumeLineWithPrefix("Error: " + message);
    }

    public void stop() {
        transmitter.stop();
    }
}
