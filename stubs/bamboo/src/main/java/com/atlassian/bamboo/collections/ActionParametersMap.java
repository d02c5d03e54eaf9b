// Stand-in for the Bamboo host's form parameters (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.collections;

import java.util.HashMap;

/** The fields of a submitted form. */
public class ActionParametersMap extends HashMap<String, String> {
    public String getString(String key) {
        return get(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }
}
