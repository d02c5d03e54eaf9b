// Stand-in for the Bamboo host's task configuration map (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.configuration;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationMap extends HashMap<String, String> {
    public ConfigurationMap(Map<String, String> values) {
        super(values);
    }

    public boolean getAsBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }
}
