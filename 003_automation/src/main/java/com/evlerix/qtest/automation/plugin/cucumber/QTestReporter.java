/*
 * Collects Gherkin formatter and reporter callbacks into nested maps and writes them as
 * pretty-printed JSON when done is called. Each feature becomes a map tagged with the last
 * received uri and appended to featureMaps. Scenarios and backgrounds append to that feature's
 * scenarios list, steps append to the most recent one, and each result fills the first step still
 * lacking one. Callbacks must arrive as uri, feature, scenario or background, steps, then results,
 * because the helpers assume a current feature and scenario exist.
 */
package com.evlerix.qtest.automation.plugin.cucumber;

import gherkin.deps.com.google.gson.Gson;
import gherkin.deps.com.google.gson.GsonBuilder;
import gherkin.formatter.Formatter;
import gherkin.formatter.NiceAppendable;
import gherkin.formatter.Reporter;
import gherkin.formatter.model.Background;
import gherkin.formatter.model.Examples;
import gherkin.formatter.model.Feature;
import gherkin.formatter.model.Match;
import gherkin.formatter.model.Result;
import gherkin.formatter.model.Scenario;
import gherkin.formatter.model.ScenarioOutline;
import gherkin.formatter.model.Step;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QTestReporter implements Formatter, Reporter{

    /**
     * featureMaps keeps every feature seen so far; featureMap is the one currently being filled.
     */
    private final List<Map<String, Object>> featureMaps = new ArrayList<Map<String, Object>>();
    private Map<String, Object> featureMap;
    private String uri;
    private NiceAppendable out;
    /**
     * Set by scenarioOutline and cleared by startOfScenarioLifeCycle, so the outline's template
     * steps are never recorded.
     */
    private boolean inScenarioOutline = false;

    public QTestReporter(Appendable out) {
        this.out = new NiceAppendable(out);
    }

    /**
     * Steps A(with result), B, C give B; when every step has a result the last one is returned,
     * and a further result overwrites it; with no steps it returns null.
     */
    private Map getCurrentStep() {
        Map currentStep = null;
        for (Map step : getSteps()) {
            if (step.get("result") == null) {
                return step;
            } else {
                currentStep = step;
            }
        }
        return currentStep;
    }

    /**
     * Attaches steps to the most recently added scenario or background, so one must exist, because
     * getFeatureScenerio returns null when there is none.
     */
    private List<Map> getSteps() {
        List<Map> steps = (List<Map>) getFeatureScenerio().get("steps");
        if (steps == null) {
            steps = new ArrayList<Map>();
            getFeatureScenerio().put("steps", steps);
        }
        return steps;
    }

    @Override
    public void feature(Feature feature) {
        featureMap = feature.toMap();
        // uri must be called before feature, or this map gets the previous uri or null.
        featureMap.put("uri", uri);
        featureMaps.add(featureMap);
    }

    @Override
    public void syntaxError(String state, String event, List<String> legalEvents, String uri, Integer line) {
    }

    @Override
    public void uri(String uri) {
        this.uri = uri;
    }

    @Override
    public void scenarioOutline(ScenarioOutline scenarioOutline) {
        inScenarioOutline = true;
    }

    @Override
    public void examples(Examples examples) {
    }

    @Override
    public void startOfScenarioLifeCycle(Scenario scenario) {
        inScenarioOutline = false;
    }

    @Override
    public void background(Background background) {
        // Background steps and their results arrive before scenario, so they attach here.
        getFeatureScenerios().add(background.toMap());
    }

    private List<Map<String, Object>> getFeatureScenerios() {
        // featureMap is set only by feature(), so calling this before any feature throws
        // NullPointerException.
        List<Map<String, Object>> featureScenarios = (List<Map<String, Object>>) featureMap.get("scenarios");
        if (featureScenarios == null) {
            featureScenarios = new ArrayList<Map<String, Object>>();
            featureMap.put("scenarios", featureScenarios);
        }
        return featureScenarios;
    }

    private Map<Object, List<Map>> getFeatureScenerio() {
        // Returns the last entry added, scenario or background, or null when the list is empty.
        if (getFeatureScenerios().size() > 0) {
            return (Map) getFeatureScenerios().get(getFeatureScenerios().size() - 1);
        } else {
            return null;
        }
    }

    @Override
    public void scenario(Scenario scenario) {
        getFeatureScenerios().add(scenario.toMap());
    }

    @Override
    public void step(Step step) {
        if (!inScenarioOutline) {
            getSteps().add(step.toMap());
        }
    }

    @Override
    public void endOfScenarioLifeCycle(Scenario scenario) {
        for (Map step : getSteps()) {
            if (((String) step.get("keyword")).trim().equals("Then")) {
                String uri = (String) featureMap.get("uri");
                String status = (String) ((Map) step.get("result")).get("status");

                String scenarioName = scenario.getName();
                String featureName = (String) featureMap.get("name");
                submitLogToQTest();

            }
        }
    }

    private void submitLogToQTest() {

    }

    @Override
    public void done() {
        // All features are serialized in one call, using a new pretty-printing Gson built by
        // gson().
        out.append(gson().toJson(featureMaps));
    }

    @Override
    public void close() {
        out.close();
    }

    @Override
    public void eof() {

    }

    @Override
    public void before(Match match, Result result) {
    }

    @Override
    public void result(Result result) {
        // A result arriving before any step makes getCurrentStep return null, and this put then
        // throws NullPointerException.
        getCurrentStep().put("result", result.toMap());
    }

    @Override
    public void after(Match match, Result result) {
    }

    @Override
    public void match(Match match) {
    }

    @Override
    public void embedding(String mimeType, byte[] bytes) {

    }

    @Override
    public void write(String text) {

    }

    protected Gson gson() {
        return new GsonBuilder().setPrettyPrinting().create();
    }
}
