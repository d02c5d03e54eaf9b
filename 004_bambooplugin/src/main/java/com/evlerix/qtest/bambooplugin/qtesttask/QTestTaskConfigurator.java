/*
 * Bamboo configuration hooks for the qTest task. On save, generateTaskConfigMap reads the form
 * fields and creates or updates the qTest CI configuration record for this plan, server and ciid.
 * It then stores the form values and the record's id in the task's config map. The create and edit
 * hooks fill the form context, the edit hook loading the saved values, and both add Bamboo's base
 * URL and the plan key for looking up the saved qTest configuration.
 */
package com.evlerix.qtest.bambooplugin.qtesttask;

import com.atlassian.bamboo.collections.ActionParametersMap;
import com.atlassian.bamboo.configuration.AdministrationConfiguration;
import com.atlassian.bamboo.configuration.AdministrationConfigurationAccessor;
import com.atlassian.bamboo.plan.Plan;
import com.atlassian.bamboo.task.AbstractTaskConfigurator;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.evlerix.qtest.bambooplugin.utils.PluginUtils;

import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;

public class QTestTaskConfigurator extends AbstractTaskConfigurator
{
    private final ConfigurationService configurationService = new ConfigurationService();
    private final AdministrationConfigurationAccessor administrationConfigurationAccessor;
    private final BandanaManager bandanaManager;

    @Inject
    public QTestTaskConfigurator (@ComponentImport AdministrationConfigurationAccessor administrationConfigurationAccessor,
                                  @ComponentImport BandanaManager bandanaManager){
        this.administrationConfigurationAccessor = administrationConfigurationAccessor;
        this.bandanaManager = bandanaManager;
    }

    @Override
    public Map<String, String> generateTaskConfigMap(@NotNull ActionParametersMap params, @Nullable TaskDefinition previousTaskDefinition)
    {
        Map<String, String> config = super.generateTaskConfigMap(params, previousTaskDefinition);

        String qTestUrl = params.getString("qtest_url");
        String apiKey = params.getString("qtest_apikey");
        String projectId = params.getString("qtest_project");
        String releaseId = params.getString("qtest_release");
        String environmentId = params.getString("qtest_environment");
        String testFilePattern = params.getString("test_file_pattern");
        // use_file_pattern is read with getBoolean, while produce_build_result is parsed from its
        // string value, where a missing value means false.
        boolean useFilePattern = isUseFilePattern(params);
        boolean produceBuildResult = isProduceBuildResult(params);
        // The plan key is used as the project name, the same name QTestTask uses for its lookups
        // at run time.
        String projectName = PluginUtils.getPlanKey(params.getString("planKey"));
        AdministrationConfiguration adminConfiguration = administrationConfigurationAccessor.getAdministrationConfiguration();
        String baseUrl = adminConfiguration.getBaseUrl();
        String ciid = PluginUtils.retrievePluginId(bandanaManager);

        Configuration configuration;

        // If there is no existing configuration or it cannot be read, a new one with a null id is
        // built, so saveOrUpdate creates it.
        try
        {
            // Lookup errors are swallowed, so saving the form does not fail on an unreachable or
            // rejecting qTest server at this step.
            configuration = configurationService.get(qTestUrl, apiKey, projectId, baseUrl, projectName, ciid);
            if (null == configuration)
                configuration = new Configuration();
        }
        catch (Exception e)
        {
            configuration = new Configuration();
        }
        // Every form value overwrites the fetched record, so the saved record mirrors the form,
        // and an empty project, release or environment field becomes a null id.
        configuration.setqTestUrl(qTestUrl);
        configuration.setApiKey(apiKey);
        configuration.setProjectId(parseLong(projectId));
        configuration.setReleaseId(parseLong(releaseId));
        configuration.setBambooProjectName(projectName);
        configuration.setBambooServer(baseUrl);
        configuration.setCiid(ciid);
        configuration.setEnvironmentId(parseLong(environmentId));

        // POST when the id is null, PUT otherwise; a failed PUT returns null.
        configuration = configurationService.saveOrUpdate(configuration);

        config.put("qtest_url", qTestUrl);
        config.put("qtest_apikey", apiKey);
        config.put("qtest_project", projectId);
        config.put("qtest_release", releaseId);
        config.put("qtest_environment", environmentId);
        config.put("test_file_pattern", testFilePattern);
        // Booleans are stored as "true" or "false" strings, and QTestTask reads use_file_pattern
        // back with getAsBoolean.
        config.put("use_file_pattern", String.valueOf(useFilePattern));
        config.put("produce_build_result", String.valueOf(produceBuildResult));

        // When the save returned null, qtest_configuration_id is not written by this method.
        if (null != configuration)
            config.put("qtest_configuration_id", String.valueOf(configuration.getId()));

        return config;
    }

