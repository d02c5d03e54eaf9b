/*
 * Bamboo task that sends a build's JUnit results to qTest. execute logs a banner and resolves the
 * qTest CI configuration, with retries, for this plan and this server's ciid. It then collates
 * test reports into the build, submits them through TestSubmissionService, stores the submission
 * result under the working directory for the plan's results page, and marks the task succeeded or
 * failed. For branch plans (plan keys with an index), project, release and environment are copied
 * from the parent plan's configuration. Any exception ends the task with failedWithError.
 */
package com.evlerix.qtest.bambooplugin.qtesttask;

import com.atlassian.bamboo.build.test.TestCollationService;
import com.atlassian.bamboo.build.test.TestReportCollector;
import com.atlassian.bamboo.build.test.junit.JunitTestReportCollector;
import com.atlassian.bamboo.configuration.AdministrationConfiguration;
import com.atlassian.bamboo.configuration.AdministrationConfigurationAccessor;
import com.atlassian.bamboo.configuration.ConfigurationMap;
import com.atlassian.bamboo.plugin.PluginIdentifier;
import com.atlassian.bamboo.task.TaskContext;
import com.atlassian.bamboo.task.TaskException;
import com.atlassian.bamboo.task.TaskResult;
import com.atlassian.bamboo.task.TaskResultBuilder;
import com.atlassian.bamboo.task.TaskType;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.evlerix.qtest.bambooplugin.storage.TestResultStoreService;
import com.evlerix.qtest.bambooplugin.testsubmission.TestSubmissionService;
import com.evlerix.qtest.bambooplugin.testsubmission.TestSubmitResult;
import com.evlerix.qtest.bambooplugin.utils.ExceptionHelper;
import com.evlerix.qtest.bambooplugin.utils.Operation;
import com.evlerix.qtest.bambooplugin.utils.OperationHelper;
import com.evlerix.qtest.bambooplugin.utils.PluginLogger;
import com.evlerix.qtest.bambooplugin.utils.PluginUtils;
import com.evlerix.qtest.bambooplugin.utils.http.OperationException;

import javax.inject.Inject;

public class QTestTask implements TaskType
{
    private final TestCollationService testCollationService;
    /**
     * Writes the per-build result that TestSubmissionPlanAction later fetches to show the plan's
     * submission history.
     */
    private final TestResultStoreService testResultStoreService = new TestResultStoreService();
    private final AdministrationConfigurationAccessor administrationConfigurationAccessor;
    private final BandanaManager bandanaManager;
    private final PluginAccessor pluginAccessor;

    @Inject
    public QTestTask(
            @ComponentImport TestCollationService testCollationService,
            @ComponentImport AdministrationConfigurationAccessor administrationConfigurationAccessor,
            @ComponentImport BandanaManager bandanaManager,
            @ComponentImport PluginAccessor pluginAccessor)
    {
        this.testCollationService = testCollationService;
        this.administrationConfigurationAccessor = administrationConfigurationAccessor;
        this.bandanaManager = bandanaManager;
        this.pluginAccessor = pluginAccessor;
    }

