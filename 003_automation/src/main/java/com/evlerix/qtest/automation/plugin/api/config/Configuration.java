/*
 * Keeps an ordered list of Property entries. They are added through the chaining add method and
 * looked up by key with a linear scan.
 */
package com.evlerix.qtest.automation.plugin.api.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration settings of the plugin.
 */
public class Configuration implements PluginPreference {

    private List<Property> properties;

    public Configuration() {
        properties = new ArrayList<>();
    }

    public Configuration add(Property property) {
        properties.add(property);
        return this;
    }

    /**
     * Returns the first match in insertion order, so a later entry with a duplicate key is never
     * found; returns null when no key matches.
     */
    public Property get(String key) {
        for (Property p : properties) {
            if (p.getKey().equals(key)) {
                return p;
            }
        }
        return null;
    }

    public int size() {
        return properties.size();
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<? extends Property> list() {
        return properties;
    }
}
