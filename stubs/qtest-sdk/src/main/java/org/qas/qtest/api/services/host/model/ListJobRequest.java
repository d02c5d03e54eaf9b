// Stand-in for the remote test-management server's client SDK: asks for the jobs scheduled for a host.
package org.qas.qtest.api.services.host.model;

import java.util.Date;

/** Jobs of the host that start within [startDate, endDate]; a null start date means no lower bound. */
public class ListJobRequest {

    private Long hostServerId;
    private Date startDate;
    private Date endDate;

    public ListJobRequest withHostServerId(Long hostServerId) {
        this.hostServerId = hostServerId;
        return this;
    }

    public ListJobRequest withStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public ListJobRequest withEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public Long getHostServerId() {
        return hostServerId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
