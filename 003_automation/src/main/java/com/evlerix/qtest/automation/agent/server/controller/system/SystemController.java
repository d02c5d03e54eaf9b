/*
 * Answers read-only GET requests under /system/ for system information, execution modes and the
 * project list. The info endpoint merges the host's SystemInformation with the server URL from the
 * active credential into a SystemInformationVM view model. The other two endpoints return the
 * results of ExecutionModeService and QTestProjectService as they are. Every endpoint answers 200
 * unless a service throws.
 */
package com.evlerix.qtest.automation.agent.server.controller.system;

import com.evlerix.qtest.automation.agent.server.domain.Credential;
import com.evlerix.qtest.automation.agent.server.domain.SystemInformation;
import com.evlerix.qtest.automation.agent.server.domain.SystemInformationVM;
import com.evlerix.qtest.automation.agent.server.service.CredentialService;
import com.evlerix.qtest.automation.agent.server.service.ExecutionModeService;
import com.evlerix.qtest.automation.agent.server.service.QTestProjectService;
import com.evlerix.qtest.automation.agent.server.service.SystemConfigurationService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/system/")
public class SystemController {

    private static final Logger LOG = Logger.getLogger(SystemController.class);

    @Autowired
    private ExecutionModeService executionModeService;

    @Autowired
    private SystemConfigurationService systemConfigurationService;

    @Autowired
    private QTestProjectService projectService;

    @Autowired
    private CredentialService credentialService;

    @RequestMapping(value = "info", produces = "application/json", method = RequestMethod.GET)
    public ResponseEntity<?> getInformation() {
        LOG.info("REST get system information");

        // Both services are queried on every request; nothing is cached in this controller.
        SystemInformation systemInformation = systemConfigurationService.getSystemInformation();
        Credential credential = credentialService.findActiveCredential();

        SystemInformationVM vm = new SystemInformationVM();
        // The chained with-methods copy the connection, network, registration and identity fields
        // one at a time. A new field in SystemInformation reaches clients only if it gets its own
        // call here.
        vm.withConnected(systemInformation.isConnected())
                .withIpAddress(systemInformation.getIpAddress())
                .withMacAddress(systemInformation.getMacAddress())
                .withRegistered(systemInformation.isRegistered())
                .withUuid(systemInformation.getUuid());
        // With no active credential the server URL is set to an empty string, so clients get ""
        // rather than null.
        vm.withServerUrl(credential != null ? credential.getUrl() : "");

        return ResponseEntity.ok(vm);
    }

    @RequestMapping(value = "execute/modes", produces = "application/json", method = RequestMethod.GET)
    public ResponseEntity<?> getExecutionModes() {
        LOG.info("REST get all supported execution modes");

        // The modes are passed through without filtering, so the response shape is whatever
        // getAllModes returns.
        return ResponseEntity.ok(executionModeService.getAllModes());
    }

    @RequestMapping(value = "projects", produces = "application/json", method = RequestMethod.GET)
    public ResponseEntity<?> getqTestProjects() {
        LOG.info("REST get all projects");

        // The project list is returned as listProjects gives it, wrapped in a 200 response.
        return ResponseEntity.ok(projectService.listProjects());
    }
}
