/*
 * Turns the locally stored test logs of a finished job into automation test logs and submits them
 * to the server. collectLogs groups stored logs by class name. Each job material's automation
 * content, such as "pkg.Cls#method" or "pkg.Cls", is matched against those groups to build one log
 * with step logs, an overall status and an execution time window. Step log files become
 * attachments: one text file per step, or a single zip when there are more than the configured
 * limit. Every attachment stream opened while building requests is gathered in a shared list and
 * closed once submission ends.
 */
package com.evlerix.qtest.automation.agent.server.service.testlog;

import com.evlerix.qtest.automation.agent.server.repository.TestLogRepository;
import com.evlerix.qtest.automation.agent.server.repository.job.JobDetailRepository;
import com.evlerix.qtest.automation.agent.server.service.DictionaryService;
import com.evlerix.qtest.automation.agent.server.util.QTestSdkRefresherFactory;
import com.evlerix.qtest.automation.domain.JobIdentifier;
import com.evlerix.qtest.automation.domain.job.AutomationMaterial;
import com.evlerix.qtest.automation.domain.job.JobDetail;
import com.evlerix.qtest.automation.domain.job.TestLog;
import com.evlerix.qtest.automation.util.Zips;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.qas.api.AuthClientException;
import org.qas.qtest.api.services.attachment.model.Attachment;
import org.qas.qtest.api.services.execution.TestExecutionServiceAsync;
import org.qas.qtest.api.services.execution.model.AutomationTestLog;
import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;
import org.qas.qtest.api.services.execution.model.AutomationTestStepLog;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TestLogService {
    private static final Logger LOG = Logger.getLogger(TestLogService.class);

    @Autowired
    private TestLogRepository testLogRepository;

    @Autowired
    private JobDetailRepository jobDetailRepository;

    @Autowired
    private QTestSdkRefresherFactory qTestSdkRefresherFactory;

    @Autowired
    private Zips zips;

    @Autowired
    private DictionaryService dictionaryService;

    @Transactional
    public TestLog saveTestLog(TestLog testLog) {
        return testLogRepository.save(testLog);
    }

    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public Map<String, List<TestLog>> collectLogs(Long jobInstanceId) {
        // Logs are bucketed by class name in a HashMap, so group order is not kept. Inside a
        // group, a LinkedList keeps repository order. The contains check drops entries equal to
        // one already added.
        List<TestLog> testLogs = testLogRepository.getLogs(jobInstanceId);

        if (testLogs != null && !testLogs.isEmpty()) {
            Map<String, List<TestLog>> result = new HashMap<>();

            for (TestLog testLog : testLogs) {
                List<TestLog> classLogList = result.get(testLog.getClassName());

                if (classLogList == null) {
                    classLogList = new LinkedList<TestLog>();
                    result.put(testLog.getClassName(), classLogList);
                }

                if (!classLogList.contains(testLog)) {
                    classLogList.add(testLog);
                }
            }

            return result;
        }

        // With no logs, the result is an empty immutable map, so callers must not add to it.
        return Collections.emptyMap();
    }

    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public void submitLogs(JobIdentifier jobIdentifier) {
        JobDetail jobDetail = jobDetailRepository.findById(jobIdentifier.getJobDetailId());

        if (LOG.isDebugEnabled()) {
            LOG.debug("Submit log of job: " + jobDetail);
        }

        if (jobDetail != null) {
            // Attachment streams opened while building requests are collected here so they stay
            // open until every request has been submitted.
            List<InputStream> inputStreams = new LinkedList<InputStream>();

            try {
                List<AutomationTestLogRequest> requestList = collectAutomationTestLogRequests(jobIdentifier, jobDetail, inputStreams);
                TestExecutionServiceAsync testExecutionServiceAsync = qTestSdkRefresherFactory.createTestExecutionService();

                if (LOG.isDebugEnabled()) {
                    LOG.debug("TestLog requests: " + requestList);
                }

                for (AutomationTestLogRequest automationTestLogRequest : requestList) {
                    try {
                        // An auth failure on one request is logged and skipped, so the remaining
                        // requests are still sent.
                        testExecutionServiceAsync.submitAutomationTestLog(automationTestLogRequest);
                    } catch (AuthClientException e) {
                        LOG.warn(String.format("An error occurs during submit automation test log [%s]", automationTestLogRequest), e);
                    }
                }
            } finally {
                // This runs in finally, so the streams are closed even if building or submitting
                // throws.
                for (InputStream stream : inputStreams) {
                    IOUtils.closeQuietly(stream);
                }

                inputStreams.clear();
            }
        }
    }

    private List<AutomationTestLogRequest> collectAutomationTestLogRequests(JobIdentifier jobIdentifier, JobDetail jobDetail, List<InputStream> inputStreams) {
        Map<String, List<TestLog>> classLogs = collectLogs(jobIdentifier.getJobInstanceId());
        List<AutomationMaterial> materials = jobDetail.getMaterials();
        List<AutomationTestLogRequest> automationTestLogRequests = new LinkedList<AutomationTestLogRequest>();

        // A material whose class has no logs yields null and gets no request.
        for (AutomationMaterial material : materials) {
            AutomationTestLog automationTestLog = createAutomationTestLog(material, classLogs, inputStreams);

            if (automationTestLog != null) {
                automationTestLogRequests.add(new AutomationTestLogRequest()
                        .withAutomationTestLog(automationTestLog)
                        .withProjectId(jobIdentifier.getProjectId())
                        .withTestRunId(material.getTestRunId()));
            }
        }

        return automationTestLogRequests;
    }

    private AutomationTestLog createAutomationTestLog(AutomationMaterial material, Map<String, List<TestLog>> classLogs, List<InputStream> inputStreams) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Create automation test log for [" + material + "]");
        }

        // A "#" at index 0 does not count as a delimiter because the check is "> 0". Content "#m"
        // therefore keeps the whole string as its class name and takes the class-wide branch.
        int delimiterIndex = material.getAutomationContent().indexOf("#");
        String className = delimiterIndex > 0 ? material.getAutomationContent().substring(0, delimiterIndex) : material.getAutomationContent();

        if (classLogs.containsKey(className)) {
            AutomationTestLog automationTestLog = new AutomationTestLog()
                    .withTestCaseId(material.getTestCaseId())
                    .withTestCaseVersionId(material.getTestCaseVersionId())
                    .withName(material.getTestCaseName())
                    .withAutomationContent(material.getAutomationContent());
            Map<String, String> stepLog = new HashMap<String, String>();

            if (delimiterIndex > 0) {
                String methodName = material.getAutomationContent().substring(delimiterIndex + 1);
                List<TestLog> testLogs = classLogs.get(className);

                if (testLogs != null && !testLogs.isEmpty()) {
                    for (TestLog testLog : testLogs) {
                        // Only the first log whose method name matches is used, and the test log
                        // takes that log's status. With no match, the test log has no steps and no
                        // status set.
                        if (methodName.equals(testLog.getMethodName())) {
                            AutomationTestStepLog automationTestStepLog = createAutomationTestStepLog(automationTestLog, testLog, stepLog);

                            automationTestLog.addTestStepLog(automationTestStepLog);
                            automationTestLog.setStatus(testLog.getStatus());

                            break;
                        }
                    }
                }
            } else {
                List<TestLog> testLogs = classLogs.get(className);
                boolean hasErrors = false;

                // Every log of the class becomes a step. One "FAIL" makes the whole log "FAIL";
                // otherwise it is "PASS", including for statuses that are neither.
                for (TestLog testLog : testLogs) {
                    AutomationTestStepLog automationTestStepLog = createAutomationTestStepLog(automationTestLog, testLog, stepLog);
                    automationTestLog.addTestStepLog(automationTestStepLog);

                    if ("FAIL".equals(testLog.getStatus())) {
                        hasErrors = true;
                    }
                }

                automationTestLog.setStatus(hasErrors ? "FAIL" : "PASS");
            }

            // stepLog was filled during step creation with only existing log files, keyed by
            // method name, so it decides which attachments are built.
            buildAutomationTestLogAttachments(automationTestLog, getTestRunName(material.getAutomationContent()), stepLog, inputStreams);

            return automationTestLog;
        }

        return null;
    }

    private AutomationTestStepLog createAutomationTestStepLog(AutomationTestLog automationTestLog, TestLog testLog, Map<String, String> stepLogs) {
        AutomationTestStepLog stepLog = new AutomationTestStepLog()
                .withDescription(testLog.getMethodName())
                .withStatus(testLog.getStatus())
                .withExpected("");

        // update start time, end time
        Date executionStartDate = new Date(testLog.getStartTime());
        Date executionEndDate = new Date(testLog.getEndTime());

        // Across all steps, the log's window widens to the earliest start and the latest end. For
        // steps spanning 100–200 and 150–300, the window ends up 100–300.
        if (automationTestLog.getExecutionStartDate() == null || automationTestLog.getExecutionStartDate().compareTo(executionStartDate) > 0) {
            automationTestLog.setExecutionStartDate(executionStartDate);
        }

        if (automationTestLog.getExecutionEndDate() == null || automationTestLog.getExecutionEndDate().compareTo(executionEndDate) < 0) {
            automationTestLog.setExecutionEndDate(executionEndDate);
        }

        // A later step with the same method name replaces the earlier path in the map, so only one
        // file per method name is attached.
        if (testLog.getLogPath() != null && StringUtils.isNotEmpty(testLog.getLogPath()) && new File(testLog.getLogPath()).exists()) {
            stepLogs.put(testLog.getMethodName(), testLog.getLogPath());
        }

        return stepLog;
    }

    /**
     * "com.foo.LoginTest#testOk" gives "testOk", "com.foo.LoginTest" gives "LoginTest", and a
     * feature file "features/login.feature" gives "login". Content with neither "#", "/" nor "." is
     * returned unchanged.
     */
    private String getTestRunName(String automationContent) {
        // "#" is checked first: "features/a.C#m" gives "m", not "a". A path with no dot in its
        // last part, such as "dir/file", gives "file".
        if (!automationContent.contains("#") && automationContent.contains("/")) {
            String fileName = automationContent.substring(automationContent.lastIndexOf("/") + 1);
            return fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
        }
        return automationContent.contains("#")
                ? automationContent.substring(automationContent.indexOf("#") + 1)
                : (automationContent.contains(".") ? automationContent.substring(automationContent.lastIndexOf(".") + 1) : automationContent);
    }

    private void buildAutomationTestLogAttachments(AutomationTestLog automationTestLog, String testRunName, Map<String, String> stepLogs, List<InputStream> inputStreamList) {
        // The limit comes from the dictionary with a default of 3. With that default, 4 step logs
        // are zipped into one attachment, while 3 become three text attachments.
        if (stepLogs.size() > dictionaryService.getInt("MAX_ATTACHMENTS_IN_TEST_LOG", 3)) {
            File attachmentFile = createAttachmentLog(testRunName, stepLogs);

            if (attachmentFile != null) {
                Attachment attachment = createAttachment(testRunName + ".zip", "application/zip", attachmentFile.getAbsolutePath());

                if (attachment != null) {
                    // The attachment's data stream is added to the caller's list so submitLogs can
                    // close it after sending.
                    inputStreamList.add(attachment.getData());
                    automationTestLog.addAttachment(attachment);
                }
            }
        } else {
            for (Map.Entry<String, String> entry : stepLogs.entrySet()) {
                Attachment attachment = createAttachment(entry.getKey() + ".txt", "text/plain", entry.getValue());

                if (attachment != null) {
                    inputStreamList.add(attachment.getData());
                    automationTestLog.addAttachment(attachment);
                }
            }
        }
    }

    private Attachment createAttachment(String name, String contentType, String attachmentPath) {
        // Returns null when the file is gone or cannot be opened, and the caller then skips that
        // attachment.
        if (new File(attachmentPath).exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(attachmentPath);
                return new Attachment()
                        .withName(name)
                        .withContentType(contentType)
                        .withData(inputStream);
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        return null;
    }

    private File createAttachmentLog(String testRunName, Map<String, String> stepLogs) {
        // Needs at least one entry; it is only reached when the map holds more entries than the
        // limit. The working directory sits beside the first step log and is named after the test
        // run.
        File firstStepLog = new File(stepLogs.values().iterator().next());
        File attachmentLogPath = new File(firstStepLog.getParentFile(), testRunName);

        if (attachmentLogPath.exists()) {
            try {
                // Clearing an existing directory keeps leftover files from an earlier run out of
                // the zip. If the clear fails, it is only logged at debug and zipping goes on.
                FileUtils.cleanDirectory(attachmentLogPath);
            } catch (IOException e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Could not clean the log path directory [%s]", attachmentLogPath.getAbsolutePath()), e);
                }
            }
        } else {
            attachmentLogPath.mkdirs();
        }

        for (Map.Entry<String, String> entry : stepLogs.entrySet()) {
            File stepLog = new File(entry.getValue());

            try {
                // The step files are moved, not copied, so they no longer exist at their original
                // paths afterwards. A failed move is logged and that file is left out of the zip.
                FileUtils.moveFile(stepLog, new File(attachmentLogPath, entry.getKey() + ".txt"));
            } catch (IOException e) {
                LOG.warn(String.format("Could not copy the test step log [%s] to path [%s], message: %s", entry.getValue(), attachmentLogPath.getAbsolutePath(), e.getMessage()));
            }
        }

        try {
            // The zip is written beside the working directory as "<testRunName>.zip". A null
            // return on failure means the log gets no attachment.
            File zipFile = new File(attachmentLogPath.getParent(), testRunName + ".zip");
            zips.zip(attachmentLogPath, zipFile, Deflater.BEST_COMPRESSION);

            return zipFile;
        } catch (IOException e) {
            LOG.warn("Could not zip the attachment log, please send copy the error send to Contoso.", e);
            return null;
        }
    }
}
