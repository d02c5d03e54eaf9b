/*
 * Reads and replaces the active credential over REST at /credential. A GET returns whatever
 * CredentialService reports as active, serialised as JSON. A POST passes the posted credential to
 * the service and returns the service's result with 200. A ServiceException during the change is
 * logged and becomes a 400 response carrying the credential change-failed code.
 */
package com.evlerix.qtest.automation.agent.server.controller.setting;

import com.evlerix.qtest.automation.agent.server.controller.helper.ErrorMessage;
import com.evlerix.qtest.automation.agent.server.controller.helper.RestResponseBuilder;
import com.evlerix.qtest.automation.agent.server.domain.Credential;
import com.evlerix.qtest.automation.agent.server.service.CredentialService;
import com.evlerix.qtest.automation.agent.server.service.ServiceException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/credential")
public class CredentialController {
    private static final Logger LOG = Logger.getLogger(CredentialController.class);

    @Autowired
    private CredentialService credentialService;

    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    @RequestMapping(produces = "application/json", method = RequestMethod.GET)
    public Credential getCredential() {
        LOG.info("REST get credential");

        // Because @ResponseStatus fixes the status at 200, a null from the service still yields
        // 200, just with no body.
        return credentialService.findActiveCredential();
    }

    @ResponseBody
    @RequestMapping(produces = "application/json", method = RequestMethod.POST)
    public ResponseEntity<?> changeCredential(@RequestBody Credential credential) {
        LOG.info("REST update credential");

        try {
            return RestResponseBuilder.ok(credentialService.changeCredential(credential));
        } catch (ServiceException e) {
            // The log records the service message and the stack trace, while the client sees only
            // the error code.
            LOG.error("Could not change credential to: " + credential + ". Got message: " + e.getMessage(), e);
            return RestResponseBuilder.error(ErrorMessage.CredentialError.CHANGE_FAILED);
        }
    }
}
