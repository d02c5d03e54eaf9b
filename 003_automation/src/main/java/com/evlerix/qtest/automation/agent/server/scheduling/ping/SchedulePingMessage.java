package com.evlerix.qtest.automation.agent.server.scheduling.ping;

import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessage;
import com.evlerix.qtest.automation.domain.HostIdentifier;

/**
 * Indicate the agent host should be ping.
 *
 */
public class SchedulePingMessage implements QAutomationMessage {

    /** Generated serial version UID. */
    private static final long serialVersionUID = -5632636223554332849L;

    /** The host identifier. */
    private final HostIdentifier hostIdentifier;

    /** The tracking id. Used to trace the ping operation */
    private final long trackingId;

    /**
     * Construct a instance of {@link SchedulePingMessage}.
     * 
     * @param hostIdentifier the {@link HostIdentifier} instance
     * @param trackingId the tracking id.
     */
    public SchedulePingMessage(final HostIdentifier hostIdentifier, final long trackingId) {
        super();
        this.hostIdentifier = hostIdentifier;
        this.trackingId = trackingId;
    }

    /**
     * Get the host identifier.
     * 
     * @return the {@link HostIdentifier} instance.
     */
    public HostIdentifier hostIdentifier() {
        return hostIdentifier;
    }

    /**
     * Get the tracking id.
     * 
     * @return the unique tracking id.
     */
    public long trackingId() {
        return trackingId;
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
        // The getClass comparison means a subclass instance is never equal to this one, even with
        // the same fields.
        if (o == null || getClass() != o.getClass())
            return false;
        SchedulePingMessage that = (SchedulePingMessage) o;
        if (trackingId != that.trackingId)
            return false;
        // Messages are equal only when both the tracking id and the host identifier match.
        return hostIdentifier.equals(that.hostIdentifier);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // A null identifier hashes as 0, and then the tracking id is folded in its high and low
        // halves. For example, a null identifier with trackingId 5 gives 31 * 0 + (5 ^ 0) = 5.
        int result = hostIdentifier != null ? hostIdentifier.hashCode() : 0;
        result = 31 * result + (int) (trackingId ^ (trackingId >>> 32));
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SchedulePingMessage{");
        sb.append("hostIdentifier=").append(hostIdentifier);
        sb.append(", trackingId=").append(trackingId);
        sb.append('}');
        return sb.toString();
    }

}
