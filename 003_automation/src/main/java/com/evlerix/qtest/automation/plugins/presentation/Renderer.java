/*
 * Declares rendering of a pluggable view model, with a context map, into a String; rendering may
 * throw.
 */
package com.evlerix.qtest.automation.plugins.presentation;

import java.util.Map;

/**
 * Responsible for rendering PluggableViewModels
 */
public interface Renderer {
    public static final String FREEMARKER = "freemarker";

    String render(PluggableViewModel<?> model, Map<String, Object> context) throws Exception;
}
