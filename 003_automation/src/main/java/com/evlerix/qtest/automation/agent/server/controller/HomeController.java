/*
 * Serves the web entry pages and the host registration endpoint. The root path redirects to home,
 * home redirects to the registration page until registerService reports a registration, and the
 * registration page redirects back home once one exists. The POST endpoint validates the submitted
 * Registration, passes it to the service and answers only with an HTTP status, never a view.
 */
package com.evlerix.qtest.automation.agent.server.controller;

import com.evlerix.qtest.automation.agent.server.domain.Registration;
import com.evlerix.qtest.automation.agent.server.service.QAutomationRegisterService;

import javax.validation.Valid;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.InternalResourceView;
import org.springframework.web.servlet.view.RedirectView;

@Controller
public class HomeController {
	
	private final Logger LOG = Logger.getLogger(HomeController.class);
	
	@Autowired
	private QAutomationRegisterService registerService;

	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String index() {
		LOG.info("WEB access index");
		return "redirect:/home";
	}

	@RequestMapping(value = "/home", method = RequestMethod.GET)
	public View home() {
		LOG.info("WEB access home page");
		// hasRegister is asked on every request, so after a successful POST the next visit to home
		// serves index.html without any flag kept in this controller.
		if (!registerService.hasRegister()) {
			// The target is relative, so it resolves against the current request path, e.g. /home
			// leads to /register-host.
			return new RedirectView("register-host");
		}
		return new InternalResourceView("index.html");
	}
	
	@RequestMapping(value = "/register-host", method = RequestMethod.GET)
	public View register() {
		LOG.info("WEB access register.html page");
		if (registerService.hasRegister()) {
			return new RedirectView("home");
		}
		return new InternalResourceView("register.html");
	}
	
	@RequestMapping(value = "/register-host", method = RequestMethod.POST)
	public ResponseEntity<?> registerWithqTest(@RequestBody @Valid Registration registration, BindingResult result) {
		LOG.info("REST register automation host");
		// Validation failures on the @Valid body land in the BindingResult instead of throwing, so
		// they answer 400 with an empty body before the service is called.
		if(result.hasErrors()){
			return ResponseEntity.badRequest().build();
		}else{
			try{
				LOG.info("register automation host to " + registration.getUrl());
				registerService.registerAutomationHost(registration);
				return ResponseEntity.ok().build();
			}catch(Exception e){
				LOG.error("An error occurs during register automation host to qTest service. message: " + e.getMessage(), e);
				// Any failure from the service also answers 400, but with the exception message as
				// the body so the caller can show it.
				return ResponseEntity.badRequest().body(e.getMessage());
			}
		}
	}
}
