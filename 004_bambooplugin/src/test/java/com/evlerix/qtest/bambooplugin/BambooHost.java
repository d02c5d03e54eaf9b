package com.evlerix.qtest.bambooplugin;

import com.atlassian.bamboo.build.fileserver.BuildDirectoryManager;
import com.atlassian.bamboo.chains.ChainResultsSummary;
import com.atlassian.bamboo.collections.ActionParametersMap;
import com.atlassian.bamboo.configuration.AdministrationConfiguration;
import com.atlassian.bamboo.configuration.AdministrationConfigurationAccessor;
import com.atlassian.bamboo.configuration.ConfigurationMap;
import com.atlassian.bamboo.filter.Pager;
import com.atlassian.bamboo.task.TaskContext;
import com.atlassian.bamboo.task.TaskResult;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.evlerix.qtest.bambooplugin.planaction.TestSubmissionPlanAction;
import com.evlerix.qtest.bambooplugin.qtesttask.QTestTask;
import com.evlerix.qtest.bambooplugin.qtesttask.QTestTaskConfigurator;
import com.evlerix.qtest.stubs.standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;

/**
 * Plays the Bamboo server around the plug-in, against an in-process stand-in test-management server: it
 * holds the host components, saves the task form, runs the task on a build folder and opens the
 * plan tab, the way Bamboo calls them. A test holds it as a rule, which starts and stops it around
 * each test.
 */
public class BambooHost extends ExternalResource {
    public static final String PLUGIN_KEY = "com.evlerix.qtest-plugin-for-bamboo";
    public static final String BASE_URL = "http://localhost:8085/bamboo";
    public static final String API_KEY = "api-key-of-bamboo";

    public final StandInServer server = new StandInServer();
    public String qTestUrl;
    public long projectId;
    public long releaseId;
    public long environmentId;
    public File xmlData;

    public final AdministrationConfigurationAccessor administration = () -> new AdministrationConfiguration(BASE_URL);
    public final BandanaManager bandana = new BandanaManager();
    public final PluginAccessor plugins = key -> PLUGIN_KEY.equals(key) ? new Plugin("1.0-SNAPSHOT") : null;
    public final QTestTaskConfigurator configurator = new QTestTaskConfigurator(administration, bandana);

    /** Starts the server with a project, its release and environment, and makes the Bamboo home. */
    public void start() throws IOException {
        qTestUrl = "http://127.0.0.1:" + server.start(0);
        server.addUser("bamboo", "secret");
        server.addToken("bamboo", API_KEY);
        projectId = server.addProject("Shop");
        releaseId = server.addRelease(projectId, "Release 1.0");
        environmentId = server.addEnvironment(projectId, "Staging");
        xmlData = Files.createTempDirectory("bamboo-home").resolve("xml-data").toFile();
    }

    /** Stops the server and removes the Bamboo home. */
    public void stop() {
        server.stop();
        FileUtils.deleteQuietly(xmlData.getParentFile());
    }

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Saves the task form of the job as its edit page would post it. */
    public Map<String, String> saveTaskForm(String jobKey, long release) {
        ActionParametersMap form = new ActionParametersMap();
        form.put("qtest_url", qTestUrl);
        form.put("qtest_apikey", API_KEY);
        form.put("qtest_project", String.valueOf(projectId));
        form.put("qtest_release", String.valueOf(release));
        form.put("qtest_environment", String.valueOf(environmentId));
        form.put("test_file_pattern", "**/**/TEST*.xml");
        form.put("planKey", jobKey);
        configurator.validate(form, new ErrorCollection());
        return configurator.generateTaskConfigMap(form, null);
    }

    /** The job's build folder, holding a JUnit report with a pass, a failure and a skip in one class and a pass in another. */
    public File buildFolder(String jobKey) throws IOException {
        File folder = new File(xmlData, "build-dir/" + jobKey);
        File report = new File(folder, "target/surefire-reports/TEST-com.acme.CartTest.xml");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), ("<testsuite name=\"com.acme.CartTest\" tests=\"4\">\n"
                + "  <testcase classname=\"com.acme.CartTest\" name=\"addsItem\"/>\n"
                + "  <testcase classname=\"com.acme.CartTest\" name=\"totalsPrice\">\n"
                + "    <failure message=\"expected 12 but was 10\">java.lang.AssertionError: expected 12 but was 10</failure>\n"
                + "  </testcase>\n"
                + "  <testcase classname=\"com.acme.CartTest\" name=\"appliesCoupon\"><skipped/></testcase>\n"
                + "  <testcase classname=\"com.acme.PriceTest\" name=\"roundsHalfUp\"/>\n"
                + "</testsuite>\n").getBytes(StandardCharsets.UTF_8));
        return folder;
    }

    public TaskContext taskContext(String jobKey, int buildNumber, Map<String, String> taskConfig) throws IOException {
        return new TaskContext(new BuildContext(jobKey, buildNumber), new ConfigurationMap(taskConfig), buildFolder(jobKey),
                PLUGIN_KEY + ":qtest.task");
    }

    public TaskResult runTask(TaskContext context) throws Exception {
        return new QTestTask(new com.atlassian.bamboo.build.test.TestCollationService(), administration, bandana, plugins)
                .execute(context);
    }

    /** The plan tab over a page of the plan's builds. */
    public TestSubmissionPlanAction planTab(String planKey, ChainResultsSummary... builds) {
        TestSubmissionPlanAction action = new TestSubmissionPlanAction();
        BuildDirectoryManager directories = () -> new File(xmlData, "build-dir");
        action.setBuildDirectoryManager(directories);
        action.setPlanKey(planKey);
        action.setPager(new Pager(Arrays.asList(builds)));
        return action;
    }
}
