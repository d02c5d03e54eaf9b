package com.evlerix.qtest.automation.util;

import org.apache.commons.io.FilenameUtils;

/**
 * Static helpers for file paths.
 */
public final class Files {
    private Files() {
    }

    /**
     * Gives the path with the system's separators, "." and ".." segments resolved and no trailing
     * separator. A path that climbs above its root is returned as given.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String normalized = FilenameUtils.normalizeNoEndSeparator(path);
        return normalized == null ? path : normalized;
    }
}
