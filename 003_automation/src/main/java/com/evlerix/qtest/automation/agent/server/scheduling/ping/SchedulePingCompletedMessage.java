/*
 * Immutable result of one scheduled ping, carrying the host identifier, the tracking id of the
 * request it answers and whether the host replied. SchedulePingListener builds one per ping and
 * posts it to SchedulePingCompletedTopic, where SchedulePingTopicListener reads only the connected
 * flag. equals, hashCode and toString all use the same three fields, so two results for the same
 * host and tracking id with the same outcome are interchangeable.
 */
package com.evlerix.qtest.automation.agent.server.scheduling.ping;

import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessage;
import com.evlerix.qtest.automation.domain.HostIdentifier;

/**
 * Indicate the ping operation was completed.
 *
 */
public class SchedulePingCompletedMessage implements QAutomationMessage {

    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = -4590549510216828280L;

    /**
     * Must be non-null, because equals and hashCode call methods on it without a null check.
     */
    private final HostIdentifier hostIdentifier;

    /**
     * Copied from the SchedulePingMessage being answered, so a result can be matched to its
     * request.
     */
    private final long trackingId;

    /** Indicate the agent host was connected correctly or not. */
    private final boolean connected;

    public SchedulePingCompletedMessage(final HostIdentifier hostIdentifier, final long trackingId, final boolean connected) {
        super();
        this.hostIdentifier = hostIdentifier;
        this.trackingId = trackingId;
        this.connected = connected;
    }

    /**
     * @return the hostIdentifier
     */
    public HostIdentifier getHostIdentifier() {
        return hostIdentifier;
    }

    /**
     * @return the trackingId
     */
    public long getTrackingId() {
        return trackingId;
    }

    /**
     * @return the connected
     */
    public boolean isConnected() {
        return connected;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // instanceof is also false for null, so no separate null test is needed.
        if (!(o instanceof SchedulePingCompletedMessage))
            return false;
        SchedulePingCompletedMessage that = (SchedulePingCompletedMessage) o;
        // The primitive fields are compared first, so the call to hostIdentifier.equals only runs
        // when both already match.
        if (connected != that.connected)
            return false;
        if (trackingId != that.trackingId)
            return false;
        return hostIdentifier.equals(that.hostIdentifier);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result = hostIdentifier.hashCode();
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves; for example,
        // 4294967298 (high 1, low 2) gives 3 after the int cast.
        result = 31 * result + (int) (trackingId ^ (trackingId >>> 32));
        // Adds 1 for a connected host and 0 otherwise.
        result = 31 * result + (connected ? 1 : 0);
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SchedulePingCompletedMessage{");
        sb.append("hostIdentifier=").append(hostIdentifier);
        sb.append(", trackingId=").append(trackingId);
        sb.append(", connected=").append(connected);
        sb.append('}');
        return sb.toString();
    }

}
