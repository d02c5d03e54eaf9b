package com.evlerix.qtest.automation.util.validators;

/**
 * A start-up check. Errors are added to the given validation.
 */
public interface Validator {

	Validation validate(Validation validation);
}
