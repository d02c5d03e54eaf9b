/*
 * Manages the agent's qTest login credential. It reads the active credential, and on a change it
 * either refreshes the token against the same server or registers this machine as a new automation
 * host on a different server. changeCredential is the entry point and calls updateSystemCredential
 * to obtain a token before anything is stored, so a rejected login raises ServiceException and the
 * declared rollback applies. Host registration creates a GUID, registers it remotely, upserts a
 * local Host row and marks system information as registered and connected. Passwords pass through
 * the agent cipher before the credential is written.
 */
package com.evlerix.qtest.automation.agent.server.service;

import com.evlerix.qtest.automation.agent.server.domain.Credential;
import com.evlerix.qtest.automation.agent.server.domain.Host;
import com.evlerix.qtest.automation.agent.server.domain.SystemInformation;
import com.evlerix.qtest.automation.agent.server.repository.CredentialRepository;
import com.evlerix.qtest.automation.agent.server.repository.HostRepository;
import com.evlerix.qtest.automation.agent.server.util.Predicate;
import com.evlerix.qtest.automation.agent.server.util.QTestSdkRefresherFactory;
import com.evlerix.qtest.automation.config.GuidService;
import com.evlerix.qtest.automation.security.AgentCipher;
import com.evlerix.qtest.automation.server.util.UuidGenerator;

