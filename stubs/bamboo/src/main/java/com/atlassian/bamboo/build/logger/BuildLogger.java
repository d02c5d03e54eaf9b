// Stand-in for the Bamboo host's build log (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.build.logger;

import java.util.ArrayList;
import java.util.List;

/** Prints each entry and keeps it. */
public class BuildLogger {
    private final List<String> entries = new ArrayList<String>();

    public void addBuildLogEntry(String entry) {
        entries.add(entry);
        System.out.println(entry);
    }

    public void addErrorLogEntry(String entry) {
        addBuildLogEntry("ERROR " + entry);
    }

    public void addErrorLogEntry(String entry, Throwable cause) {
        addErrorLogEntry(entry + (null == cause ? "" : ": " + cause));
    }

    public List<String> getEntries() {
        return entries;
    }
}
