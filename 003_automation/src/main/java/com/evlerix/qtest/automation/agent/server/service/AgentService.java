package com.evlerix.qtest.automation.agent.server.service;

import com.evlerix.qtest.automation.agent.server.controller.agent.vm.AgentVM;
import com.evlerix.qtest.automation.agent.server.domain.Agent;
import com.evlerix.qtest.automation.agent.server.repository.AgentRepository;
import com.evlerix.qtest.automation.agent.server.repository.FrameworkRepository;
import com.evlerix.qtest.automation.agent.server.repository.job.JobInstanceRepository;
import com.evlerix.qtest.automation.agent.server.util.FileNameUtils;
import com.evlerix.qtest.automation.agent.server.util.QTestSdkRefresherFactory;
import com.evlerix.qtest.automation.config.GuidService;
import com.evlerix.qtest.automation.domain.DefaultJobPlan;
import com.evlerix.qtest.automation.domain.JobIdentifier;
import com.evlerix.qtest.automation.domain.JobInstance;
import com.evlerix.qtest.automation.domain.JobPlan;
import com.evlerix.qtest.automation.domain.TestScript;
import com.evlerix.qtest.automation.domain.execution.AntExecutionMode;
import com.evlerix.qtest.automation.domain.execution.CommandLineExecutionMode;
import com.evlerix.qtest.automation.domain.execution.ExecutionMode;
import com.evlerix.qtest.automation.domain.execution.MavenExecutionMode;
import com.evlerix.qtest.automation.domain.testcase.TestCase;
import com.evlerix.qtest.automation.plugin.access.atm.AutomationTestingManagementExtension;
import com.evlerix.qtest.automation.plugin.access.atm.AutomationTestingManagementPluginRegistry;
import com.evlerix.qtest.automation.plugin.cucumber.CucumberClassScanner;
import com.evlerix.qtest.automation.plugin.junit.JUnitClassScanner;
import com.evlerix.qtest.automation.util.SystemEnvironment;
import com.evlerix.qtest.automation.util.scanner.Scanner;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.qas.api.AuthClientException;
import org.qas.qtest.api.services.host.HostServiceAsync;
import org.qas.qtest.api.services.host.model.ActivateAutomationAgentRequest;
import org.qas.qtest.api.services.host.model.AutomationAgent;
import org.qas.qtest.api.services.host.model.CreateAutomationAgentRequest;
import org.qas.qtest.api.services.host.model.DeleteAutomationAgentRequest;
import org.qas.qtest.api.services.host.model.UpdateAutomationAgentRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The {@link Agent} services class.
 *
 */
@Service
public class AgentService {

    /**
     * The log
     */
    private static final Logger LOG = Logger.getLogger(AgentService.class);

    /**
     * The framework repository
     */
    @Autowired
    private FrameworkRepository frameworkRepository;

    /**
     * The agent repository
     */
    @Autowired
    private AgentRepository agentRepository;

    /**
     * The job instance repository
     */
    @Autowired
    private JobInstanceRepository jobInstanceRepository;

    /**
     * The system configuration service
     */
    @Autowired
    private SystemConfigurationService systemConfigurationService;

    /**
     * The {@link QTestSdkRefresherFactory} instance
     */
    @Autowired
    private QTestSdkRefresherFactory sdkRefresherFactory;

    /**
     * The schedule check notification service
     */
    @Autowired
    private ScheduleCheckNotificationService notificationService;

    /**
     * The system environment
     */
    @Autowired
    private SystemEnvironment systemEnvironment;

    /**
     * The AutomationTestingManagementExtension instance.
     */
    @Autowired
    private AutomationTestingManagementExtension automationTestingManagementExtension;

    /**
     * The AutomationTestingManagementPluginRegistry instance.
     */
    @Autowired
    private AutomationTestingManagementPluginRegistry atmPluginRegistry;

    /**
     * Get all the {@link Agent} in the system.
     * 
     * @return a list of {@link Agent}, an empty list in case no agent found from data store.
     */
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public List<Agent> getAll() {
        // Returns only agents whose GUID matches GuidService.loadGuid(), not every agent in the
        // repository.
        return agentRepository.findByGuid(GuidService.loadGuid());
    }

    /**
     * Get the instance of {@link Agent}.
     * 
     * @param id the {@link Agent#getId()}.
     * @return an instance of {@link Agent} with the given id.
     */
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public Agent getAgent(Long id) {
        return agentRepository.findById(id);
    }

