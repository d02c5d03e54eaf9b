package com.evlerix.qtest.automation.util.validators;

import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * Makes sure a file exists, copying the default shipped under /defaultFiles/ when it is missing.
 */
public class FileValidator implements Validator {

	private final String resource;
	private final File file;

	private FileValidator(String resource, File file) {
		this.resource = resource;
		this.file = file;
	}

	/**
	 * A file of the agent's home folder (the working directory).
	 */
	public static FileValidator defaultFile(String resource, String destination) {
		return new FileValidator("/defaultFiles/" + resource, new File(System.getProperty("user.dir"), destination));
	}

	/**
	 * A file of the config folder.
	 */
	public static FileValidator configFile(String name, SystemEnvironment systemEnvironment) {
		return new FileValidator("/defaultFiles/config/" + name, new File(systemEnvironment.getConfigDir(), name));
	}

	@Override
	public Validation validate(Validation validation) {
		if (file.exists()) {
			return Validation.SUCCESS;
		}
		InputStream stream = getClass().getResourceAsStream(resource);
		if (stream == null) {
			return validation.addError(new IllegalStateException(String.format("%s is missing and no default (%s) is shipped.", file.getAbsolutePath(), resource)));
		}
		try {
			FileUtils.copyInputStreamToFile(stream, file);
			return Validation.SUCCESS;
		} catch (IOException e) {
			return validation.addError(new IllegalStateException(String.format("Could not create %s: %s", file.getAbsolutePath(), e.getMessage()), e));
		}
	}
}
