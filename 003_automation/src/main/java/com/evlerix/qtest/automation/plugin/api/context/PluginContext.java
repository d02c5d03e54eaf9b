/*
 * Declares no members, so implementing it adds only a type.
 */
package com.evlerix.qtest.automation.plugin.api.context;

public interface PluginContext {

}
