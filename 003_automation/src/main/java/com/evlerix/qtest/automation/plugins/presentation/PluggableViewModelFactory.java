package com.evlerix.qtest.automation.plugins.presentation;

/**
 * Factory to produce models for use in presentation. The model
 * class lives in the plugin.
 *
 * @param <T>
 */
public interface PluggableViewModelFactory<T> {
    PluggableViewModel<?> viewModelFor(T model, String action);
    
    /**
     * Shared placeholder for components without a view; every call throws
     * UnsupportedOperationException naming the model and action.
     */
    PluggableViewModelFactory<?> DOES_NOT_APPLY = new PluggableViewModelFactory<Object>() {
        @Override
        public PluggableViewModel<?> viewModelFor(Object model, String action) {
            throw new UnsupportedOperationException(String.format("This component does not support rendering '%s' for action '%s'", model, action));
        }
    };
}
