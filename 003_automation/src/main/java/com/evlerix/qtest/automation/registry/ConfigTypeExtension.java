package com.evlerix.qtest.automation.registry;

import com.evlerix.qtest.automation.plugins.presentation.PluggableViewModelFactory;

/**
 * Holds onto information about what kind of extension type is provided.
 *
 */
public interface ConfigTypeExtension<T> {

    /**
     * The interface or abstract class the element implements or extends
     *
     * @return type
     */
    Class<T> getType();

    /**
     * The implementation, provided by the plugin
     *
     * @return implementation class
     */
    Class<? extends T> getImplementation();

    /**
     * A factory to produce {@link com.evlerix.qtest.automation.plugins.presentation.PluggableViewModel} for the element.
     *
     * @return factory
     */
    PluggableViewModelFactory<? extends T> getFactory();
}
