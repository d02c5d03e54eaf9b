/*
 * Immutable message naming a host and a tracking id, which ScheduleCheckListener posts once a
 * schedule check for that host has finished. Two messages are equal only when both the host
 * identifier and the tracking id match, and hashCode mixes the same two fields so equal messages
 * hash alike.
 */
package com.evlerix.qtest.automation.agent.server.scheduling;

import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessage;
import com.evlerix.qtest.automation.domain.HostIdentifier;

public class ScheduleCheckCompletedMessage implements QAutomationMessage {
    private static final long serialVersionUID = -7757152890415985296L;

    private final HostIdentifier identifier;

    private final long trackingId;

    public ScheduleCheckCompletedMessage(HostIdentifier identifier, long trackingId) {
        this.identifier = identifier;
        this.trackingId = trackingId;
    }

    public HostIdentifier hostIdentifier () {
        return identifier;
    }

    public long trackingId () {
        return trackingId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScheduleCheckCompletedMessage message = (ScheduleCheckCompletedMessage) o;

        // A null identifier makes equals and hashCode throw a NullPointerException, and the
        // constructor does not reject it.
        if (!identifier.equals(message.identifier)) return false;
        return trackingId == message.trackingId;
    }

    @Override
    public int hashCode() {
        int result = identifier.hashCode();
        // Boxing the long only to hash it gives the same value as XOR-ing its high and low 32
        // bits.
        result = 31 * result + Long.valueOf(trackingId).hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScheduleCheckCompletedMessage{");
        sb.append("identifier=").append(identifier);
        sb.append(", trackingId=").append(trackingId);
        sb.append('}');
        return sb.toString();
    }
}