    /**
     * Save or update an {@link Agent}.
     * 
     * @param agentVM the {@link AgentVM} to save
     * @return an instance of {@link Agent}
     * @throws ServiceException in case any problem occurred.
     */
    @Transactional(rollbackFor = ServiceException.class)
    public Agent saveOrUpdate(AgentVM agentVM) throws ServiceException {
        Agent agent = new Agent();
        // A null, zero or negative agent id means create. A positive id loads the stored agent, so
        // fields the VM does not carry, such as the active flag and server id, are kept.
        if (agentVM.getAgentId() != null && agentVM.getAgentId() > 0) {
            agent = agentRepository.findById(agentVM.getAgentId());
        }
        mergeAgent(agent, agentVM);

        // The create-or-update decision uses the entity's id after the merge, not the id in the
        // VM.
        if (agent.getId() != null && agent.getId() > 0) {
            agentRepository.update(agent);
            // The local row is updated first. If the remote update throws ServiceException,
            // rollbackFor undoes the local change.
            updateAutomationAgent(agent);

        } else {
            // Saving first gives the agent a local id, which createAutomationAgent sends as
            // agentId.
            agent = agentRepository.save(agent);
            AutomationAgent serverAgent = createAutomationAgent(agent);
            // Stores the id assigned by the host service on the local row and on the returned
            // agent. If registration fails, the save is rolled back.
            agentRepository.updateAgentServiceId(agent.getId(), serverAgent.getAgentServerId());
            agent.setServerId(serverAgent.getAgentServerId());
        }
        return agent;
    }

    /**
     * Registers a new remote agent without an agentServerId, because none exists yet. The host id
     * is the server id from SystemInformation, not the agent's host GUID.
     */
    private AutomationAgent createAutomationAgent(Agent agent) throws ServiceException {
        final AutomationAgent automationAgent = new AutomationAgent().withAgentId(agent.getId())
                .withActive(agent.getActive()).withFrameworkId(agent.getFramework().getPluginId())
                .withFramework(agent.getFramework().getName()).withName(agent.getName())
                .withHostId(systemConfigurationService.getSystemInformation().getServerId())
                .withProjectId(agent.getProjectId());
        try {
            return sdkRefresherFactory.createHostService()
                    .registerAutomationAgent(new CreateAutomationAgentRequest().withProjectId(agent.getProjectId())
                            .withAgent(automationAgent));
        } catch (AuthClientException e) {
            // Wrapping the exception in ServiceException makes the caller's rollbackFor apply.
            throw new ServiceException("Could not register the agent to host: " + agent.getHostGuid(), e);
        }
    }

    /**
     * Sends the same payload as registration plus agentServerId, which identifies the existing
     * remote agent.
     */
    private AutomationAgent updateAutomationAgent(Agent agent) throws ServiceException {
        final AutomationAgent automationAgent = new AutomationAgent().withAgentId(agent.getId())
                .withAgentServerId(agent.getServerId()).withActive(agent.getActive())
                .withFrameworkId(agent.getFramework().getPluginId()).withFramework(agent.getFramework().getName())
                .withName(agent.getName())
                .withHostId(systemConfigurationService.getSystemInformation().getServerId())
                .withProjectId(agent.getProjectId());
        try {
            return sdkRefresherFactory.createHostService()
                    .updateAutomationAgent(new UpdateAutomationAgentRequest().withProjectId(agent.getProjectId())
                            .withAgent(automationAgent));
        } catch (AuthClientException e) {
            throw new ServiceException("Could not update the agent of host: " + agent.getHostGuid(), e);
        }
    }

    /**
     * Delete an {@link Agent}.
     * 
     * @param agent the {@link Agent} to delete
     * @throws ServiceException in case any problem occurred.
     */
    @Transactional(rollbackFor = ServiceException.class)
    public void deleteAgent(Agent agent) throws ServiceException {
        try {
            // The local delete runs before the remote one. If the remote delete throws
            // ServiceException, the local delete is rolled back.
            agentRepository.delete(agent.getId());
        } catch (DataAccessException e) {
            throw new ServiceException("Could not delete an agent", e);
        }
        this.deleteServerAgent(agent);
    }

    /**
     * Delete server agent
     * 
     * @param agent - the {@link Agent} instance
     * @throws ServiceException in case any problem occurred.
     */
    private void deleteServerAgent(Agent agent) throws ServiceException {
        // The host service is created outside the try, so only AuthClientException from the delete
        // call is wrapped.
        final HostServiceAsync service = sdkRefresherFactory.createHostService();
        try {
            service.deleteAutomationAgent(new DeleteAutomationAgentRequest().withAgentServerId(agent.getServerId())
                    .withHostServerId(systemConfigurationService.getSystemInformation().getServerId())
                    .withProjectId(agent.getProjectId()));
        } catch (AuthClientException e) {
            throw new ServiceException("Could not delete server agent of agent: " + agent, e);
        }

    }

