package com.evlerix.qtest.automation.util.validators;

import java.io.File;

/**
 * Jetty unpacks the web application into the temporary folder, which must be writable.
 */
public class JettyWorkDirectoryValidator implements Validator {

	@Override
	public Validation validate(Validation validation) {
		File directory = new File(System.getProperty("java.io.tmpdir"));
		if ((directory.isDirectory() || directory.mkdirs()) && directory.canWrite()) {
			return Validation.SUCCESS;
		}
		return validation.addError(new IllegalStateException(String.format("The temporary folder (%s) used by Jetty is not writable.", directory.getAbsolutePath())));
	}
}
