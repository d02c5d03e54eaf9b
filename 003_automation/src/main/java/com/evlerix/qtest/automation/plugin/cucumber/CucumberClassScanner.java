/*
 * Turns Gherkin feature files found under a directory into TestCase objects, one per parsed file.
 * scan takes the name-to-path map from the inherited scanDirectory, keeps entries whose extension
 * is "feature" in any letter case, and parses each one through scanFeatureFile. It then sets name,
 * content and package to slash-separated paths relative to the root directory or, when jars are
 * included, to a matching template entry. putTestCaseInformation maps each scenario, and each
 * example row of a scenario outline, to a TestStep whose description lists that scenario's steps.
 */
package com.evlerix.qtest.automation.plugin.cucumber;

import com.evlerix.qtest.automation.domain.testcase.TestCase;
import com.evlerix.qtest.automation.domain.testcase.TestStep;
import com.evlerix.qtest.automation.util.scanner.Scanner;

import cucumber.runtime.FeatureBuilder;
import cucumber.runtime.model.CucumberExamples;
import cucumber.runtime.model.CucumberFeature;
import cucumber.runtime.model.CucumberScenario;
import cucumber.runtime.model.CucumberScenarioOutline;
import cucumber.runtime.model.CucumberTagStatement;

import gherkin.formatter.model.Step;
import gherkin.formatter.model.TagStatement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class CucumberClassScanner extends Scanner {

    /**
     * templateDir is handed to Scanner; scan reads it back as this.templateDir to find override
     * entries.
     */
    public CucumberClassScanner(final File templateDir) {
        super(templateDir);
    }


    @Override
    public List<TestCase> scan(final String dir, final String includeFilter, final String excludeFilter,
                               final String libDir, final boolean includeJars) throws  Exception {

        // rootDir is the base for every relative path computed in the loop below.
        final File rootDir = new File(dir);
        final Map<String, String> files = scanDirectory(dir, includeFilter, excludeFilter, libDir, includeJars);

        // Load the list of template files to check for overrides
        Set<File> templates = new HashSet<>();
        // Template overrides apply only when jars are included; otherwise the set stays empty and paths
        // stay relative to dir.
        if (includeJars) {
            // listFiles returns only direct children, and returns null when the directory is
            // missing or is not a directory, hence the null check.
            File[] templatesDir = this.templateDir.listFiles();
            if (templatesDir != null) {
                templates = new HashSet<>(Arrays.asList(templatesDir));
            }
        }

        // Iterate over the files
        final List<TestCase> testCases = new ArrayList<>();
        for (final String filename : files.keySet()) {
            final String file = files.get(filename);
            final File target = new File(file);
            // For dir /w and file /w/a/b/x.feature this gives a/b/x.feature.
            final Path filepath = rootDir.toPath().relativize(target.toPath());
            if (FilenameUtils.getExtension(filename).equalsIgnoreCase("feature")) {
                // Parse language file
                final TestCase tc = scanFeatureFile(target);
                if (tc != null) {
                    tc.setPackageName(filepath.getParent() == null ? null : filepath.getParent().toString().replace(File.separator, "/"));
                    tc.setContent(filepath.toString().replace(File.separator, "/"));
                    tc.setName(filepath.toString().replace(File.separator, "/"));
                    // Check if there is a replacement source
                    for (final File template : templates) {
                        final Path templatePath = rootDir.toPath().relativize(template.toPath());
                        // Path.startsWith compares whole name elements, so template t matches
                        // t/x.feature but not tx/x.feature; the first match in the set's iteration
                        // order wins.
                        if (filepath.startsWith(templatePath)) {
                            // Template t and file t/a/x.feature give a/x.feature, so the package
                            // becomes a.
                            final Path relativePath = templatePath.relativize(filepath);
                            tc.setContent(relativePath.toString().replace(File.separator, "/"));
                            tc.setPackageName(relativePath.getParent() == null ? null : relativePath.getParent().toString().replace(File.separator, "/"));
                            tc.setName(relativePath.toString().replace(File.separator, "/"));
                            break;
                        }
                    }
                    testCases.add(tc);
                }
            }
        }
        return testCases;
    }


    /**
     * Parses one file with Cucumber's FeatureBuilder into a local list; the finally block closes
     * the stream even when parsing throws.
     */
    private TestCase scanFeatureFile(final File featureFile) throws IOException {
        final List<CucumberFeature> cucumberFeatures = new ArrayList<>();
        final FeatureBuilder fb = new FeatureBuilder(cucumberFeatures);
        // CustomFileResource hands out one cached stream, so the close in finally closes the same
        // stream the builder read.
        final CustomFileResource fileResource = new CustomFileResource(featureFile, featureFile);
        try {
            fb.parse(fileResource, new ArrayList<Object>());
        } finally {
            fileResource.close();
        }


        TestCase testCase = null;
        // When the builder adds no feature, null is returned and scan skips this file; otherwise
        // only the first feature is used.
        if(cucumberFeatures.size()>0){
            CucumberFeature cucumberFeature = cucumberFeatures.get(0);
            testCase = putTestCaseInformation(cucumberFeature);
            // The absolute content path is a placeholder that scan replaces with a relative one;
            // the class name stays the bare file name.
            testCase.setContent(featureFile.getPath());
            testCase.setClassName(featureFile.getName());
        }
        return  testCase;
    }

    /**
     * The test case name is the Gherkin feature name, and each scenario becomes one TestStep in
     * file order.
     */
    private TestCase putTestCaseInformation(CucumberFeature cucumberFeature) {
        TestCase testCase = new TestCase();
        testCase.setName(cucumberFeature.getGherkinFeature().getName());

        //Put scenario to test step
        List<TestStep> testSteps = new ArrayList<>();
        List<CucumberTagStatement> featureElements  = cucumberFeature.getFeatureElements();

        for(CucumberTagStatement tagStatement: featureElements)
        {
                // If Scenario Outline is set then put all the rows as Scenarios
                if (tagStatement instanceof CucumberScenarioOutline) {
                    List<CucumberScenario> scenarioList = new ArrayList<>();
                    // Every Examples table is expanded by createExampleScenarios into concrete
                    // scenarios, so an outline with two tables of three rows each yields six
                    // steps.
                    List<CucumberExamples> cucumberExamplesList = ((CucumberScenarioOutline) tagStatement).getCucumberExamplesList();
                    for (CucumberExamples cucumberExample : cucumberExamplesList) {
                        scenarioList.addAll(cucumberExample.createExampleScenarios());
                    }

                    for (CucumberScenario scenario : scenarioList) {
                        TestStep testStep = new TestStep();
                        // The description is the visual name, then one line per step as keyword, a
                        // space and the step text, each line ending in a newline.
                        final StringBuilder description = new StringBuilder(scenario.getVisualName()).append("\n");
                        for (final Step step : scenario.getSteps()) {
                            description.append(step.getKeyword()).append(" ").append(step.getName()).append("\n");
                        }
                        testStep.setDescription(description.toString());
                        final TagStatement statement = scenario.getGherkinModel();
                        // Expanded rows get the Gherkin id appended in parentheses, giving
                        // name(id).
                        testStep.setName(statement.getName() + "(" + statement.getId() + ")");
                        testSteps.add(testStep);
                    }
                }
                else if(tagStatement instanceof  CucumberScenario)
                {
                    CucumberScenario scenario = (CucumberScenario) tagStatement;
                    TestStep testStep = new TestStep();
                    final StringBuilder description = new StringBuilder(scenario.getVisualName()).append("\n");
                    for (final Step step : scenario.getSteps()) {
                        description.append(step.getKeyword()).append(" ").append(step.getName()).append("\n");
                    }
                    testStep.setDescription(description.toString());
                    // A plain scenario keeps its bare name; any other statement type adds no step.
                    testStep.setName(scenario.getGherkinModel().getName());
                    testSteps.add(testStep);
                }
            }
        testCase.setTestSteps(testSteps);

        return testCase;
    }
}
