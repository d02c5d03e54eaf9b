/*
 * Posts schedule-check messages for this host onto ScheduleCheckQueue. Each send reads the current
 * host identifier from SystemConfigurationService. It then has the performance logger record the
 * send and hand back a message id, and posts a message carrying the identifier, the agent id and
 * that message id. Sends are dropped silently until the host has a guid and a positive server id.
 */
package com.evlerix.qtest.automation.agent.server.service;

import com.evlerix.qtest.automation.agent.server.perf.SchedulingPerformanceLogger;
import com.evlerix.qtest.automation.agent.server.scheduling.ScheduleCheckMessage;
import com.evlerix.qtest.automation.agent.server.scheduling.ScheduleCheckQueue;
import com.evlerix.qtest.automation.domain.HostIdentifier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ScheduleCheckNotificationService {

	private ScheduleCheckQueue queue;
	private SchedulingPerformanceLogger performanceLogger;
	private SystemConfigurationService systemConfigurationService;

	@Autowired
	public ScheduleCheckNotificationService(ScheduleCheckQueue queue, SchedulingPerformanceLogger performanceLogger,
			SystemConfigurationService systemConfigurationService) {
		this.queue = queue;
		this.performanceLogger = performanceLogger;
		this.systemConfigurationService = systemConfigurationService;
	}

	public void sendScheduleCheck() {
		// Agent id 0 checks for the jobs of every agent.
		sendScheduleCheck(0);
	}

	public void sendScheduleCheck(long agentId) {
		HostIdentifier identifier = systemConfigurationService.hostIdentifier();
		// With an empty or null guid, or a server id that is null or not above 0, nothing is
		// logged or queued and no error is raised; initialize in SystemConfigurationService is
		// what fills these values.
		if (StringUtils.hasLength(identifier.guid()) && identifier.serverId() != null && identifier.serverId() > 0) {
			// The logging call comes first because the message needs the id it returns.
			long messageId = performanceLogger.hostSentToScheduleCheckQueue(identifier);
			queue.post(new ScheduleCheckMessage(identifier, agentId, messageId));
		}
	}

}
