// Stand-in for the remote test-management server's client SDK: hosts, their agents and the jobs scheduled for them.
package org.qas.qtest.api.services.host;

import java.util.List;

import org.qas.qtest.api.services.host.model.ActivateAutomationAgentRequest;
import org.qas.qtest.api.services.host.model.AutomationAgent;
import org.qas.qtest.api.services.host.model.AutomationHost;
import org.qas.qtest.api.services.host.model.CreateAutomationAgentRequest;
import org.qas.qtest.api.services.host.model.CreateAutomationHostRequest;
import org.qas.qtest.api.services.host.model.DeleteAutomationAgentRequest;
import org.qas.qtest.api.services.host.model.Job;
import org.qas.qtest.api.services.host.model.ListJobRequest;
import org.qas.qtest.api.services.host.model.PingAutomationHostRequest;
import org.qas.qtest.api.services.host.model.PongMessage;
import org.qas.qtest.api.services.host.model.UpdateAutomationAgentRequest;
import org.qas.qtest.api.services.host.model.UpdateJobStatusRequest;

/** Every method blocks until the server answers and throws AuthClientException on any failure. */
public interface HostServiceAsync {

    AutomationHost registerAutomationHost(CreateAutomationHostRequest request);

    PongMessage pingHost(PingAutomationHostRequest request);

    List<Job> listJobs(ListJobRequest request);

    Job updateJobStatus(UpdateJobStatusRequest request);

    AutomationAgent registerAutomationAgent(CreateAutomationAgentRequest request);

    AutomationAgent updateAutomationAgent(UpdateAutomationAgentRequest request);

    void deleteAutomationAgent(DeleteAutomationAgentRequest request);

    AutomationAgent activateAutomationAgent(ActivateAutomationAgentRequest request);
}