    /**
     * Scan test directory for a specific {@link Agent}.
     * 
     * @param agent the {@link Agent} instance.
     * @return a list of {@link TestCase}, an empty list in case no test found.
     * @throws Exception in case any problem occurred.
     */
    public List<TestCase> scanAgentTestDirectory(Agent agent) throws Exception {
        if (LOG.isInfoEnabled()) {
            LOG.info("[BEGIN] Scan test directory of the agent: " + agent);
        }
        String pluginId = agent.getFramework().getPluginId();
        // The built-in scanners get directories normalized with a trailing separator. The plugin
        // path gets the raw agent values.
        String testDirectory = FileNameUtils.normalizeWithEndSeparator(agent.getTestDirectory());
        String libraryDirectory = FileNameUtils.normalizeWithEndSeparator(agent.getLibraryDirectory());

        // Create output directory for scanner.
        File scanOutputDirectory = new File(testDirectory, String.valueOf(new Date().getTime()));

        // The scan output directory is named after the current time in milliseconds and is used
        // only by the built-in scanners.
        if (automationTestingManagementExtension.isAutomationTestingPlugin(pluginId)) {
            // Only call scan automation testing plugin if it supports testcase scanning.
            if (atmPluginRegistry.supportsTestcaseScanning(pluginId)) {
                // Delegate the scanning to the automation testing plugin.
                return automationTestingManagementExtension.scanTestcase(pluginId,
                        new TestScript().withTestDirectory(agent.getTestDirectory())
                                .withLibraryDirectory(agent.getLibraryDirectory())
                                .withIncludePattern(agent.getIncludePattern())
                                .withExcludePattern(agent.getExcludePattern()).withScanLibrary(agent.getScanJar()));
            } else {
                // A plugin without testcase scanning returns an empty list instead of an error.
                return Collections.emptyList();
            }
        } else {
            Scanner scanner = null;
            try {
                // Plugin ids are compared case-insensitively. Only "junit-plugin" and
                // "cucumber-plugin" get a built-in scanner; any other framework gets an empty list,
                // as a plugin without testcase scanning does.
                if (pluginId.equalsIgnoreCase("junit-plugin")) {
                    scanner = new JUnitClassScanner(scanOutputDirectory);
                } else if (pluginId.equalsIgnoreCase("cucumber-plugin")) {
                    scanner = new CucumberClassScanner(scanOutputDirectory);
                } else {
                    return Collections.emptyList();
                }
                return scanner.scan(testDirectory, agent.getIncludePattern(), agent.getExcludePattern(),
                        libraryDirectory, agent.getScanJar());
            } finally {
                // cleanScanner runs whether the scan returns or throws, and the END log is written
                // only after it.
                if (scanner != null) {
                    scanner.cleanScanner();
                }
                if (LOG.isInfoEnabled()) {
                    LOG.info("[END] Scan test directory of the agent: " + agent);
                }
            }
        }
    }

    /**
     * Get last log path of an agent.
     *
     * @param agent the {@link Agent} agent.
     * @return the log path.
     */
    private String getLastLogPathFromJobInstances(Agent agent) {

        List<JobInstance> jobInstances = jobInstanceRepository.findJobByAgent(agent.getHostGuid(), agent.getId());

        if (jobInstances.isEmpty()) {
            return null;
        }

        // The first instance returned by the repository is treated as the last run.
        JobInstance lastInstance = jobInstances.iterator().next();
        return lastInstance.getLogPath();
    }

    /**
     * Read the console log.
     *
     * @param logPath the log path.
     * @return the log content.
     */
    private String readConsoleLog(String logPath) {
        // Log paths are resolved under the log base path, which is itself relative to the user
        // directory.
        File logDir = new File(systemEnvironment.getUserDirectory(), systemEnvironment.getLogBasePath().getPath());
        // first check if the logBasePath exists.
        if (logDir.exists() == false) {
            // A missing log base directory returns the placeholder instead of failing.
            return "<No log>";
        }

        File jobDir = new File(logDir, logPath);
        File logFile = new File(jobDir, "console.log");
        if (logFile.exists() && logFile.isFile()) {
            try {
                // This readFileToString overload takes no charset, so the file is decoded with the
                // platform default encoding.
                return FileUtils.readFileToString(logFile);
            } catch (IOException e) {
                LOG.warn("Could not read the agent console log, message: " + e.getMessage());
                // On a read failure the exception message is returned as the log content, so
                // callers always get a string.
                return e.getMessage();
            }
        } else {
            return "<No log>";
        }
    }

