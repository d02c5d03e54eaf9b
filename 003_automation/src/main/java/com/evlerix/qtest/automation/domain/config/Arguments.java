package com.evlerix.qtest.automation.domain.config;

import com.evlerix.qtest.automation.config.Argument;

import java.util.ArrayList;

/**
 * The arguments of a command, in order, each one a separate process argument.
 */
public class Arguments extends ArrayList<Argument> {
    private static final long serialVersionUID = 8425391174610381542L;

    public String[] toStringArray() {
        String[] values = new String[size()];
        for (int i = 0; i < size(); i++) {
            values[i] = get(i).getValue();
        }
        return values;
    }
}
