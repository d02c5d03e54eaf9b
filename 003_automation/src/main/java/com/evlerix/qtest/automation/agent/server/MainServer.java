/*
 * Starts the application process by first running a fixed list of environment checks and exiting
 * with status 1 if any of them fails. It then builds a Spring annotation context from
 * RootConfiguration. A listener on that context raises a static flag when a refresh event comes
 * from a web application context, and after refresh that flag decides whether startup counts as
 * successful. Any exception during startup also ends the process with status 1.
 */
package com.evlerix.qtest.automation.agent.server;

import com.evlerix.qtest.automation.agent.server.config.RootConfiguration;
import com.evlerix.qtest.automation.agent.server.util.validators.LogPathValidator;
import com.evlerix.qtest.automation.agent.server.util.validators.ScannerValidator;
import com.evlerix.qtest.automation.util.SystemEnvironment;
import com.evlerix.qtest.automation.util.validators.DatabaseValidator;
import com.evlerix.qtest.automation.util.validators.FileValidator;
import com.evlerix.qtest.automation.util.validators.JettyWorkDirectoryValidator;
import com.evlerix.qtest.automation.util.validators.LoggingValidator;
import com.evlerix.qtest.automation.util.validators.ServerPortValidator;
import com.evlerix.qtest.automation.util.validators.Validation;
import com.evlerix.qtest.automation.util.validators.Validator;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

public class MainServer {

	/**
	 * Set only by the refresh listener in main, and stays false unless a web application context
	 * reports a refresh while the root context refreshes.
	 */
	static boolean webApplicationContextInitialized = false;
	
	public static void main(String args[]) throws Exception {
		Validation validation = validate(new SystemEnvironment());
		// The checks run before the logger is obtained, so failures are reported through the
		// Validation object's own logErrors.
		if (!validation.isSuccessful()) {
			validation.logErrors();
			System.exit(1);
		}

		Logger logger = Logger.getLogger(MainServer.class);

		try {
			AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();

			context.addApplicationListener(new ApplicationListener<ContextRefreshedEvent>() {

				@Override
				public void onApplicationEvent(ContextRefreshedEvent event) {
					// Spring also delivers a child context's events to the listeners of its
					// parent, so this test tells the web context's refresh apart from the root
					// context's own refresh event.
					if (event.getApplicationContext() instanceof AnnotationConfigWebApplicationContext) {
						webApplicationContextInitialized = true;
					}
				}
			});
			// Closes the context when the JVM shuts down, which includes the System.exit calls
			// below.
			context.registerShutdownHook();
			context.register(RootConfiguration.class);
			context.refresh();

			// refresh() can return normally even when no web context was refreshed, so the flag
			// has to be checked explicitly.
			if (!webApplicationContextInitialized) {
				logger.error("Failed to initialize web application. Exiting.");
				System.exit(1);
			}

			logger.info("Running.");
		} catch (Exception e) {
			logger.error("Error starting application", e);

			System.exit(1);
		}

	}

	static Validation validate(SystemEnvironment systemEnvironment) {
		Validation validation = new Validation();
		// Every validator runs against the same Validation with no early exit, so one pass
		// collects all failures, and the list order is the check order.
		for (Validator validator : validators(systemEnvironment))
			validator.validate(validation);
		return validation;
	}

	static List<Validator> validators(SystemEnvironment systemEnvironment) {
		List<Validator> validators = new LinkedList<Validator>();
		validators.add(new ServerPortValidator(systemEnvironment.getServerPort()));
		validators.add(new ServerPortValidator(systemEnvironment.getDatabaseServerPort()));
		validators.add(FileValidator.defaultFile("db/h2-1.4.186.jar.txt", "db/h2-1.4.186.jar"));
		validators.add(FileValidator.defaultFile("lib/cucumber-plugin-log-collector.jar.txt", "lib/cucumber-plugin-log-collector.jar"));
		validators.add(FileValidator.defaultFile("lib/junit-javaagent.jar.txt", "lib/junit-javaagent.jar"));
		validators.add(FileValidator.defaultFile("lib/testng-plugin-log-collector.jar.txt", "lib/testng-plugin-log-collector.jar"));
		validators.add(FileValidator.configFile("qtest-sdk-config.properties", systemEnvironment));
		validators.add(FileValidator.configFile("config.properties", systemEnvironment));
		validators.add(FileValidator.configFile("jetty.xml", systemEnvironment));
		validators.add(new JettyWorkDirectoryValidator());
		validators.add(new DatabaseValidator(systemEnvironment));
		validators.add(new LoggingValidator(systemEnvironment));
		validators.add(new ScannerValidator(systemEnvironment));
		validators.add(new LogPathValidator(systemEnvironment));
		return validators;
	}

}
