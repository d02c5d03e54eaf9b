/*
 * Handles first-time registration of this agent with a qTest server and checks whether
 * registration already happened. registerAutomationHost builds an encrypted credential and gets a
 * token with the decrypted password. It then picks a GUID, registers the host remotely and upserts
 * the local Host row. Last, it records the GUID, server id and hostname in system information and
 * activates the credential. hasRegister restores a missing stored GUID from the active credential
 * and refreshes system information from the local Host row; GuidService holds the GUID that both
 * methods read and write.
 */
package com.evlerix.qtest.automation.agent.server.service;

import com.evlerix.qtest.automation.agent.server.domain.Credential;
import com.evlerix.qtest.automation.agent.server.domain.Host;
import com.evlerix.qtest.automation.agent.server.domain.Registration;
import com.evlerix.qtest.automation.agent.server.domain.SystemInformation;
import com.evlerix.qtest.automation.agent.server.repository.CredentialRepository;
import com.evlerix.qtest.automation.agent.server.repository.HostRepository;
import com.evlerix.qtest.automation.agent.server.util.HostInformation;
import com.evlerix.qtest.automation.agent.server.util.Predicate;
import com.evlerix.qtest.automation.agent.server.util.QTestSdkRefresherFactory;
import com.evlerix.qtest.automation.config.GuidService;
import com.evlerix.qtest.automation.security.AgentCipher;
import com.evlerix.qtest.automation.server.util.UuidGenerator;

import org.apache.log4j.Logger;
import org.qas.qtest.api.services.host.model.AutomationHost;
import org.qas.qtest.api.services.host.model.CreateAutomationHostRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class QAutomationRegisterService {
	private static final Logger LOG = Logger.getLogger(QAutomationRegisterService.class);

	@Autowired
	private UuidGenerator uuidGenerator;

	@Autowired
	private QTestSdkRefresherFactory sdkRefresherFactory;

	@Autowired
	private HostRepository hostRepository;

	@Autowired
	private CredentialRepository credentialRepository;

	@Autowired
	private AgentCipher agentCipher;

	@Autowired
	private SystemConfigurationService systemConfigurationService;

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void registerAutomationHost(Registration registration) {
		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("BEGIN Register automation host with registration: %s ...", registration));
		}

		// Any failure in these steps is rethrown as a RuntimeException, which rolls back the
		// transaction under Spring's default rules.
		try {
			Credential credential = createCredentialFrom(registration);

			// The token is obtained before any GUID, host or credential is stored, so bad login
			// details stop the process with nothing written locally.
			obtainTokenFromQTest(credential);

			final String guid = resolveGuid();

			final AutomationHost automationHost = registerAutomationHostToQTest(guid, registration);

			saveHostIfNecessary(guid, automationHost);

			GuidService.saveGuid(guid);

			systemConfigurationService.updateSystemInformation(new Predicate<SystemInformation>() {
				@Override
				public boolean apply(SystemInformation information) {
					information.withUuid(guid).withRegistered(Boolean.TRUE).withConnected(Boolean.TRUE)
							.withServerId(automationHost.getHostServerId());
					return true;
				}
			});

			systemConfigurationService.updateHostName(registration.getHostName());

			// The credential is activated last and tagged with the same GUID as the Host row.
			credentialRepository.activeCredential(credential.withHostGuid(guid).withActive(Boolean.TRUE));
		} catch (Exception e) {
			throw new RuntimeException("Could not register GUID to system", e);
		} finally {
			if (LOG.isInfoEnabled()) {
				LOG.info(String.format("END Register automation host with registration: %s ...", registration));
			}
		}
	}

	private AutomationHost registerAutomationHostToQTest(String guid, Registration registration) throws Exception {
		HostInformation hostInformation = systemConfigurationService.getHostInformation();

		AutomationHost host = new AutomationHost().withHostGuid(guid).withHostName(registration.getHostName())
				.withIpAddress(hostInformation.getIpAddress()).withMacAddress(hostInformation.getMacAddress()).withStatus(Boolean.TRUE);

		return sdkRefresherFactory.createHostService().registerAutomationHost(new CreateAutomationHostRequest().withAutomationHost(host));
	}

	private void obtainTokenFromQTest(Credential credential) throws Exception {
		// The credential holds only the encrypted password, so it is decrypted here for the login
		// call.
		sdkRefresherFactory.refreshToken(credential.getUrl(), credential.getUsername(), agentCipher.decrypt(credential.getPassword()));
	}

	private String resolveGuid() {
		// An existing stored GUID is reused, so re-registering keeps the same host identity; a new
		// upper-cased GUID is generated only when none is stored or the stored one is empty.
		String guid = null;
		if (GuidService.guidPresent()) {
			guid = GuidService.loadGuid();
		}

		if (StringUtils.isEmpty(guid)) {
			guid = uuidGenerator.randomUuid().toUpperCase();
		}
		return guid;
	}

	private Credential createCredentialFrom(Registration registration) throws Exception {
		// The full name falls back to the username when the registration leaves it empty.
		return new Credential().withUrl(registration.getUrl()).withPassword(agentCipher.encrypt(registration.getPassword())).withUsername(registration.getUsername())
				.withFullName(StringUtils.isEmpty(registration.getFullName()) ? registration.getUsername() : registration.getFullName()).withActive(Boolean.TRUE);
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	private Host saveHostIfNecessary(String guid, AutomationHost host) {
		Host existingHost = hostRepository.findByGuid(guid);

		if (existingHost == null) {
			Host newHost = new Host().withGuid(guid).withName(host.getHostName()).withRegister(Boolean.TRUE).withServerId(host.getHostServerId());
			return hostRepository.save(newHost);
		}

		Host updatedHost = existingHost.withName(host.getHostName()).withRegister(Boolean.TRUE);

		if (updatedHost.getServerId() == null || updatedHost.getServerId() <= 0L) {
			updatedHost.setServerId(host.getHostServerId());
		}

		hostRepository.update(updatedHost);

		return updatedHost;
	}

	public boolean hasRegister() {
		// Returns false at once only when no GUID is stored and no active credential exists;
		// otherwise the credential's host GUID is copied into GuidService if needed. The final
		// result is what updateSystemInformation reports for the predicate, which returns false
		// when no Host row has that GUID.
		if (!GuidService.guidPresent()) {
			Credential activeCredential = credentialRepository.getActiveCredential();
			if (activeCredential == null) {
				return false;
			}

			GuidService.saveGuid(activeCredential.getHostGuid());
		}

		return systemConfigurationService.updateSystemInformation(new Predicate<SystemInformation>() {
			@Override
			public boolean apply(SystemInformation information) {
				String guid = GuidService.loadGuid();

				Host host = hostRepository.findByGuid(guid);
				if (host == null) {
					return false;
				}

				information.withUuid(guid).withRegistered(host.isRegister()).withServerId(host.getServerId());

				return true;
			}
		});
	}
}
