package com.evlerix.qtest.automation.plugin.cucumber.core;

import com.evlerix.qtest.automation.plugin.collector.TestLogSender;

import gherkin.formatter.Formatter;
import gherkin.formatter.Reporter;
import gherkin.formatter.model.Background;
import gherkin.formatter.model.Examples;
import gherkin.formatter.model.Feature;
import gherkin.formatter.model.Match;
import gherkin.formatter.model.Result;
import gherkin.formatter.model.Scenario;
import gherkin.formatter.model.ScenarioOutline;
import gherkin.formatter.model.Step;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Cucumber 1.x plugin (--plugin com.evlerix.qtest.automation.plugin.cucumber.core.LogCollector)
 * that sends each scenario's result to the agent server. The class name is the feature file's
 * path relative to the working directory, with '/'; the method name is the scenario's name, with
 * the example row's id for a scenario outline. A scenario fails when a step or hook fails and is
 * skipped when no step passed.
 */
public class LogCollector implements Formatter, Reporter {
    private final TestLogSender sender = TestLogSender.fromEnvironment();
    private final List<Step> steps = new LinkedList<Step>();
    private final StringBuilder log = new StringBuilder();
    private String featurePath;
    private long startTime;
    private String status;

    @Override
    public void uri(String uri) {
        featurePath = relativePath(uri);
    }

    @Override
    public void startOfScenarioLifeCycle(Scenario scenario) {
        startTime = System.currentTimeMillis();
        status = null;
        steps.clear();
        log.setLength(0);
        log.append(scenario.getKeyword()).append(": ").append(scenario.getName()).append('\n');
    }

    @Override
    public void step(Step step) {
        steps.add(step);
    }

    @Override
    public void before(Match match, Result result) {
        hookResult("Before", result);
    }

    @Override
    public void after(Match match, Result result) {
        hookResult("After", result);
    }

    private void hookResult(String hook, Result result) {
        if (Result.FAILED.equals(result.getStatus())) {
            status = TestLogSender.FAIL;
            log.append(hook).append(" hook failed\n").append(result.getErrorMessage()).append('\n');
        }
    }

    @Override
    public void result(Result result) {
        Step step = steps.isEmpty() ? null : steps.remove(0);
        log.append(step == null ? "" : step.getKeyword() + step.getName()).append(" : ").append(result.getStatus()).append('\n');
        if (result.getErrorMessage() != null) {
            log.append(result.getErrorMessage()).append('\n');
        }
        if (Result.PASSED.equals(result.getStatus())) {
            if (status == null) {
                status = TestLogSender.PASS;
            }
        } else if (!"skipped".equals(result.getStatus())) {
            status = TestLogSender.FAIL;
        }
    }

    @Override
    public void endOfScenarioLifeCycle(Scenario scenario) {
        String id = scenario.getId();
        String name = id != null && id.contains(";;") ? scenario.getName() + "(" + id + ")" : scenario.getName();
        sender.send(featurePath, name, status == null ? TestLogSender.SKIP : status, startTime,
                System.currentTimeMillis(), log.toString());
    }

    /**
     * The feature file as the agent's scanner names it: relative to the working directory. Cucumber
     * gives the path relative to the feature root it was run with, so a file that is not found as
     * given is looked for below the working directory.
     */
    static String relativePath(String uri) {
        File base = new File("").getAbsoluteFile();
        String path = uri.startsWith("classpath:") ? uri.substring("classpath:".length()) : uri;
        path = path.startsWith("file:") ? path.substring("file:".length()) : path;
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(base, path);
        }
        if (!file.isFile()) {
            File found = find(base, path.replace('\\', '/'), 8);
            if (found == null) {
                return path.replace('\\', '/');
            }
            file = found;
        }
        String absolute = file.getAbsolutePath();
        String root = base.getAbsolutePath() + File.separator;
        return (absolute.startsWith(root) ? absolute.substring(root.length()) : absolute).replace('\\', '/');
    }

    private static File find(File directory, String path, int depth) {
        File[] files = directory.listFiles();
        if (files == null || depth == 0) {
            return null;
        }
        for (File file : files) {
            if (file.isFile() && file.getAbsolutePath().replace('\\', '/').endsWith("/" + path)) {
                return file;
            }
        }
        for (File file : files) {
            File found = file.isDirectory() && !file.getName().equals("target") ? find(file, path, depth - 1) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void syntaxError(String state, String event, List<String> legalEvents, String uri, Integer line) {
    }

    @Override
    public void feature(Feature feature) {
    }

    @Override
    public void scenarioOutline(ScenarioOutline scenarioOutline) {
    }

    @Override
    public void examples(Examples examples) {
    }

    @Override
    public void background(Background background) {
    }

    @Override
    public void scenario(Scenario scenario) {
    }

    @Override
    public void done() {
    }

    @Override
    public void close() {
    }

    @Override
    public void eof() {
    }

    @Override
    public void match(Match match) {
    }

    @Override
    public void embedding(String mimeType, byte[] data) {
    }

    @Override
    public void write(String text) {
        log.append(text).append('\n');
    }
}
