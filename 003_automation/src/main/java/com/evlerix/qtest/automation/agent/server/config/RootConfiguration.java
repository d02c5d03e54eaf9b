/*
 * Root configuration of the agent. It imports the Jetty, SDK, database, transaction, messaging and
 * scheduling configurations plus an XML plugin context. It scans the agent packages but excludes
 * controllers, rest controllers, WebComponent classes and configuration classes, which leaves the
 * web-layer classes and MvcConfiguration out of this context. It loads agent.properties for the
 * ${...} values used by the imported configurations. It also defines shared beans: the system
 * environment, metric and health registries, the agent cipher, a Quartz scheduler factory and a
 * pooled HTTP client.
 */
package com.evlerix.qtest.automation.agent.server.config;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.health.HealthCheckRegistry;
import com.evlerix.qtest.automation.agent.server.annotation.WebComponent;
import com.evlerix.qtest.automation.security.AgentCipher;
import com.evlerix.qtest.automation.security.CipherProvider;
import com.evlerix.qtest.automation.util.SystemEnvironment;
import com.evlerix.qtest.automation.util.Zips;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RestController;

@Configuration
@Import(value = { JettyConfiguration.class, QTestSdkConfiguration.class,
		DatabaseBeansConfiguration.class,
		DatabaseTransactionBeansConfiguration.class,
		MessagingBeanConfiguration.class, ScheduleBeanConfiguration.class })
@ImportResource(value = "classpath:applicationContext-plugin-infra.xml")
@ComponentScan(basePackages = {
		"com.evlerix.qtest.automation.config",
		"com.evlerix.qtest.automation.server.util",
		"com.evlerix.qtest.automation.agent.plugins",
		"com.evlerix.qtest.automation.agent.server",
		"com.evlerix.qtest.automation.plugin.access",
		"com.evlerix.qtest.automation.publisher" }, excludeFilters = {
		@ComponentScan.Filter(Controller.class),
		@ComponentScan.Filter(RestController.class),
		@ComponentScan.Filter(Configuration.class),
		@ComponentScan.Filter(WebComponent.class) })
public class RootConfiguration {

	// The method is static so Spring can create this post-processor before the configuration class
	// is instantiated; otherwise @Value fields and parameters in the imported configurations could
	// stay unresolved. The classpath*: prefix loads every agent.properties on the classpath. In
	// override mode a JVM system property such as -Dagent.schedule.ping.interval wins over the
	// value in the file.
	@Bean
	public static PropertyPlaceholderConfigurer propertyPlaceholderConfigurer()
			throws IOException {
		PropertyPlaceholderConfigurer propertyPlaceholderConfigurer = new PropertyPlaceholderConfigurer();
		PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
		Resource[] resources = resourcePatternResolver
				.getResources("classpath*:agent.properties");
		propertyPlaceholderConfigurer.setLocations(resources);
		propertyPlaceholderConfigurer
				.setSystemPropertiesMode(PropertyPlaceholderConfigurer.SYSTEM_PROPERTIES_MODE_OVERRIDE);
		return propertyPlaceholderConfigurer;
	}

	@Bean
	public SystemEnvironment systemEnvironment() {
		return new SystemEnvironment();
	}

	@Bean
	public MetricRegistry metricRegistry() {
		return new MetricRegistry();
	}

	@Bean
	public HealthCheckRegistry healthCheckRegistry() {
		return new HealthCheckRegistry();
	}

	@Bean
	public AgentCipher agentCipher() {
		// systemEnvironment() goes through the configuration proxy, so the cipher provider gets
		// the shared bean.
		return new AgentCipher(new CipherProvider(systemEnvironment()));
	}

	@Bean
	public Zips zips() {
		return new Zips();
	}

	@Bean
	public StdSchedulerFactory schedulerFactory() {
		return new StdSchedulerFactory();
	}

	@Bean
	public HttpClient httpClient() {
		// httpConnectionManager() goes through the proxy, so the client uses the same connection
		// manager bean.
		return new HttpClient(this.httpConnectionManager());
	}

	@Bean
	public HttpConnectionManager httpConnectionManager() {
		// The multi-threaded manager pools connections, which lets one HttpClient be shared across
		// threads.
		HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
		httpConnectionManager.setParams(this.httpConnectionManagerParams());
		return httpConnectionManager;
	}

	@Bean
	public HttpConnectionManagerParams httpConnectionManagerParams() {
		HttpConnectionManagerParams httpConnectionManagerParams = new HttpConnectionManagerParams();
		// 5 * 60 * 1000 is 300000 ms. It limits both how long a connection attempt may take and
		// how long a socket read may wait.
		httpConnectionManagerParams.setConnectionTimeout(5 * 60 * 1000); // 5
																			// minute
		// socket timeout
		httpConnectionManagerParams.setSoTimeout(5 * 60 * 1000); // 5 minute

		return httpConnectionManagerParams;
	}
}