    /**
     * Get last log path of an agent.
     *
     * @param agent the {@link Agent} agent.
     * @return the log path.
     */
    private String resolveLastLogPath(Agent agent) {
        // The agent's own lastLogPath takes precedence. Job instances are queried only when it is
        // null or empty.
        if (!StringUtils.isEmpty(agent.getLastLogPath())) {
            return agent.getLastLogPath();
        }

        return getLastLogPathFromJobInstances(agent);
    }

    /**
     * Get the agent console log.
     * 
     * @param agent the {@link Agent} instance.
     * @return the log content.
     */
    public String getAgentConsoleLog(Agent agent) {
        String logPath = resolveLastLogPath(agent);
        if (StringUtils.isEmpty(logPath)) {
            return "<No log>";
        }
        return readConsoleLog(logPath);
    }

    /**
     * Resolves the last log path the same way as getAgentConsoleLog, reads the same console.log
     * and returns the same placeholders.
     */
    public String getAgentErrorLog(Agent agent) {
        String logPath = resolveLastLogPath(agent);
        if (StringUtils.isEmpty(logPath)) {
            return "<No log>";
        }
        return readConsoleLog(logPath);
    }

    /**
     * Read the agent log.
     *
     * @param logPath the log path.
     * @return the agent log content.
     */
    private String readAgentLog(String logPath) {
        File logDir = new File(systemEnvironment.getUserDirectory(), systemEnvironment.getLogBasePath().getPath());
        if (logDir.exists() == false) {
            return "<No agent log>";
        }

        File jobDir = new File(logDir, logPath);

        // Agent output is read from the agent-output subdirectory of the job's log directory.
        File agentLogDir = new File(jobDir, "agent-output");
        if (agentLogDir.exists() == false) {
            return "<No agent log>";
        }

        File[] files = agentLogDir.listFiles();
        if (files.length == 0) {
            return "<No agent log>";
        } else {
            // Only the first listed file is read. File.listFiles guarantees no order, so when
            // there are several files it is unspecified which one is returned.
            File file = files[0];
            try {
                return FileUtils.readFileToString(file);
            } catch (IOException e) {
                LOG.warn("Could not read the agent log, message: " + e.getMessage());
                return e.getMessage();
            }
        }
    }

    /**
     * Get the agent log.
     * 
     * @param agent the {@link Agent} instance.
     * @return the log content.
     */
    public String getAgentLog(Agent agent) {
        String lastLogPath = resolveLastLogPath(agent);
        if (StringUtils.isEmpty(lastLogPath)) {
            return "<No agent log>";
        }
        // Read the agent log.
        return readAgentLog(lastLogPath);
    }

    /**
     * Active agent
     * 
     * @param agent - the {@link Agent} instance
     * @param active - indicates the agent need to active or not
     * @throws ServiceException - in case any problem occurred.
     * @throws IllegalStateException - in case framework is inactive.
     */
    @Transactional(rollbackFor = ServiceException.class)
    public void activeAgent(Agent agent, boolean active) throws ServiceException, IllegalStateException {

        // The check runs before any remote call, so an uninstalled framework leaves both remote
        // and local state unchanged.
        if (!agent.getFramework().isInstalled()) {
            throw new IllegalStateException("Could not active or inactive an agent belong to inactive framework.");
        }

        // The remote state changes first. If the repository update then fails, the activation
        // request has already been sent.
        activateServiceAgent(agent, active);
        agentRepository.activeAgent(agent.getId(), active);
    }

    /**
     * Active or inactive service agent
     * 
     * @param agent - the {@link Agent} instance
     * @param active - indicates the agent need to active or not
     * @throws ServiceException - in case any problem occurred.
     */
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public void activateServiceAgent(Agent agent, boolean active) throws ServiceException {

        // Unlike deleteServerAgent, the host service is created inside the try.
        try {
            final HostServiceAsync service = sdkRefresherFactory.createHostService();
            final ActivateAutomationAgentRequest request = new ActivateAutomationAgentRequest().withActive(active)
                    .withProjectId(agent.getProjectId()).withAgentServerId(agent.getServerId())
                    .withHostServerId(systemConfigurationService.getSystemInformation().getServerId());
            service.activateAutomationAgent(request);

        } catch (AuthClientException e) {
            throw new ServiceException("Could not activate / deactivate service agent", e);
        }

    }