import org.apache.log4j.Logger;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.qas.api.AuthClientException;
import org.qas.qtest.api.services.host.model.AutomationHost;
import org.qas.qtest.api.services.host.model.CreateAutomationHostRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CredentialService {
	private static final Logger LOG = Logger.getLogger(CredentialService.class);

	@Autowired
	private CredentialRepository credentialRepository;

	@Autowired
	private QTestSdkRefresherFactory sdkRefresherFactory;

	@Autowired
	private HostRepository hostRepository;

	@Autowired
	private SystemConfigurationService systemConfigurationService;

	@Autowired
	private AgentCipher agentCipher;

	@Autowired
	private UuidGenerator uuidGenerator;

	/**
	 * Read-only lookup that joins a caller's transaction when one exists; the begin and end log
	 * lines bracket the repository call even when it throws.
	 */
	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public Credential findActiveCredential() {
		if (LOG.isInfoEnabled()) {
			LOG.info("BEGIN find active credential ...");
		}

		try {
			return credentialRepository.getActiveCredential();
		} finally {
			if (LOG.isInfoEnabled()) {
				LOG.info("END find active credential ...");
			}
		}
	}

	/**
	 * Rollback is tied to ServiceException, which is what both the token refresh and the host
	 * registration throw on failure.
	 */
	@Transactional(rollbackFor = ServiceException.class)
	public Credential changeCredential(Credential credential) throws ServiceException {

		if (LOG.isInfoEnabled()) {
			LOG.info("BEGIN change credential to... " + credential);
		}

		try {
			// Precondition: an active credential must already be stored, because its URL and
			// username are read directly with no null check.
			Credential activeCredential = credentialRepository.getActiveCredential();
			String hostGuid;

			// Same server URL: the token is refreshed and the existing host GUID is kept, with no
			// new remote registration. If only the username differs, control falls through to
			// activate a new credential that carries the old host GUID.
			if (activeCredential.getUrl().equals(credential.getUrl())) {
				updateSystemCredential(credential);

				systemConfigurationService.updateSystemInformation(new Predicate<SystemInformation>() {

					@Override
					public boolean apply(SystemInformation information) {
						information.setConnected(true);
						return false;
					}
				});

				hostGuid = activeCredential.getHostGuid();

				// Same server and same user: only the full name and password change, and the
				// existing row is updated in place instead of a new one being activated.
				if (activeCredential.getUsername().equals(credential.getUsername())) {
					activeCredential.setFullName(credential.getFullName());

					updatePassword(activeCredential, credential.getPassword());

					credentialRepository.update(activeCredential);

					return activeCredential;
				}
			} else {
				// Different server URL: a fresh GUID is generated and this machine is registered
				// on that server.
				hostGuid = registerHostAndUpdateSystemCredential(credential);
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("Active credential with host GUID: [%s]", hostGuid));
			}

			// The password is encrypted only now, after the plain value has already been used for
			// the token refresh above.
			updatePassword(credential, credential.getPassword());

			credentialRepository.activeCredential(credential.withHostGuid(hostGuid).withActive(Boolean.TRUE));

			return credential;
		} finally {
			if (LOG.isInfoEnabled()) {
				LOG.info("END change credential to... " + credential);
			}
		}
	}

	private void updatePassword(Credential credential, String password) {
		try {
			credential.setPassword(agentCipher.encrypt(password));
		} catch (InvalidCipherTextException e) {
			LOG.warn(String.format("Could not save the credential with security password. Message: %s", e.getMessage()), e);
			credential.setPassword(password);
		}
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	private void updateSystemCredential(Credential credential) throws ServiceException {
		try {
			// An IllegalStateException from the token refresh is wrapped as the checked
			// ServiceException, so the rollbackFor rule on changeCredential covers it.
			sdkRefresherFactory.refreshToken(credential.getUrl(), credential.getUsername(), credential.getPassword());
		} catch (IllegalStateException e) {
			throw new ServiceException("Could not obtained the qTest token from the given credential.", e);
		}
	}

	@Transactional
	private String registerHostAndUpdateSystemCredential(Credential credential) throws ServiceException {
		// The token is refreshed first because the host service used in registerHost is created
		// from the same refresher.
		updateSystemCredential(credential);

		// A new random GUID is stored through GuidService and read back, so the value registered
		// remotely is whatever GuidService returns.
		GuidService.saveGuid(uuidGenerator.randomUuid());

		final String guid = GuidService.loadGuid();

		final AutomationHost automationHost = registerHost(guid);

		saveHostIfNecessary(guid, automationHost);

		GuidService.saveGuid(guid);

		// System information records the new GUID and the server id assigned by qTest, and marks
		// the host as registered and connected.
		systemConfigurationService.updateSystemInformation(new Predicate<SystemInformation>() {

			@Override
			public boolean apply(SystemInformation information) {
				information.withRegistered(Boolean.TRUE).withConnected(Boolean.TRUE).withUuid(guid)
				.withServerId(automationHost.getHostServerId());
				return true;
			}
		});

		return guid;
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	private Host saveHostIfNecessary(String guid, AutomationHost host) {
		Host existingHost = hostRepository.findByGuid(guid);

		if (existingHost == null) {
			Host newHost = new Host().withGuid(guid).withName(host.getHostName()).withRegister(Boolean.TRUE).withServerId(host.getHostServerId());
			return hostRepository.save(newHost);
		}

		Host updatedHost = existingHost.withName(host.getHostName()).withRegister(Boolean.TRUE).withServerId(host.getHostServerId());
		hostRepository.update(updatedHost);

		return updatedHost;
	}

	/**
	 * Builds the remote host record from the locally detected MAC address, IP address and
	 * hostname, and converts an AuthClientException from the SDK into ServiceException.
	 */
	private AutomationHost registerHost(String guid) throws ServiceException {
		SystemInformation systemInformation = systemConfigurationService.getSystemInformation();

		AutomationHost host = new AutomationHost().withStatus(Boolean.TRUE).withMacAddress(systemInformation.getMacAddress())
				.withIpAddress(systemInformation.getIpAddress()).withHostName(systemConfigurationService.getHostInformation().getHostname()).withHostGuid(guid);

		try {
			return sdkRefresherFactory.createHostService().registerAutomationHost(new CreateAutomationHostRequest().withAutomationHost(host));
		} catch (AuthClientException e) {
			throw new ServiceException("An error occurs during registering automation host to qTest.", e);
		}
	}
}
