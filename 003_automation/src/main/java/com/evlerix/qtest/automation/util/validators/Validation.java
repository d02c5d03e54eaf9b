/*
 * Collects start-up errors: validators add exceptions, isSuccessful holds while the list is empty,
 * and logErrors writes each error with its stack trace.
 */
package com.evlerix.qtest.automation.util.validators;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The errors the start-up validators found.
 */
public class Validation {

	private static final Logger LOG = Logger.getLogger(Validation.class);

	/**
	 * A shared instance that validators return when their check passes.
	 */
	public static final Validation SUCCESS = new Validation();

	private final List<Exception> errors = new ArrayList<Exception>();

	public Validation addError(Exception error) {
		errors.add(error);
		return this;
	}

	public boolean isSuccessful() {
		return errors.isEmpty();
	}

	public void logErrors() {
		for (Exception error : errors) {
			LOG.error("[Startup] " + error.getMessage(), error);
		}
	}
}
