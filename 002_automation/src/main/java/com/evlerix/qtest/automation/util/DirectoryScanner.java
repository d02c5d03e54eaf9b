package com.evlerix.qtest.automation.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.types.selectors.SelectorUtils;

/**
 * Finds the files under a base folder that match Ant-style include patterns and none of the exclude patterns.
 */
public class DirectoryScanner extends org.apache.tools.ant.DirectoryScanner {

    private final List<String> includes = new ArrayList<String>();

    public DirectoryScanner withBaseDir(String baseDir) {
        setBasedir(baseDir);
        return this;
    }

    public void addIncludes(String[] patterns) {
        includes.addAll(Arrays.asList(patterns));
        setIncludes(includes.toArray(new String[includes.size()]));
    }

    public static boolean matchPath(String pattern, String str) {
        return SelectorUtils.matchPath(pattern, str);
    }

    /**
     * Uses this system's separator, and makes a pattern that ends with a separator match everything below it.
     */
    public static String normalizePattern(String pattern) {
        String normalized = pattern.replace('/', File.separatorChar).replace('\\', File.separatorChar);
        if (normalized.endsWith(File.separator)) {
            normalized += "**";
        }
        return normalized;
    }
}
