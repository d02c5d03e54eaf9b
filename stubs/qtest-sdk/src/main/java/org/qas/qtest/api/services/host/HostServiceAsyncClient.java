// Stand-in for the remote test-management server's client SDK: the HTTP client of the host service.
package org.qas.qtest.api.services.host;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.qas.api.AuthClientException;
import org.qas.api.ClientConfiguration;
import org.qas.api.internal.util.Dates;
import org.qas.qtest.api.auth.QTestCredentialsProvider;
import org.qas.qtest.api.internal.ServiceClient;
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

public class HostServiceAsyncClient extends ServiceClient implements HostServiceAsync {

    public HostServiceAsyncClient(QTestCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        super(credentialsProvider, configuration);
    }

    @Override
    public AutomationHost registerAutomationHost(CreateAutomationHostRequest request) {
        if (request.getAutomationHost() == null) {
            throw new AuthClientException("automationHost is required");
        }
        return call("POST", "/api/v3/automation/hosts", request.getAutomationHost().toJson(),
                response -> AutomationHost.fromJson((JSONObject) response));
    }

    @Override
    public PongMessage pingHost(PingAutomationHostRequest request) {
        return call("POST", "/api/v3/automation/hosts/ping", request.toJson(),
                response -> PongMessage.fromJson((JSONObject) response));
    }

    @Override
    public List<Job> listJobs(ListJobRequest request) {
        String query = parameter("?startDate=", request.getStartDate()) + parameter("&endDate=", request.getEndDate());
        if (query.startsWith("&")) {
            query = "?" + query.substring(1);
        }
        return call("GET", "/api/v3/automation/hosts/" + id("hostServerId", request.getHostServerId()) + "/jobs" + query,
                null, response -> {
                    List<Job> jobs = new ArrayList<Job>();
                    JSONArray array = (JSONArray) response;
                    for (int i = 0; i < array.length(); i++) {
                        jobs.add(Job.fromJson(array.getJSONObject(i)));
                    }
                    return jobs;
                });
    }

    @Override
    public Job updateJobStatus(UpdateJobStatusRequest request) {
        if (request.getStatus() == null) {
            throw new AuthClientException("status is required");
        }
        String path = String.format("/api/v3/projects/%s/automation/jobs/%s/status",
                id("projectId", request.getProjectId()), id("jobServerId", request.getJobServerId()));
        return call("PUT", path, new JSONObject().put("status", request.getStatus().name()),
                response -> Job.fromJson((JSONObject) response));
    }

    @Override
    public AutomationAgent registerAutomationAgent(CreateAutomationAgentRequest request) {
        return call("POST", agentsPath(request.getProjectId(), agentOf(request.getAgent()).getHostId()),
                request.getAgent().toJson(), response -> AutomationAgent.fromJson((JSONObject) response));
    }

    @Override
    public AutomationAgent updateAutomationAgent(UpdateAutomationAgentRequest request) {
        AutomationAgent agent = agentOf(request.getAgent());
        return call("PUT", agentsPath(request.getProjectId(), agent.getHostId()) + "/" + id("agentServerId", agent.getAgentServerId()),
                agent.toJson(), response -> AutomationAgent.fromJson((JSONObject) response));
    }

    @Override
    public void deleteAutomationAgent(DeleteAutomationAgentRequest request) {
        call("DELETE", agentsPath(request.getProjectId(), request.getHostServerId()) + "/"
                + id("agentServerId", request.getAgentServerId()), null, response -> null);
    }

    @Override
    public AutomationAgent activateAutomationAgent(ActivateAutomationAgentRequest request) {
        return call("PUT", agentsPath(request.getProjectId(), request.getHostServerId()) + "/"
                        + id("agentServerId", request.getAgentServerId()) + "/active",
                new JSONObject().put("active", request.isActive()), response -> AutomationAgent.fromJson((JSONObject) response));
    }

    private static AutomationAgent agentOf(AutomationAgent agent) {
        if (agent == null) {
            throw new AuthClientException("agent is required");
        }
        return agent;
    }

    private static String agentsPath(Long projectId, Long hostServerId) {
        return String.format("/api/v3/projects/%s/automation/hosts/%s/agents", id("projectId", projectId),
                id("hostServerId", hostServerId));
    }

    /** The query parameter, or "" for a null date. */
    private static String parameter(String prefix, Date date) {
        if (date == null) {
            return "";
        }
        try {
            return prefix + URLEncoder.encode(Dates.getInstance().formatIso8601DateTime(date), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
