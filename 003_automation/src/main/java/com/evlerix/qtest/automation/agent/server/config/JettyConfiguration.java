/*
 * Builds the embedded Jetty web application and the server bean that runs it. The web app is
 * loaded from the webapp classpath folder. It gets a Spring web context whose parent is the
 * current context, and it exposes the metric and health-check registries as servlet context
 * attributes. The server bean starts when this context initializes and stops when it closes.
 */
package com.evlerix.qtest.automation.agent.server.config;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.health.HealthCheckRegistry;
import com.codahale.metrics.servlets.HealthCheckServlet;
import com.codahale.metrics.servlets.MetricsServlet;
import com.evlerix.qtest.automation.agent.server.QAutomationServer;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.IOException;

import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.GenericWebApplicationContext;

@Configuration
public class JettyConfiguration {

	@Autowired
	private SystemEnvironment systemEnvironment;

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	private MetricRegistry metricRegistry;

	@Autowired
	private HealthCheckRegistry healthCheckRegistry;

	@Bean
	public WebAppContext jettyWebAppContext() throws IOException {
		WebAppContext webAppContext = new WebAppContext();
		ClassPathResource webApp = new ClassPathResource("webapp");
		// getURI throws IOException when no webapp resource is on the classpath, and that fails
		// context startup.
		webAppContext.setWar(webApp.getURI().toString());
		// Turns off directory listings by Jetty's default servlet, so a request for a folder does
		// not list its files.
		webAppContext.setInitParameter(
				"org.eclipse.jetty.servlet.Default.dirAllowed", "false");

		// Create the parent Spring ApplicationContext
		GenericWebApplicationContext springContextRoot = new GenericWebApplicationContext();
		springContextRoot.setParent(applicationContext);
		// Refreshing here makes the context active, so ContextLoaderListener uses it as it is
		// instead of refreshing it again. The parent link set above is what lets web beans reach
		// the beans of this context.
		springContextRoot.refresh();

		// Add Metrics to the context
		webAppContext
				.setAttribute(MetricsServlet.METRICS_REGISTRY, metricRegistry);
		// The metrics and health-check servlets look up their registries under these attribute
		// names, so they report on the same registry beans used elsewhere.
		webAppContext.setAttribute(HealthCheckServlet.HEALTH_CHECK_REGISTRY,
				healthCheckRegistry);

		ContextLoaderListener contextLoaderListener = new ContextLoaderListener(
				springContextRoot);
		webAppContext.addEventListener(contextLoaderListener);
		webAppContext.addEventListener(new WebAppInitializer());

		return webAppContext;
	}

	@Bean(initMethod = "start", destroyMethod = "stop")
	public QAutomationServer qAutomationServer() throws Exception {
		// jettyWebAppContext() is routed through the proxy and returns the existing bean instance.
		return new QAutomationServer(systemEnvironment, jettyWebAppContext());
	}
}
