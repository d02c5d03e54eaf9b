// Stand-in for the Bamboo host's server settings accessor (the real host cannot be had here): only what the plug-in calls or a host hands in.
package com.atlassian.bamboo.configuration;

public interface AdministrationConfigurationAccessor {
    AdministrationConfiguration getAdministrationConfiguration();
}
