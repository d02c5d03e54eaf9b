/*
 * Something that collects configuration errors added under a key and returns them as ConfigErrors.
 */
package com.evlerix.qtest.automation.config;

import com.evlerix.qtest.automation.domain.ConfigErrors;

public interface Validatable {
    ConfigErrors errors();

    void addError(String key, String message);
}
