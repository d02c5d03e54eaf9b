/*
 * Configures Spring MVC for the web context. The scan picks up only controllers, rest controllers
 * and WebComponent classes, which is exactly what RootConfiguration excludes, so each such class
 * is registered here alone. Views are resolved first by bean name and then as Velocity templates.
 * The content type is chosen from the path extension, with JSON as the fallback.
 */
package com.evlerix.qtest.automation.agent.server.config;

import com.evlerix.qtest.automation.agent.server.annotation.WebComponent;
import com.evlerix.qtest.automation.agent.server.web.QAutomationVelocityView;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.DefaultServletHandlerConfigurer;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.view.BeanNameViewResolver;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;
import org.springframework.web.servlet.view.velocity.VelocityConfigurer;
import org.springframework.web.servlet.view.velocity.VelocityViewResolver;

@EnableWebMvc
@Configuration
@ComponentScan(useDefaultFilters = false, basePackages = {
		"com.evlerix.qtest.automation.agent.server.controller",
		"com.evlerix.qtest.automation.agent.server.service",
		"com.evlerix.qtest.automation.agent.server.util" }, includeFilters = {
		@ComponentScan.Filter(Controller.class),
		@ComponentScan.Filter(RestController.class),
		@ComponentScan.Filter(WebComponent.class) })
public class MvcConfiguration extends WebMvcConfigurerAdapter {

	@Override
	public void configureDefaultServletHandling(
			DefaultServletHandlerConfigurer configurer) {
		// Requests that no handler mapping matches are forwarded to the container's default
		// servlet, which serves files from the web app.
		configurer.enable();
	}

	@Override
	public void configureContentNegotiation(
			ContentNegotiationConfigurer configurer) {
		// Because the Accept header is ignored, only the extension decides the type. For example,
		// /runs.html gives text/html, while /runs.json or /runs gives JSON. Query parameters never
		// select the type.
		configurer.ignoreAcceptHeader(true).defaultContentType(MediaType.APPLICATION_JSON).favorPathExtension(true).favorParameter(false).mediaType("json", MediaType.APPLICATION_JSON).mediaType("html", MediaType.TEXT_HTML);
	}
	
	@Bean
	public MappingJackson2JsonView configureMappingJackson2JsonView() {
		MappingJackson2JsonView mappingJackson2JsonView = new MappingJackson2JsonView();
		// Spring writes a prefix before each JSON body, so clients must strip it before parsing.
		mappingJackson2JsonView.setPrefixJson(true);
		return mappingJackson2JsonView;
	}

	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		
		// The cache period is in seconds: 31536000 is 365 days. Browsers that already hold a file
		// keep it that long, so a changed file needs a new URL to reach them.
		registry.addResourceHandler("/assets/**").addResourceLocations("/assets/").setCachePeriod(31536000);
		registry.addResourceHandler("/scripts/**").addResourceLocations("/scripts/").setCachePeriod(31536000);
	}

	@Bean
	VelocityConfigurer configureVelocityConfigurer() {
		VelocityConfigurer velocityConfigurer = new VelocityConfigurer();
		// With the empty prefix and ".vm" suffix set below, the view name "home" loads
		// /WEB-INF/vm/home.vm.
		velocityConfigurer.setResourceLoaderPath("/WEB-INF/vm");
		return velocityConfigurer;
	}

	@Bean
	public VelocityViewResolver configureVelocityViewResolver() {
		VelocityViewResolver viewResolver = new VelocityViewResolver();
		viewResolver.setCache(true);
		viewResolver.setPrefix("");
		viewResolver.setSuffix(".vm");
		viewResolver.setExposeSessionAttributes(true);
		viewResolver.setExposeSpringMacroHelpers(true);
		// Templates reach the Spring RequestContext as $req.
		viewResolver.setRequestContextAttribute("req");
		viewResolver.setOrder(2);
		viewResolver.setViewClass(QAutomationVelocityView.class);
		viewResolver.setToolboxConfigLocation("/WEB-INF/toolbox.xml");
		viewResolver.setContentType("text/html;charset=UTF-8");
		return viewResolver;
	}

	@Bean
	public BeanNameViewResolver configureBeanNameViewResolver() {
		BeanNameViewResolver beanNameViewResolver = new BeanNameViewResolver();
		// Order 1 runs this resolver before the Velocity one at order 2. A bean whose name equals
		// the returned view name, such as the JSON view bean, therefore wins over a template with
		// that name.
		beanNameViewResolver.setOrder(1);
		return beanNameViewResolver;
	}

	@Bean
	public SystemEnvironment systemEnvironment() {
		return new SystemEnvironment();
	}
}
