/*
 * Prepares the H2 database folder "db/" under the working directory from archives bundled as
 * resources. The delta archive is always extracted first. The full database archive is extracted
 * only when "h2db/automation.mv.db" is missing, or cannot be both read and written. I/O failures
 * are added to the given validation instead of being thrown.
 */
package com.evlerix.qtest.automation.util.validators;

import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipInputStream;

public class DatabaseValidator extends ZipValidator {
	private final SystemEnvironment systemEnvironment;

	public DatabaseValidator(final SystemEnvironment systemEnvironment) {
		this.systemEnvironment = systemEnvironment;
	}

	@Override
	public Validation validate(Validation validation) {
		File databaseDirectory = new File(systemEnvironment.getProperty("user.dir"), "db/");
		databaseDirectory.mkdirs();

		try {
			unzip(new ZipInputStream(getClass().getResourceAsStream("/defaultFiles/h2deltas.zip.txt")), databaseDirectory);
		} catch (IOException e) {
			validation.addError(e);
		}

		File file = new File(databaseDirectory, "h2db/automation.mv.db");
		// This early return gives the shared SUCCESS value, so an error recorded by the delta step
		// stays only on the passed validation.
		if (file.exists() && file.canWrite() && file.canRead()) {
			return Validation.SUCCESS;
		}

		try {
			unzip(new ZipInputStream(getClass().getResourceAsStream("/defaultFiles/h2db.zip.txt")), databaseDirectory);
		} catch (IOException e) {
			validation.addError(e);
		}

		return validation;
	}
}
