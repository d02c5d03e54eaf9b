/*
 * Points the "agent-" log files named in a logging configuration at an OS-specific directory.
 * fromEnvironment picks the directory from the operating system. update reads the file, passes its
 * text through each transformer in list order, and writes the result back. The single transformer
 * changes nothing unless the directory is set and exists when update runs, but the file is still
 * rewritten.
 */
package com.evlerix.qtest.automation.util.validators;

import com.evlerix.qtest.automation.util.OperatingSystem;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;

class LogDirectory {
	/**
	 * Shared instance with a null directory, so its transformer leaves the text unchanged; it is
	 * returned for any system without a known log path.
	 */
	public static final LogDirectory INSTANCE = new LogDirectory();
	private final String logDirectory;
	private final List<LoggingFileTransformer> transformers;

	private LogDirectory() {
		this(null);
	}

	public LogDirectory(final String logDirectory) {
		this.logDirectory = logDirectory;
		transformers = new LinkedList<LoggingFileTransformer>();
		transformers.add(new LoggingFileTransformer() {
			@Override
			public String transform(String text) {
				// For example, on Linux "File=agent-1.log" becomes
				// "File=/var/log/qautomation-server/agent-1.log"; quoteReplacement keeps any "$"
				// or "\" in the path literal.
				return shouldUpdate() ? text.replaceAll("File=agent-", Matcher.quoteReplacement("File=" + logDirectory + "/agent-")) : text;
			}
		});
	}

	/**
	 * On success it returns the shared SUCCESS value; on any exception it returns whatever
	 * addError gives back for the passed validation.
	 */
	public Validation update(File loggingConfigFile, Validation validation) {
		try {
			String result = FileUtils.readFileToString(loggingConfigFile);
			for (LoggingFileTransformer transformer : transformers) {
				result = transformer.transform(result);
			}
			FileUtils.writeStringToFile(loggingConfigFile, result);

			return Validation.SUCCESS;
		} catch (Exception e) {
			return validation.addError(e);
		}
	}

	private boolean shouldUpdate() {
		return logDirectory != null && new File(logDirectory).exists();
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		} else if (o != null && getClass() == o.getClass()) {
			final LogDirectory thatLogDirectory = (LogDirectory) o;
			// Two instances are equal when their directory strings match, and two null directories
			// also count as equal.
			return this.logDirectory == thatLogDirectory.logDirectory || this.logDirectory != null && this.logDirectory.equals(thatLogDirectory.logDirectory);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return logDirectory != null ? logDirectory.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "<LogDirectorty " + logDirectory + " >";
	}

	/**
	 * Only Linux, SunOS and macOS map to a directory; every other value falls through to INSTANCE.
	 */
	public static LogDirectory fromEnvironment(OperatingSystem operatingSystem) {
		switch (operatingSystem) {
		case LINUX:
		case SUN_OS:
			return new LogDirectory("/var/log/qautomation-server");
		case OSX:
			return new LogDirectory("/Library/Logs/QAutomationServer");
			
		}

		return INSTANCE;
	}

	public interface LoggingFileTransformer {
		String transform(String value);
	}
}
