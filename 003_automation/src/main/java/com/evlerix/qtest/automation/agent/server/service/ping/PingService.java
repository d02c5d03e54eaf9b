/*
 * Sends one ping for this host to the server through a freshly created host service and returns
 * the server's pong reply. The request carries the host's guid, its server id and the current
 * time.
 */
package com.evlerix.qtest.automation.agent.server.service.ping;

import com.evlerix.qtest.automation.agent.server.util.QTestSdkRefresherFactory;
import com.evlerix.qtest.automation.domain.HostIdentifier;

import java.util.Date;

import org.apache.log4j.Logger;
import org.qas.api.AuthClientException;
import org.qas.qtest.api.services.host.model.PingAutomationHostRequest;
import org.qas.qtest.api.services.host.model.PongMessage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PingService {
    private static final Logger LOG = Logger.getLogger(PingService.class);

    @Autowired
    private QTestSdkRefresherFactory sdkRefresherFactory;

    public PongMessage ping(HostIdentifier hostIdentifier) {
        try {
            return sdkRefresherFactory.createHostService().pingHost(new PingAutomationHostRequest()
                    .withHostGuid(hostIdentifier.guid())
                    .withHostServerId(hostIdentifier.serverId())
                    .withPingTime(new Date()));
        } catch (AuthClientException e) {
            // An authentication failure is logged as a warning and becomes a null return, so
            // callers must treat null as "no reply".
            LOG.warn(String.format("Could not send ping message to host: %s. Message: %s", hostIdentifier, e.getMessage()), e);
        }

        return null;
    }
}
