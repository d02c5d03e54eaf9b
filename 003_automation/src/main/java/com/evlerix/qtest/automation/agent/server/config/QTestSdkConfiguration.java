/*
 * Declares the SDK refresher factory as a lazy bean built from the system environment. It is
 * created on first use rather than at startup, and its shutdown method runs when the context
 * closes.
 */
package com.evlerix.qtest.automation.agent.server.config;

import com.evlerix.qtest.automation.agent.server.util.QTestSdkRefresherFactory;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
public class QTestSdkConfiguration {

	@Autowired
	private SystemEnvironment systemEnvironment;

	@Bean(destroyMethod = "shutdown")
	@Lazy
	public QTestSdkRefresherFactory sdkRefresherFactory() throws IOException {
		return new QTestSdkRefresherFactory(systemEnvironment);
	}

}
