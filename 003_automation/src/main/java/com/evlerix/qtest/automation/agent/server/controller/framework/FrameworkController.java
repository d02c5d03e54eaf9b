/*
 * Exposes REST endpoints under /framework/ to list, install and remove frameworks, with each
 * action handled by FrameworkService. Listing returns the domain objects directly with status 200.
 * Install and remove first check the bean validation result of the posted body and then turn the
 * service's boolean outcome into a response from RestResponseBuilder. Only the id of the posted
 * framework reaches the service. A validation failure gives 412 with the serialize-failed code,
 * and a false outcome gives 400 with the framework not-found code.
 */
package com.evlerix.qtest.automation.agent.server.controller.framework;

import com.evlerix.qtest.automation.agent.server.controller.helper.ErrorMessage;
import com.evlerix.qtest.automation.agent.server.controller.helper.RestResponseBuilder;
import com.evlerix.qtest.automation.agent.server.domain.Framework;
import com.evlerix.qtest.automation.agent.server.service.FrameworkService;
import com.evlerix.qtest.automation.agent.server.service.ServiceException;

import java.util.List;

import javax.validation.Valid;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/framework/")
public class FrameworkController {
	private static final Logger LOG = Logger.getLogger(FrameworkController.class);

    @Autowired
    private FrameworkService frameworkService;

    @ResponseStatus(value = HttpStatus.OK)
    @ResponseBody
    @RequestMapping(value = "/all", produces = "application/json", method = RequestMethod.GET)
    public List<Framework> getAll(@RequestParam(value = "installed", required = false) Boolean installed) {
        // The installed parameter is optional. Without it the full list comes back; with it the
        // list is filtered, so ?installed=true returns only installed frameworks.
        if (installed != null) {
            return frameworkService.findByInstalled(installed);
        } else {
            return frameworkService.getAll();
        }
    }

    @RequestMapping(value = "/install", produces = "application/json", method = RequestMethod.POST)
    public ResponseEntity<?> install(@RequestBody @Valid final Framework framework, BindingResult result) {
        // -- validate framework
        if (result.hasErrors()) {
            // The BindingResult parameter comes right after the @Valid body, so Spring hands
            // validation errors to this method instead of rejecting the request before it runs.
            LOG.warn("Validate with errors: " + result.getAllErrors());
            return RestResponseBuilder.preconditionFailed(ErrorMessage.PreconditionError.SERIALIZE_FAILED);
        }

        // -- install framework
        if (frameworkService.installFramework(framework.getId())) {
            return RestResponseBuilder.ok();
        } else {
            // The service returns false when it cannot install the id. That is reported as 400
            // with the not-found code, not as 404.
            return RestResponseBuilder.error(ErrorMessage.FrameworkError.NOT_FOUND);
        }
    }

    @RequestMapping(value = "/remove", produces = "application/json", method = RequestMethod.POST)
    public ResponseEntity<?> remove(@RequestBody @Valid final Framework framework, BindingResult result) {
        // -- validate framework
        if (result.hasErrors()) {
            LOG.warn("Validate with errors: " + result.getAllErrors());
            return RestResponseBuilder.preconditionFailed(ErrorMessage.PreconditionError.SERIALIZE_FAILED);
        }

        // -- uninstall framework
        try {
            if (frameworkService.removeFramework(framework.getId())) {
                return RestResponseBuilder.ok();
            } else {
                return RestResponseBuilder.error(ErrorMessage.FrameworkError.NOT_FOUND);
            }
        } catch (ServiceException e) {
            // A ServiceException gives 400 with no body, while a false outcome gives 400 with a
            // code. Clients can tell a missing framework from a failed removal only by whether the
            // code is there.
            LOG.error("An error occurs during removing plugin with ID [" + framework.getId() + "]", e);
            return RestResponseBuilder.error();
        }
    }
}
