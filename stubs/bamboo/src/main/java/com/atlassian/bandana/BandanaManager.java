// Stand-in for the Bamboo host's settings store (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bandana;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Keeps values in memory, per context and key. */
public class BandanaManager {
    private final Map<Object, Object> values = new HashMap<Object, Object>();

    public Object getValue(BandanaContext context, String key) {
        return values.get(Arrays.asList(context, key));
    }

    public void setValue(BandanaContext context, String key, Object value) {
        values.put(Arrays.asList(context, key), value);
    }
}
