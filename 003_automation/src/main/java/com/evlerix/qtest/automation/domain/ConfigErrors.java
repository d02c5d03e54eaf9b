package com.evlerix.qtest.automation.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Used to collect validation errors for configuration fields.
 */
public class ConfigErrors extends HashMap<String, List<String>> implements Serializable {
    private static final long serialVersionUID = -4619788805706084821L;

    public ConfigErrors() {
    }

    /**
     * Adds the error string to any existing errors for the field.
     *
     * @param fieldPath  path to the field in error
     * @param fieldError description of the error
     * @return the configuration errors for the chaining
     */
    public ConfigErrors add(String fieldPath, String fieldError) {
        // Each path gets its own list, created the first time that path is added to.
        List<String> existing = get(fieldPath);
        if (existing == null) {
            existing = new LinkedList<>();
            put(fieldPath, existing);
        }
        // Repeating the same message for the same path is ignored, so each list holds distinct
        // entries in the order they were added.
        if (!existing.contains(fieldError)) {
            existing.add(fieldError);
        }
        return this;
    }

    /**
     * @return full list of all errors contained within.
     */
    public List<String> getAll() {
        // Lists are joined in HashMap iteration order, so the order across paths is not fixed.
        // Within one path, insertion order is kept.
        List<String> errors = new LinkedList<>();
        for (List<String> eachForPath : values()) {
            errors.addAll(eachForPath);
        }
        return errors;
    }

    /**
     * @param fieldPath path to the field in error
     * @return list of errors for the given path
     */
    public List<String> getOn(String fieldPath) {
        // Returns the stored list itself, or null if the path has no errors. Changes to it change
        // this object.
        return get(fieldPath);
    }

    /**
     * Obtain the first error for the given field path (typically there is only one error)
     *
     * @param fieldPath path to the field in error
     * @return first error on the given field, otherwise {@code null}.
     */
    public String getFirstOn(String fieldPath) {
        List<String> errors = get(fieldPath);
        return errors != null && !errors.isEmpty() ? errors.iterator().next() : null;
    }

    /**
     * @return first error for any field
     */
    public String firstError() {
        // HashMap order decides which path is seen first, so repeated runs may name different
        // errors.
        for (Map.Entry<String, List<String>> entry : entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().iterator().next();
            }
        }
        return null;
    }

    /**
     * Add all errors to this ConfigErrors.
     *
     * @param configErrors to add
     * @return this {@link ConfigErrors} containing the additional errors
     */
    public ConfigErrors addAll(ConfigErrors configErrors) {
        // Goes through add, so duplicates are still dropped per path.
        for (String fieldPath : configErrors.keySet()) {
            for (String fieldError : configErrors.get(fieldPath)) {
                add(fieldPath, fieldError);
            }
        }
        return this;
    }
}
