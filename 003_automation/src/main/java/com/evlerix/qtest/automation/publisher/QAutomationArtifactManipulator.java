/*
 * Builds the console output transmitter for a job. It resolves the log directory under the user
 * directory and places the job's console.log inside it. It then wraps a file appender in a
 * ConsoleOutputTransmitter, or a null appender when the file cannot be opened.
 */
package com.evlerix.qtest.automation.publisher;

import com.evlerix.qtest.automation.domain.JobIdentifier;
import com.evlerix.qtest.automation.remote.work.ConsoleAppender;
import com.evlerix.qtest.automation.remote.work.ConsoleOutputTransmitter;
import com.evlerix.qtest.automation.remote.work.FileConsoleAppender;
import com.evlerix.qtest.automation.remote.work.NullConsoleAppender;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates various qTest Automation artifacts such as a runner's console output log.
 */
@Component
public class QAutomationArtifactManipulator {
    private SystemEnvironment systemEnvironment;
    private static final Logger LOG = Logger.getLogger(QAutomationArtifactManipulator.class);

    @Autowired
    public QAutomationArtifactManipulator(SystemEnvironment systemEnvironment) {
        this.systemEnvironment = systemEnvironment;
    }

    public ConsoleOutputTransmitter createConsoleOutputTransmitter(JobIdentifier jobIdentifier) {
        // The log base path string is resolved under the user directory.
        File baseLogDir = new File(systemEnvironment.getUserDirectory(), systemEnvironment.getLogBasePath().getPath());
        if (!baseLogDir.exists()) baseLogDir.mkdirs();
        // The job identifier decides where console.log sits relative to the base directory,
        // possibly in subfolders, so its parent is created next.
        File consoleLog = new File(baseLogDir, jobIdentifier.logLocatorFor("console.log"));
        if (!consoleLog.getParentFile().exists()) {
            consoleLog.getParentFile().mkdirs();
        }
        ConsoleAppender appender;
        try {
            appender = new FileConsoleAppender(consoleLog);
        } catch (IOException e) {
            // The job still gets a transmitter; its output goes to a null appender, and only a
            // warning is logged.
            LOG.warn("Could not create file console appender for job: " + jobIdentifier + ".", e);
            appender = new NullConsoleAppender();
        }
        return new ConsoleOutputTransmitter(appender, systemEnvironment);
    }
}
