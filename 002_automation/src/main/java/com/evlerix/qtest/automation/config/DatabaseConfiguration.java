/*
 * Base for database settings, where each subclass supplies a Properties set and the constructor
 * loads it once into a final field.
 */
package com.evlerix.qtest.automation.config;

import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.util.Properties;

public abstract class DatabaseConfiguration {

    protected final SystemEnvironment systemEnvironment;

    protected final Properties properties;

    protected DatabaseConfiguration(SystemEnvironment systemEnvironment) {
        this.systemEnvironment = systemEnvironment;
        // loadConfiguration runs inside this constructor, before any subclass field initializers,
        // so an override can rely only on systemEnvironment.
        this.properties = loadConfiguration();
    }

    /**
     *
     * @return properties
     */
    public abstract Properties loadConfiguration();

}
