/*
 * Immutable message carrying a job identifier and a tracking id, which ExecuteJobListener reads to
 * launch that job. Unlike the schedule-check messages, equals tests with instanceof, so an
 * instance of a subclass can equal an instance of this class.
 */
package com.evlerix.qtest.automation.agent.server.scheduling.job;

import com.evlerix.qtest.automation.agent.server.messaging.QAutomationMessage;
import com.evlerix.qtest.automation.domain.JobIdentifier;

/**
 * Intent: Launch a job based on its job id
 */
public class ExecuteJobMessage implements QAutomationMessage {
    private static final long serialVersionUID = -7911074531983535637L;

    private final long trackingId;
    private final JobIdentifier identifier;

    public ExecuteJobMessage(long trackingId, JobIdentifier identifier) {
        this.trackingId = trackingId;
        this.identifier = identifier;
    }

    public JobIdentifier identifier() {
        return identifier;
    }

    public long trackingId() {
        return trackingId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExecuteJobMessage)) return false;

        ExecuteJobMessage message = (ExecuteJobMessage) o;

        if (trackingId != message.trackingId) return false;
        return identifier.equals(message.identifier);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit tracking id into 32 bits by XOR-ing its high and low halves; for
        // example, 2^32 + 5 hashes as 1 ^ 5 = 4.
        int result = (int) (trackingId ^ (trackingId >>> 32));
        result = 31 * result + identifier.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ExecuteJobMessage{");
        sb.append("trackingId=").append(trackingId);
        sb.append(", identifier=").append(identifier);
        sb.append('}');
        return sb.toString();
    }
}
