/*
 * Contract for plugin components that each supply a name string.
 */
package com.evlerix.qtest.bambooplugin;

public interface QTestPluginComponent {

    /**
     * Implementations choose the returned text; the interface sets no rules on it.
     */
    public String getName();

}
