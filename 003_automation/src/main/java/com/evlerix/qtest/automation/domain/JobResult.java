package com.evlerix.qtest.automation.domain;

/**
 * Each result maps to a configuration value. CANCELLED and FAILED share "failed", so both write
 * the same value.
 */
public enum JobResult {
    UNKNOWN("any"),
    COMPLETED("passed"),
    FAILED("failed"),
    CANCELLED("failed");

    private final String configValue;

    JobResult(final String configValue) {
        this.configValue = configValue;
    }

    public boolean isCompleted() {
        return this == COMPLETED;
    }

    /**
     * True for FAILED only. CANCELLED is not counted as failed here.
     */
    public boolean isFailed() {
        return this == FAILED;
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    /**
     * Returns the constant name, such as "COMPLETED", not the configuration value.
     */
    public String getStatus() {
        return this.toString();
    }

    public String toLowerCase() {
        return this.name().toLowerCase();
    }

    /**
     * Retrieves the value used in the configuration.
     *
     * @return the string value used in the configuration, not camel case version.
     */
    public String configValue() {
        return configValue;
    }
}
