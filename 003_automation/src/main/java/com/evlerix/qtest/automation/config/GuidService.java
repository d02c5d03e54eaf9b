/*
 * Static helpers around the guid file, which a new SystemEnvironment locates on every call.
 * guidPresent treats a missing or empty file as absent. In that case loadGuid returns null;
 * otherwise it returns the file's text trimmed of whitespace. saveGuid overwrites the file, and
 * any I/O failure becomes an IllegalStateException naming the file path.
 */
package com.evlerix.qtest.automation.config;

import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Keeps this host's guid across restarts, in a file of the config folder.
 */
public final class GuidService {

    private GuidService() {
    }

    private static File guidFile() {
        return new SystemEnvironment().getGuidFile();
    }

    public static boolean guidPresent() {
        File file = guidFile();
        // isFile is false for a folder of that name, so such a folder counts as no guid.
        return file.isFile() && file.length() > 0;
    }

    public static String loadGuid() {
        if (!guidPresent()) {
            return null;
        }
        try {
            return FileUtils.readFileToString(guidFile(), "UTF-8").trim();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the host guid from " + guidFile().getAbsolutePath(), e);
        }
    }

    public static void saveGuid(String guid) {
        try {
            FileUtils.writeStringToFile(guidFile(), guid, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("Could not save the host guid to " + guidFile().getAbsolutePath(), e);
        }
    }
}
