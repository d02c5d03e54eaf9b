package com.evlerix.qtest.automation.util.validators;

import com.evlerix.qtest.automation.util.OperatingSystem;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

/**
 * Installs the log4j settings in the config folder, points the log files at the system's log
 * folder when there is one, and configures logging from them.
 */
public class LoggingValidator implements Validator {

	private final SystemEnvironment systemEnvironment;

	public LoggingValidator(SystemEnvironment systemEnvironment) {
		this.systemEnvironment = systemEnvironment;
	}

	@Override
	public Validation validate(Validation validation) {
		File file = systemEnvironment.getLoggingConfigFile();
		FileValidator.configFile(file.getName(), systemEnvironment).validate(validation);
		if (!file.exists()) {
			return validation;
		}
		Validation result = LogDirectory.fromEnvironment(OperatingSystem.current()).update(file, validation);
		PropertyConfigurator.configure(file.getAbsolutePath());
		return result;
	}
}
