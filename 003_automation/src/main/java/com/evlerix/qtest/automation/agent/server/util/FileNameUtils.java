package com.evlerix.qtest.automation.agent.server.util;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.springframework.util.StringUtils;

public final class FileNameUtils {

    /**
     * Normalize a path with end separator (if it is a directory)
     *
     * @param filename A string contains filename/dir
     * @return A returns filename normalize OR filename normalize with end separator (if it is a directory)
     */
    public static String normalizeWithEndSeparator(String filename) {
        String normalized = FilenameUtils.normalizeNoEndSeparator(filename);
        // Checks the raw input on disk, not the normalized form.
        if (new File(filename).isDirectory()) {
            // A path that normalizes to null or empty yields "", not a bare separator. For
            // example, directory "a/b/../c" gives "a/c/" on Unix.
            return StringUtils.hasLength(normalized) ? normalized + File.separator : "";
        } else {
            return normalized;
        }
    }

}
