package com.evlerix.qtest.automation.agent.server.config;

import com.evlerix.qtest.automation.agent.server.perf.WebRequestPerformanceLogger;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Registers the Spring MVC dispatcher over MvcConfiguration on "/" when the web application
 * starts; its context gets the root web context as parent. Every request is timed into the
 * performance log.
 */
public class WebAppInitializer implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		ServletContext servletContext = event.getServletContext();
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.register(MvcConfiguration.class);
		ServletRegistration.Dynamic dispatcher = servletContext.addServlet("dispatcher", new DispatcherServlet(context));
		dispatcher.setLoadOnStartup(1);
		dispatcher.addMapping("/");

		WebRequestPerformanceLogger performanceLogger = WebApplicationContextUtils
				.getRequiredWebApplicationContext(servletContext).getBean(WebRequestPerformanceLogger.class);
		FilterRegistration.Dynamic filter = servletContext.addFilter("webRequestPerformance", new WebRequestPerformanceFilter(performanceLogger));
		filter.addMappingForUrlPatterns(null, false, "/*");
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}

	static class WebRequestPerformanceFilter implements Filter {

		private final WebRequestPerformanceLogger performanceLogger;

		WebRequestPerformanceFilter(WebRequestPerformanceLogger performanceLogger) {
			this.performanceLogger = performanceLogger;
		}

		@Override
		public void init(FilterConfig filterConfig) {
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
				throws IOException, ServletException {
			long received = System.currentTimeMillis();
			try {
				chain.doFilter(request, response);
			} finally {
				performanceLogger.logRequest(((HttpServletRequest) request).getMethod(), ((HttpServletRequest) request).getRequestURI(),
						((HttpServletResponse) response).getStatus(), received, System.currentTimeMillis() - received);
			}
		}

		@Override
		public void destroy() {
		}
	}
}
