/*
 * Holds a single Configuration, which is null until setConfiguration replaces it.
 */
package com.evlerix.qtest.bambooplugin.qtesttask;


public class ConfigurationHolder {
    private Configuration configuration;

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