    @java.lang.Override
    public TaskResult execute(final TaskContext taskContext) throws TaskException
    {
        final TaskResultBuilder resultBuilder = TaskResultBuilder.newBuilder(taskContext);
        try
        {
            beforeExecute(taskContext);

            // The anonymous Operation cannot assign a local variable, so the configuration it
            // finds is passed out through this holder. The holder stays null if every attempt
            // fails.
            final ConfigurationHolder configurationHolder = new ConfigurationHolder();
            try {
                // The failure handler below logs each error and announces a 30-second wait before
                // the next attempt, matching the second argument.
                OperationHelper.executeWithRetry(3, 30, new Operation() {
                    @Override
                    public void execute() throws Exception {
                        checkConfiguration(taskContext, configurationHolder);
                    }

                    @Override
                    public void handleException(Exception e) {
                        PluginLogger.addErrorLogEntry(taskContext, "Error when getting configuration", e);
                        PluginLogger.addLogEntry(taskContext, "Retry to get configuration in 30 seconds...");
                    }
                });
            } catch (OperationException e) {
                // When the retries run out, the error is only logged and execution continues to
                // the null check below.
                PluginLogger.addErrorLogEntry(taskContext, "Cannot get configuration", e);
            }

            if (null == configurationHolder.getConfiguration()) {
                // Throwing here lands in the outer catch, so a missing configuration ends the task
                // with failedWithError before any submission.
                throw new IllegalStateException("Cannot get configuration, stop qTest task.");
            }


            PluginLogger.addLogEntry(taskContext, "Collect test logs...");
            // Reports are collated into the build before submit is called with the same task
            // context.
            collectTests(taskContext);

            TestSubmitResult result = new TestSubmissionService().submit(taskContext, configurationHolder.getConfiguration());
            // This plan key and build number are the storage key that the plan results page
            // fetches by.
            String planKey = PluginUtils.getPlanKey(taskContext.getBuildContext().getPlanKey());
            int buildNumber = taskContext.getBuildContext().getBuildNumber();

            // Stored before the status is checked, so failed submissions are also recorded and
            // appear on the results page.
            testResultStoreService.store(result, taskContext.getWorkingDirectory(), planKey, buildNumber);

            // Only the exact status "Failed" fails the task; any other status, including null,
            // counts as success.
            if ("Failed".equals(result.getSubmitStatus()))
            {
                PluginLogger.addErrorLogEntry(taskContext, "Error when execute qTest task: " + result.getError());
                resultBuilder.failed();
            }
            else
            {
                resultBuilder.success();
            }

        }
        catch (Exception e)
        {
            PluginLogger.addErrorLogEntry(taskContext, "Error when execute qTest task", e);
            // An exception gives failedWithError, unlike the plain failed used for a submission
            // that reported "Failed".
            resultBuilder.failedWithError();
        }

        // Runs after the try block on both the success path and the caught-exception path, closing
        // the banner opened in beforeExecute.
        beforeExit(taskContext);
        return resultBuilder.build();
    }
    
    private void beforeExecute(TaskContext taskContext)
    {
        PluginLogger.addLogEntry(taskContext, "------------------------------------------------------------------------");
        PluginLogger.addLogEntry(taskContext, "Execute qTest task with qTest plugin version "+ getVersion(taskContext));
    }

    private String getVersion(TaskContext taskContext)
    {
        
        String pluginKey = PluginUtils.getPluginKey(taskContext.getPluginKey());
        Plugin qtestPlugin = pluginAccessor.getPlugin(pluginKey);
        // No plugin is found under the key when getPlugin returns null, and the version then falls
        // back to the fixed text below.
        if(null != qtestPlugin)
        {
            PluginIdentifier pIdentifier = new PluginIdentifier(qtestPlugin);
            return pIdentifier.getVersion();
        }
        
        return "UNKNOWN_VERSION";
    }

    /**
     * Exceptions thrown by the lookups propagate into the retry loop in execute, so each attempt
     * runs this whole method again.
     */
    private void checkConfiguration(TaskContext taskContext, ConfigurationHolder configurationHolder)
    {
        PluginLogger.addLogEntry(taskContext, "Checking configuration...");

        ConfigurationMap conf = taskContext.getConfigurationMap();
        String qTestUrl = conf.get("qtest_url");
        String apiKey = conf.get("qtest_apikey");
        String projectId = conf.get("qtest_project");
        AdministrationConfiguration adminConfiguration = administrationConfigurationAccessor.getAdministrationConfiguration();
        String baseUrl = adminConfiguration.getBaseUrl();
        // The ciid comes from Bandana storage and identifies this Bamboo server to qTest.
        String ciid = PluginUtils.retrievePluginId(bandanaManager);
        // The plan key doubles as the project name in qTest lookups, as it does in
        // QTestTaskConfigurator.
        String projectName = PluginUtils.getPlanKey(taskContext.getBuildContext().getPlanKey());

        PluginLogger.addLogEntry(taskContext, "Configuration Id: " + ciid);

        ConfigurationService confService = new ConfigurationService();

        Configuration configuration = null;
        // A key with an index marks a branch plan, whose settings are derived from the parent
        // plan's configuration.
        boolean planKeyHasIndex = PluginUtils.hasIndexInKey(projectName);

        if (planKeyHasIndex)
        {
            configuration = handleConfigurationWhenUsingBranch(taskContext, confService, qTestUrl, apiKey, projectId, baseUrl, ciid,
                    projectName);
        }
        else
        {
            configuration = confService.get(qTestUrl, apiKey, projectId, baseUrl, projectName, ciid);
        }

        if (null == configuration)
        {
            // Second chance for both paths: the same lookup with a null ciid, which
            // ConfigurationService sends as an empty ciid parameter.
            configuration = confService.get(qTestUrl, apiKey, projectId, baseUrl, projectName, null);
        }

        if(null == configuration)
            throw new IllegalStateException(
                "Cannot find task's configuration. May be some error has been occurred in qTest or " +
                "Could you please check you qTest task's configuration or re-configure qTest task.");

        // The task's own URL and key replace whatever the server returned, and the ciid is
        // attached, so the record is saved again on every run.
        configuration.setApiKey(apiKey);
        configuration.setqTestUrl(qTestUrl);
        configuration.setCiid(ciid);

        // A failed update returns null, which leaves the holder empty, and execute then stops with
        // an IllegalStateException.
        configuration = confService.saveOrUpdate(configuration);
        configurationHolder.setConfiguration(configuration);
    }

