package com.evlerix.qtest.automation.config;

import java.io.Serializable;

/**
 * One argument of a command, passed to the process as it is.
 */
public class Argument implements Serializable {
    private static final long serialVersionUID = -2795186563226372034L;

    private final String value;

    public Argument(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
