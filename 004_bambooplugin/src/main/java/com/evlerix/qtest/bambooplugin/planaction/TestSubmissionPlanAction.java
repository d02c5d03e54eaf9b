/*
 * Extends Bamboo's chain results listing so that each build on the current page gets a PlanLog,
 * built from Bamboo's summary and the qTest submission results stored on disk. getPlanLogs reads
 * the page and takes the build numbers of its first and last entries as a range. It then fetches
 * the stored TestSubmitResult map for that range from under the base build working directory and
 * builds one PlanLog per summary by looking up the build's plan result key. buildDirectoryManager
 * must be injected before getPlanLogs runs.
 */
package com.evlerix.qtest.bambooplugin.planaction;

import com.atlassian.bamboo.build.fileserver.BuildDirectoryManager;
import com.atlassian.bamboo.chains.ChainResultsSummary;
import com.atlassian.bamboo.ww2.actions.chains.ListChainResults;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.evlerix.qtest.bambooplugin.storage.TestResultStoreService;
import com.evlerix.qtest.bambooplugin.testsubmission.TestSubmitResult;

import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TestSubmissionPlanAction extends ListChainResults
{
    private static final long serialVersionUID = -354286876478490203L;
    
    /**
     * Built directly rather than injected, and it is the same store class that QTestTask writes to
     * after each submission.
     */
    private TestResultStoreService testResultStoreService = new TestResultStoreService();
    
    @ComponentImport
    private BuildDirectoryManager buildDirectoryManager;
    
    public List<PlanLog> getPlanLogs() throws IOException
    {
        List<PlanLog> logs = new ArrayList<PlanLog>();
        
        // Only the current page is read, so storage is queried just for the builds shown.
        List<ChainResultsSummary> planResults = (getPager().getPage().getList());
        if (!planResults.isEmpty())
        {
            ChainResultsSummary firstBuild = planResults.get(0);
            // The first and last entries bound the range passed to fetch, in page order. With
            // builds 42, 41 and 40 on a page, the start is 42 and the end is 40.
            ChainResultsSummary lastBuild = planResults.get(planResults.size() - 1);
            Map<String, TestSubmitResult> results = getTestSubmitResults(firstBuild.getBuildNumber(),
                    lastBuild.getBuildNumber());
            
            // An empty page skips the storage lookup entirely and yields an empty list.
            for (ChainResultsSummary plan : planResults)
            {
                PlanLog log = createPlanLog(plan, results);
                logs.add(log);
            }
        }
        return logs;
    }
    
    private PlanLog createPlanLog(ChainResultsSummary resultSummary, Map<String, TestSubmitResult> testSubmitResults)
    {
        PlanLog log = new PlanLog();
        
        // The map returned from storage is keyed by this plan result key.
        String buildKey = resultSummary.getPlanResultKey().getKey();
        
        log.setBuildNumber(resultSummary.getBuildNumber());
        log.setBuildResultKey(buildKey);
        // Bamboo's own count is the default and is overwritten below when the stored result
        // reports a count.
        log.setTestNumber(resultSummary.getTestResultsSummary().getTotalTestCaseCount());
        
        if (testSubmitResults.containsKey(buildKey))
        {
            TestSubmitResult result = testSubmitResults.get(buildKey);
            log.setStatus(result.getSubmitStatus());
            log.setSuiteName(result.getTestSuiteName());
            String testSuiteLink = "";
            if (null != result.getTestSuiteLink())
                testSuiteLink = result.getTestSuiteLink();
            log.setSuiteLink(testSuiteLink);
            
            if (null != result.getNumberOfTestResult())
                log.setTestNumber(result.getNumberOfTestResult().intValue());
            
            if (null != result.getNumberOfTestLog())
                log.setTestLogNumber(result.getNumberOfTestLog().intValue());
        }
        else
        {
            // Any build with no stored result is shown as Canceled, whatever the reason it is
            // missing; its suite fields stay null and its log count stays 0.
            log.setStatus("Canceled");
        }
        
        return log;
    }
    
    private Map<String, TestSubmitResult> getTestSubmitResults(int startBuildNumber, int endBuildNumber)
            throws IOException
    {
        String planKey = getPlanKey();
        // Stored results live under Bamboo's base build working directory and are selected by plan
        // key and build-number range.
        File workingDir = buildDirectoryManager.getBaseBuildWorkingDirectory();
        return testResultStoreService.fetch(workingDir, planKey, startBuildNumber, endBuildNumber);
    }
    
    /**
     * Setter injection, which is why the field is not final and is null until Bamboo calls this.
     */
    @Inject
    public void setBuildDirectoryManager(BuildDirectoryManager buildDirectoryManager)
    {
        this.buildDirectoryManager = buildDirectoryManager;
    }
}