    /**
     * Finds the parent plan's configuration, then loads or creates the branch's own record and
     * copies the parent's project, environment and release into it before saving.
     */
    private Configuration handleConfigurationWhenUsingBranch(TaskContext taskContext, ConfigurationService confService, String qTestUrl, String apiKey, String projectId,
            String baseUrl, String ciid, String projectName)
    {
        // The parent's key is the branch key with its index removed.
        String planKey = PluginUtils.removeIndexFromKey(projectName);

        Configuration planConf;
        try
        {
            // Without the parent configuration there is nothing to copy. A missing one or a failed
            // lookup returns null, so checkConfiguration falls back to the lookup with an empty ciid.
            planConf = confService.get(qTestUrl, apiKey, projectId, baseUrl, planKey, ciid);
            if (null == planConf)
                return null;
        }
        catch (Exception e)
        {
        	ExceptionHelper.handleException(e, taskContext);
            return null;
        }

        Configuration conf;
        try
        {
            conf = confService.get(qTestUrl, apiKey, projectId, baseUrl, projectName, ciid);
        }
        catch (Exception e)
        {
            // A failed lookup of the branch's own record is treated like a missing one, so a new
            // record is built below.
            conf = null;
        }

        if (null == conf)
        {
            // A new record carries a null id, so saveOrUpdate below creates it instead of
            // updating.
            conf = new Configuration();
            conf.setBambooProjectName(projectName);
            conf.setBambooServer(baseUrl);
            conf.setCiid(ciid);
        }

        conf.setqTestUrl(qTestUrl);
        conf.setApiKey(apiKey);
        // Project, environment and release always come from the parent, so changes to the parent's
        // record reach the branch on its next run.
        conf.setProjectId(planConf.getProjectId());
        conf.setEnvironmentId(planConf.getEnvironmentId());
        conf.setReleaseId(planConf.getReleaseId());
        // This save can return null when an update fails; checkConfiguration then retries the
        // lookup without a ciid.
        conf = confService.saveOrUpdate(conf);
        return conf;
    }

    private void beforeExit(TaskContext taskContext)
    {
        PluginLogger.addLogEntry(taskContext, "------------------------------------------------------------------------");
    }
    
    private void collectTests(TaskContext taskContext)
    {
        // Default pattern, matching the one QTestTaskConfigurator shows for new tasks.
        String filePattern = "**/**/TEST*.xml";
        ConfigurationMap confMap = taskContext.getConfigurationMap();
        // When the flag is set, the saved pattern replaces the default as it stands, even if it is
        // empty.
        if (confMap.getAsBoolean("use_file_pattern"))
            filePattern = confMap.get("test_file_pattern");
        
        // Reports are parsed as JUnit XML regardless of which pattern is used.
        TestReportCollector testCollector = new JunitTestReportCollector();
        
        testCollationService.collateTestResults(taskContext, filePattern, testCollector);
    }
}
