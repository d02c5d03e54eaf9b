/*
 * Immutable request to check one host for jobs, carrying the host identifier, an agent id and a
 * tracking id that ties the log entries of one check together. ScheduleCheckListener reads all
 * three fields, and equals and hashCode compare the same three.
 */
package com.evlerix.qtest.automation.agent.server.scheduling;

import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessage;
import com.evlerix.qtest.automation.domain.HostIdentifier;

public class ScheduleCheckMessage implements QAutomationMessage {
    private static final long serialVersionUID = -839702263255218422L;

    private final HostIdentifier identifier;

    private final long agentId;

    private final long trackingId;

    /**
     * The two-argument form fills the agent id with 0, which ScheduleCheckListener passes on to
     * fetchJob unchanged.
     */
    public ScheduleCheckMessage (HostIdentifier identifier, long trackingId) {
        this(identifier, 0, trackingId);
    }

    public ScheduleCheckMessage(HostIdentifier identifier, long agentId, long trackingId) {
        this.identifier = identifier;
        this.agentId = agentId;
        this.trackingId = trackingId;
    }

    public HostIdentifier hostIdentifier () {
        return identifier;
    }

    public long agentId () {
        return agentId;
    }

    public long trackingId () {
        return trackingId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScheduleCheckMessage message = (ScheduleCheckMessage) o;

        // As in the completed message, a null identifier makes equals and hashCode throw.
        if (!identifier.equals(message.identifier)) return false;
        if (agentId != message.agentId) return false;
        return trackingId == message.trackingId;
    }

    @Override
    public int hashCode() {
        int result = identifier.hashCode();
        // Each field is folded in with a multiply-by-31 step, so order matters: with identifier
        // hash h, agentId 1 and trackingId 2 give 961h+33, while agentId 2 and trackingId 1 give
        // 961h+63.
        result = 31 * result + Long.valueOf(agentId).hashCode();
        result = 31 * result + Long.valueOf(trackingId).hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScheduleCheckMessage{");
        sb.append("identifier=").append(identifier);
        sb.append(", agentId=").append(agentId);
        sb.append(", trackingId=").append(trackingId);
        sb.append('}');
        return sb.toString();
    }
}
