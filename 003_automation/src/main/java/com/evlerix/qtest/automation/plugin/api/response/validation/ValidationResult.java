package com.evlerix.qtest.automation.plugin.api.response.validation;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Results of configuration validation.
 */
public class ValidationResult {
    /**
     * Keeps errors in insertion order and allows duplicates, so the same error can appear more
     * than once.
     */
    private List<ValidationError> errors;

    public ValidationResult() {
        this.errors = new LinkedList<ValidationError>();
    }

    /**
     * Adds new {@link ValidationError error} message to result.
     *
     * @param error error message that encapsulates invalid properties of the plugin
     * @return always returns reference to the same instance.
     */

    public ValidationResult addError(ValidationError error) {
        this.errors.add(error);
        return this;
    }

    /**
     * Removes {@link ValidationError error} message if exists.
     *
     * @param error error message that encapsulates invalid properties.
     * @return always returns reference to the same instance.
     */
    public ValidationResult removeError(ValidationError error) {
        // Removes only the first equal occurrence, as List.remove does; an error added twice is
        // still present once.
        this.errors.remove(error);
        return this;
    }

    /**
     * Adds new {@link ValidationError error} collection.
     *
     * @param errors error messages that encapsulates invalid properties
     * @return always returns reference to the same instance.
     */
    public ValidationResult addErrors(Collection<ValidationError> errors) {
        this.errors.addAll(errors);
        return this;
    }

    /**
     * Removes a collection of {@link ValidationError error}.
     *
     * @param errors error messages that encapsulates invalid properties.
     * @return always returns reference to the same instance.
     */
    public ValidationResult removeErrors(Collection<ValidationError> errors) {
        // Unlike removeError, removeAll drops every equal occurrence of each given error.
        this.errors.removeAll(errors);
        return this;
    }

    /**
     * Returns plugin status.
     *
     * @return {@code true} if plugin succeed with list of errors is empty. Otherwise {@code false}.
     */
    public boolean isSuccessful() {
        // Success means the list is empty, so a freshly created result counts as successful.
        return this.errors.isEmpty();
    }

    /**
     * Returns the internal list itself, so changes made through it change this result.
     */
    public List<ValidationError> getErrors() {
        return this.errors;
    }

    /**
     * Returns error messages.
     *
     * @return list of string that represents error messages.
     */
    public List<String> getMessages() {
        // Builds a new list on each call with one message per error, in the same order; messages
        // may repeat.
        List<String> messages = new LinkedList<String>();
        for (ValidationError error : this.errors) {
            messages.add(error.getMessage());
        }
        return messages;
    }
}