    private Long parseLong(String text)
    {
        // A null or empty text gives null. "12" gives 12, while text such as "abc" or " 5" makes
        // Long.valueOf throw NumberFormatException out of generateTaskConfigMap.
        if(StringUtils.isNotEmpty(text))
        {
            return Long.valueOf(text);
        }

        return null;
    }

    @Override
    public void validate(@NotNull ActionParametersMap params, @NotNull ErrorCollection errorCollection)
    {
        super.validate(params, errorCollection);
    }
    
    @Override
    public void populateContextForCreate(@NotNull Map<String, Object> context)
    {
        super.populateContextForCreate(context);
        // New tasks start with the same default report pattern that QTestTask falls back to.
        context.put("test_file_pattern", "**/**/TEST*.xml");
        putBambooContextToLookupSavedConfiguration(context);
    }

    @Override
    public void populateContextForEdit(@NotNull Map<String, Object> context, @NotNull TaskDefinition taskDefinition)
    {
        super.populateContextForEdit(context, taskDefinition);
        Map<String, String> configuration = taskDefinition.getConfiguration();
        String qTestUrl = configuration.get("qtest_url");
        String apiKey = configuration.get("qtest_apikey");

        context.put("qtest_url", qTestUrl);
        context.put("qtest_apikey", apiKey);
        context.put("qtest_project", configuration.get("qtest_project"));
        context.put("qtest_release", configuration.get("qtest_release"));
        context.put("qtest_environment", configuration.get("qtest_environment"));
        context.put("qtest_configuration_id", configuration.get("qtest_configuration_id"));
        context.put("use_file_pattern", configuration.get("use_file_pattern"));
        String testFilePattern = configuration.get("test_file_pattern");
        // A saved task with a missing or empty pattern is shown the default instead.
        if(StringUtils.isEmpty(testFilePattern))
             testFilePattern = "**/**/TEST*.xml";

        context.put("test_file_pattern", testFilePattern);
        context.put("produce_build_result", configuration.get("produce_build_result"));

        putBambooContextToLookupSavedConfiguration(context);
    }
    
    private boolean isUseFilePattern(@NotNull ActionParametersMap params)
    {
        return params.getBoolean("use_file_pattern");
    }

    private boolean isProduceBuildResult(@NotNull ActionParametersMap params)
    {
        String produceBuildResultText = params.getString("produce_build_result");
        // A missing parameter gives false; otherwise only the text "true", in any letter case,
        // gives true.
        return null != produceBuildResultText ? Boolean.valueOf(produceBuildResultText) : false;
    }

    private void putBambooContextToLookupSavedConfiguration(Map<String, Object> context)
    {
        AdministrationConfiguration adminConfiguration = administrationConfigurationAccessor.getAdministrationConfiguration();
        String baseUrl = adminConfiguration.getBaseUrl();
        // Requires a Plan under "plan" in the context; without one, the next line throws
        // NullPointerException.
        Plan plan = (Plan) context.get("plan");
        // The key is normalised through PluginUtils.getPlanKey in the same way
        // generateTaskConfigMap names the project.
        String planKey = PluginUtils.getPlanKey(plan.getPlanKey().getKey());
        context.put("bamboo_url", baseUrl);
        context.put("plan_key", planKey);
    }
    
    @Override
    public void populateContextForView(@NotNull Map<String, Object> context, @NotNull TaskDefinition taskDefinition)
    {
        super.populateContextForView(context, taskDefinition);
    }
}
