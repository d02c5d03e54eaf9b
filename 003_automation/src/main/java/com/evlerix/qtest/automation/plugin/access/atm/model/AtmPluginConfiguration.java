/*
 * An immutable value holding a plugin's display name and two capability flags, all set once in the
 * constructor. The registry reads the flags to decide whether test logs are collected in real time
 * and whether test cases can be scanned.
 */
package com.evlerix.qtest.automation.plugin.access.atm.model;

/**
 * What an automation testing plugin says of itself.
 */
public class AtmPluginConfiguration {
    private final String displayName;
    private final boolean realtimeTestlogCollecting;
    private final boolean testcaseScanning;

    public AtmPluginConfiguration(String displayName, boolean realtimeTestlogCollecting, boolean testcaseScanning) {
        this.displayName = displayName;
        this.realtimeTestlogCollecting = realtimeTestlogCollecting;
        this.testcaseScanning = testcaseScanning;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isRealtimeTestlogCollecting() {
        return realtimeTestlogCollecting;
    }

    public boolean isTestcaseScanning() {
        return testcaseScanning;
    }
}
