// Stand-in for the remote test-management server's client SDK: a job the server scheduled for an agent of a host.
package org.qas.qtest.api.services.host.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;

public class Job {

    private Long jobId;
    private Long agentId;
    private Long agentServerId;
    private Long projectId;
    private Date startDate;
    private Date endDate;
    private Status status;
    private final List<AutomationMaterial> automationMaterials = new ArrayList<AutomationMaterial>();

    public Long getJobId() {
        return jobId;
    }

    /** The agent's id on its own host. */
    public Long getAgentId() {
        return agentId;
    }

    public Long getAgentServerId() {
        return agentServerId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Status getStatus() {
        return status;
    }

    public List<AutomationMaterial> getAutomationMaterials() {
        return automationMaterials;
    }

    /** Fails on a job without the ids, status or start date that the agent relies on. */
    public static Job fromJson(JSONObject json) {
        Job job = new Job();
        job.jobId = required(Json.getLong(json, "jobId"), "jobId");
        job.agentId = required(Json.getLong(json, "agentId"), "agentId");
        job.agentServerId = required(Json.getLong(json, "agentServerId"), "agentServerId");
        job.projectId = required(Json.getLong(json, "projectId"), "projectId");
        job.startDate = required(Json.getDate(json, "startDate"), "startDate");
        job.endDate = Json.getDate(json, "endDate");
        job.status = Status.valueOf(required(Json.getString(json, "status"), "status"));
        JSONArray materials = Json.getArray(json, "automationMaterials");
        for (int i = 0; i < materials.length(); i++) {
            job.automationMaterials.add(AutomationMaterial.fromJson(materials.getJSONObject(i)));
        }
        return job;
    }

    private static <T> T required(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException("job without " + name);
        }
        return value;
    }
}