    /**
     * Active all agents belong to a framework
     * 
     * @return the result reported by the repository
     * @throws ServiceException in case any problem occurred.
     */
    @Transactional(rollbackFor = ServiceException.class)
    public boolean activeAgents(Long frameworkId, boolean active) throws ServiceException {
        try {
            // The change is scoped to the current system UUID, so agents of the same framework
            // under other host GUIDs are not changed.
            return agentRepository.activeAgents(frameworkId,
                    systemConfigurationService.getSystemInformation().getUuid(), active);
        } catch (DataAccessException e) {
            throw new ServiceException(
                    String.format("Could not activate/deactivate all agents belong to framework has id (%s)",
                            frameworkId),
                    e);
        }

    }

    /**
     * Find all agents belong to a framework and to the current host.
     * 
     * @param frameworkId - the id of framework
     * @return List<Agent> - a list of {@link Agent}.
     * @throws ServiceException in case any problem occurred.
     */
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    public List<Agent> findByFrameworkId(Long frameworkId) throws ServiceException {
        try {
            // Results are limited to agents whose host GUID equals the current system UUID.
            return agentRepository.findByFrameworkId(frameworkId,
                    systemConfigurationService.getSystemInformation().getUuid());
        } catch (DataAccessException e) {
            throw new ServiceException(
                    String.format("Could not find all agents belong to framework has id (%s)", frameworkId), e);
        }
    }

    /**
     * Run the agent now.
     *
     * @param agentId the agent id.
     */
    public void runNow(long agentId) {
        // Only sends a schedule check for the agent id. No transaction or lookup happens here.
        notificationService.sendScheduleCheck(agentId);
    }

    /**
     * Merge {@link Agent} to {@code agent} with {@link AgentVM}.
     *
     * @param agent the {@link Agent} to save or update.
     * @param agentVM the {@link AgentVM} to update.
     */
    @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
    private void mergeAgent(Agent agent, AgentVM agentVM) {
        agent.setName(agentVM.getName());
        agent.setTestDirectory(agentVM.getTestDirectory());
        agent.setLibraryDirectory(agentVM.getLibraryDirectory());
        agent.setIncludePattern(agentVM.getIncludePattern());
        agent.setExcludePattern(agentVM.getExcludePattern());
        agent.setScanJar(agentVM.getScanJar());
        // The VM's project must be non-null, because both its id and the project object are
        // stored.
        agent.setProjectId(agentVM.getProject().getId());
        agent.setProject(agentVM.getProject());
        // Only new agents get the default true here. Loaded agents keep their stored active flag.
        if (agent.getActive() == null) {
            agent.setActive(Boolean.TRUE);
        }
        // The host GUID is always overwritten with the current system UUID, even on update.
        agent.setHostGuid(systemConfigurationService.getSystemInformation().getUuid());
        agent.setFramework(frameworkRepository.findById(agentVM.getFrameworkId()));

        // Mode ids: 0 = command line, 1 = Ant, 2 = Maven.
        ExecutionMode executionMode = null;
        // getModeId must be non-null. Any id other than 0, 1 or 2 leaves the execution mode null,
        // and that null is stored on the agent.
        if (CommandLineExecutionMode.ID == agentVM.getModeId().intValue()) {
            executionMode = new CommandLineExecutionMode(agentVM.getCommand(), agentVM.getModeHome(),
                    agentVM.getModeOption(), agentVM.getTemplate());
        } else if (AntExecutionMode.ID == agentVM.getModeId().intValue()) {
            executionMode = new AntExecutionMode(agentVM.getModeHome(), agentVM.getTarget(), agentVM.getBuildFile(),
                    agentVM.getModeOption(), agentVM.getTemplate());
        } else if (MavenExecutionMode.ID == agentVM.getModeId().intValue()) {
            executionMode = new MavenExecutionMode(agentVM.getModeHome(), agentVM.getGoal(), agentVM.getPomFile(),
                    agentVM.getModeOption(), agentVM.getTemplate());
        }
        agent.setExecutionMode(executionMode);
    }

    /**
     * Load the job plan by job identifier.
     * 
     * @param jobIdentifier the {@link JobIdentifier} instance.
     * @return the {@link JobPlan} instance.
     */
    public JobPlan loadJobPlan(JobIdentifier jobIdentifier) {
        Agent agent = agentRepository.findById(jobIdentifier.getAgentId());
        // The plan uses the agent's execution mode as read at load time, so edits to the agent
        // affect plans loaded afterwards.
        return new DefaultJobPlan(jobIdentifier, agent.getExecutionMode());
    }

}
