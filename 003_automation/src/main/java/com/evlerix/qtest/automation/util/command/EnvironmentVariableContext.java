package com.evlerix.qtest.automation.util.command;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The environment variables a job hands to its processes, with the names whose values are secret.
 */
public class EnvironmentVariableContext implements Serializable {
    private static final long serialVersionUID = -6512937853307584361L;

    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    private final Set<String> secureProperties = new HashSet<String>();

    public EnvironmentVariableContext withProperty(String key, String value) {
        return withProperty(key, value, false);
    }

    public EnvironmentVariableContext withProperty(String key, String value, boolean secure) {
        properties.put(key, value);
        if (secure) {
            secureProperties.add(key);
        } else {
            secureProperties.remove(key);
        }
        return this;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    /**
     * A copy of the properties, in the order they were set.
     */
    public Map<String, String> getProperties() {
        return new LinkedHashMap<String, String>(properties);
    }

    public boolean isPropertySecure(String key) {
        return secureProperties.contains(key);
    }

    /**
     * Adds every property of the other context, replacing values of the same name.
     */
    public EnvironmentVariableContext withContext(EnvironmentVariableContext other) {
        if (other != null) {
            for (Map.Entry<String, String> entry : other.properties.entrySet()) {
                withProperty(entry.getKey(), entry.getValue(), other.isPropertySecure(entry.getKey()));
            }
        }
        return this;
    }

    /**
     * Writes the properties into a process environment. A property without a value leaves the
     * inherited variable of that name as it is.
     */
    public void setupRuntimeEnvironment(Map<String, String> environment) {
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                environment.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
