package com.evlerix.qtest.automation.plugin.api.context;

import java.io.Serializable;
import java.util.List;

/**
 * The plugin descriptor.
 *
 */
public interface PluginDescriptor extends Serializable {

    /**
     * Returns the identifier of the plugin.
     *
     * @return the identifier of the plugin
     */
    String id();

    /**
     * Returns the version of the plugin.
     *
     * @return the version of the plugin
     */
    String version();

    /**
     * Returns the about of the plugin.
     *
     * @return the about of the plugin
     */
    About about();

    /**
     * Vendor interface provides basic information of the plugin vendor.
     */
    interface Vendor {

        /**
         * Returns the name of the plugin vendor.
         *
         * @return the name of the plugin vendor
         */
        String name();

        /**
         * Returns the url of the plugin vendor.
         *
         * @return the url of the plugin vendor
         */
        String url();
    }

    /**
     * About interface provides information of the plugin.
     */
    interface About {

        /**
         * Returns the name of the plugin.
         *
         * @return the name of the plugin
         */
        String name();

        /**
         * Returns the version of the plugin.
         *
         * @return the version of the plugin
         */
        String version();

        /**
         * Returns the qtest target version of the plugin.
         *
         * @return the qtest target version of the plugin
         */
        String targetVersion();

        /**
         * Returns the description of the plugin.
         *
         * @return the description of the plugin
         */
        String description();

        /**
         * Returns the vendor of the plugin.
         *
         * @return the vendor of the plugin
         */
        Vendor vendor();

        /**
         * Returns the target operating systems of the plugin.
         *
         * @return the target operating systems of the plugin
         */
        List<String> targetOperatingSystems();
    }
}
