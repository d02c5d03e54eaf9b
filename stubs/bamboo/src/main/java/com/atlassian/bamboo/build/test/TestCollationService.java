// Stand-in for the Bamboo host's test collation (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.build.test;

import com.atlassian.bamboo.results.tests.TestResults;
import com.atlassian.bamboo.task.TaskContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Reads the reports under the task's folder that match an Ant-style pattern into the build's result. */
public class TestCollationService {
    public void collateTestResults(TaskContext taskContext, String filePattern, TestReportCollector collector) {
        Path root = taskContext.getWorkingDirectory().toPath();
        Pattern pattern = toRegex(filePattern);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile)
                    .filter(p -> pattern.matcher(root.relativize(p).toString().replace(File.separatorChar, '/')).matches())
                    .sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Path file : files) {
            try {
                for (TestResults result : collector.collect(file.toFile()))
                    taskContext.getBuildContext().getBuildResult().addTestResults(result);
            } catch (Exception e) {
                taskContext.getBuildLogger().addErrorLogEntry("Cannot read test report " + file, e);
            }
        }
    }

    private static Pattern toRegex(String antPattern) {
        String[] parts = antPattern.replace('\\', '/').split("/");
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            boolean last = i == parts.length - 1;
            if (parts[i].equals("**")) {
                regex.append(last ? ".*" : "(?:.*/)?");
                continue;
            }
            for (char c : parts[i].toCharArray())
                regex.append(c == '*' ? "[^/]*" : c == '?' ? "[^/]" : Pattern.quote(String.valueOf(c)));
            if (!last)
                regex.append('/');
        }
        return Pattern.compile(regex.toString());
    }
}
