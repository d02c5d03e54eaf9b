/*
 * Keeps this host's identity and runtime settings in memory and notifies registered listeners when
 * they change. The constructor probes the network for a hostname, the first non-loopback IP and
 * that IP's MAC address. Later, initialize loads a stored guid, looks up the matching Host record
 * to fill uuid, server id and hostname, and reads the polling frequency from the dictionary.
 * Updates pass a Predicate that edits the live object and reports whether it changed. On true,
 * each listener's onConfigChanged runs in registration order. hostIdentifier builds a fresh
 * snapshot on each call.
 */
package com.evlerix.qtest.automation.agent.server.service;

import com.evlerix.qtest.automation.agent.server.config.system.SystemConfiguration;
import com.evlerix.qtest.automation.agent.server.domain.Host;
import com.evlerix.qtest.automation.agent.server.domain.SystemInformation;
import com.evlerix.qtest.automation.agent.server.initialize.Initializer;
import com.evlerix.qtest.automation.agent.server.listener.SystemConfigChangedListener;
import com.evlerix.qtest.automation.agent.server.repository.HostRepository;
import com.evlerix.qtest.automation.agent.server.util.HostInformation;
import com.evlerix.qtest.automation.agent.server.util.Predicate;
import com.evlerix.qtest.automation.config.GuidService;
import com.evlerix.qtest.automation.domain.HostIdentifier;
import com.evlerix.qtest.automation.util.Systems;

import java.net.SocketException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SystemConfigurationService implements Initializer {

	private static final Logger LOG = Logger.getLogger(SystemConfigurationService.class);

	private final HostInformation hostInformation;
	private final SystemInformation systemInformation;
	private final SystemConfiguration systemConfiguration;
	/**
	 * Listeners are notified in the order they registered; one registered twice is notified twice.
	 */
	private final List<SystemConfigChangedListener> listeners;

	private HostRepository hostRepository;
	private DictionaryService dictionaryService;

	@Autowired
	public SystemConfigurationService(HostRepository hostRepository, DictionaryService dictionaryService)
			throws SocketException {
		this.listeners = new LinkedList<SystemConfigChangedListener>();
		// A SocketException from the network probe propagates out of the constructor, so the bean
		// cannot be created.
		this.hostInformation = resolveSystemInfo();
		this.systemConfiguration = new SystemConfiguration();
		// Only IP and MAC are copied here; the hostname lives solely in hostInformation and is
		// read from there by hostIdentifier.
		this.systemInformation = createSystemInformation(this.hostInformation);
		this.hostRepository = hostRepository;
		this.dictionaryService = dictionaryService;
	}

	private HostInformation resolveSystemInfo() throws SocketException {
		String localhostIp = Systems.getFirstLocalNonLoopbackIpAddress();

		return new HostInformation().withHostname(Systems.getLocalhostNameOrRandomNameIfNotFound())
				.withIpAddress(localhostIp).withMacAddress(Systems.getMacAddress(localhostIp));
	}

	private SystemInformation createSystemInformation(HostInformation hostInformation) {
		SystemInformation systemInformation = new SystemInformation();
		systemInformation.setMacAddress(hostInformation.getMacAddress());
		systemInformation.setIpAddress(hostInformation.getIpAddress());
		return systemInformation;
	}

	public boolean updateSystemInformation(Predicate<SystemInformation> predicate) {
		// The predicate both applies the change and decides whether listeners run; on false
		// nothing is notified and false is returned.
		if (predicate.apply(systemInformation)) {
			for (SystemConfigChangedListener listener : listeners) {
				listener.onConfigChanged(systemConfiguration);
			}
			return true;
		}
		return false;
	}

	/**
	 * Listeners are not notified; the new name shows up in the next hostIdentifier call.
	 */
	public SystemConfigurationService updateHostName(String hostname) {
		this.hostInformation.setHostname(hostname);
		return this;
	}

	public HostIdentifier hostIdentifier() {
		// uuid and server id stay unset until initialize finds a matching Host, so identifiers
		// built before that make ScheduleCheckNotificationService skip its sends.
		return new HostIdentifier(systemInformation.getUuid(), systemInformation.getServerId(),
				hostInformation.getHostname());
	}

	public SystemConfiguration systemConfiguration() {
		return systemConfiguration;
	}

	@Override
	public void initialize() {
		try {
			if (GuidService.guidPresent()) {
				String guid = GuidService.loadGuid();
				Host host = hostRepository.findByGuid(guid);
				// If no Host matches the stored guid, uuid, server id and hostname all keep their
				// constructor-time values.
				if (host != null) {
					systemInformation.setUuid(guid);
					systemInformation.setServerId(host.getServerId());
					hostInformation.setHostname(host.getName());
				}
			}
			// 20 is passed as the fallback; this runs even without a guid, but is skipped if a
			// lookup above throws.
			systemConfiguration.setPollingFrequency(dictionaryService.getInt("POLLING_FREQUENCY", 20));
		} catch (Exception e) {
			// Any failure is swallowed and only the message is logged, leaving defaults in place.
			LOG.warn("Could not initialize the system information and system configuration. Message: " + e.getMessage());
		}
	}

	public SystemConfigurationService updateConfiguration(Predicate<SystemConfiguration> predicate) {
		// Unlike updateSystemInformation, this returns the service for chaining, whatever the
		// predicate returned.
		if (predicate.apply(systemConfiguration)) {
			for (SystemConfigChangedListener listener : listeners) {
				listener.onConfigChanged(systemConfiguration);
			}
		}
		return this;
	}

	public SystemConfigurationService register(SystemConfigChangedListener listener) {
		listeners.add(listener);
		return this;
	}

	public SystemInformation getSystemInformation() {
		return systemInformation;
	}

	public HostInformation getHostInformation() {
		return hostInformation;
	}

}
