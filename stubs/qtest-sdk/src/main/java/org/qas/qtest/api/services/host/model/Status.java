// Stand-in for the remote test-management server's client SDK: the state of a job; the names are the agent's own job states.
package org.qas.qtest.api.services.host.model;

public enum Status {
    UNKNOWN, PLANNED, NOT_RUN, SCHEDULED, WAITING, RUNNING, COMPLETED, FAILED
}
