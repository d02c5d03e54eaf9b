/*
 * Describes one automation job: server, agent and project ids, a host guid, start and end dates, a
 * JobState status and the list of AutomationMaterial entries. It converts to and from a JsonObject
 * with snake_case keys, while each nested material keeps AutomationMaterial's own camelCase keys.
 * The materials can also be read and written as a standalone JSON array string through
 * getMaterialsAsString and setMaterialsAsString. Both of these hand each element to
 * AutomationMaterial. Setters and with-methods change and return this same instance.
 */
package com.evlerix.qtest.automation.domain.job;

import com.evlerix.qtest.automation.domain.JsonTransformer;
import com.evlerix.qtest.automation.domain.PersistentObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.qas.api.internal.util.json.JsonArray;
import org.qas.api.internal.util.json.JsonException;
import org.qas.api.internal.util.json.JsonObject;

/**
 * Holds the job detail
 *
 */
public class JobDetail extends PersistentObject implements JsonTransformer<JobDetail> {

    private static final long serialVersionUID = -5926393254898720878L;

    private Long jobServerId;

    private Long agentId;

    private Long agentServerId;

    private Long projectId;

    private String hostGuid;

    private Date startDate;

    private Date endDate;

    private JobState status;

    /**
     * Null until set; the JSON-based setters keep the current list when they are given an empty
     * array.
     */
    private List<AutomationMaterial> materials;

    public Long getJobServerId() {
        return jobServerId;
    }

    public void setJobServerId(Long jobServerId) {
        this.jobServerId = jobServerId;
    }

    /**
     * Sets jobServerId through setJobServerId; the builder's name differs from the field's name.
     */
    public JobDetail withServerJobId(Long serverJobId) {
        setJobServerId(serverJobId);
        return this;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public JobDetail withAgentId(Long agentId) {
        setAgentId(agentId);
        return this;
    }

    public Long getAgentServerId() {
        return agentServerId;
    }

    public void setAgentServerId(Long agentServerId) {
        this.agentServerId = agentServerId;
    }

    public JobDetail withAgentServerId(Long agentServerId) {
        setAgentServerId(agentServerId);
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public JobDetail withStartDate(Date startDate) {
        setStartDate(startDate);
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public JobDetail withEndDate(Date endDate) {
        setEndDate(endDate);
        return this;
    }

    public JobState getStatus() {
        return status;
    }

    public void setStatus(JobState status) {
        this.status = status;
    }

    public JobDetail withStatus(JobState status) {
        setStatus(status);
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public JobDetail withProjectId(Long projectId) {
        setProjectId(projectId);
        return this;
    }

    public String getHostGuid() {
        return hostGuid;
    }

    public void setHostGuid(String hostGuid) {
        this.hostGuid = hostGuid;
    }

    public JobDetail withHostGuid(String hostGuid) {
        setHostGuid(hostGuid);
        return this;
    }

    public List<AutomationMaterial> getMaterials() {
        return materials;
    }

    public void setMaterials(List<AutomationMaterial> materials) {
        this.materials = materials;
    }

    public JobDetail withMaterials(List<AutomationMaterial> materials) {
        setMaterials(materials);
        return this;
    }

    /**
     * Parses a JSON array of material objects and replaces the list with a new one built from
     * them; elements that are not objects are skipped, so an array holding one object and the
     * number 5 yields one material.
     */
    public void setMaterialsAsString(String materialStrings) {
        try {
            JsonArray jsonArray = new JsonArray(materialStrings);
            // An empty array, or text that fails to parse, leaves the current materials in place
            // instead of clearing them.
            if (jsonArray.length() > 0) {
                List<AutomationMaterial> materialList = new LinkedList<AutomationMaterial>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JsonObject jsonObject = jsonArray.optJsonObject(i);
                    if (jsonObject != null) {
                        materialList.add(new AutomationMaterial().fromJson(jsonObject));
                    }
                }

                setMaterials(materialList);
            }
        } catch (JsonException ignored) {
        }
    }

    /**
     * Returns "[]" when materials is null or empty; passing that back to setMaterialsAsString
     * changes nothing, so an empty round trip keeps the previous list.
     */
    public String getMaterialsAsString() {
        if (materials != null && materials.size() > 0) {
            JsonArray materialArray = new JsonArray();
            for (AutomationMaterial testRun : materials) {
                materialArray.put(testRun.toJson());
            }

            return materialArray.toString();
        }

        return "[]";
    }

    @Override
    public String toString() {
        // Materials are left out of this text.
        StringBuilder sb = new StringBuilder("JobDetail{");
        sb.append("jobServerId=").append(jobServerId);
        sb.append(", agentId=").append(agentId);
        sb.append(", agentServerId=").append(agentServerId);
        sb.append(", projectId=").append(projectId);
        sb.append(", hostGuid='").append(hostGuid).append('\'');
        sb.append(", startDate=").append(startDate);
        sb.append(", endDate=").append(endDate);
        sb.append(", status=").append(status);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public JobDetail fromJson(JsonObject jsonObject) {

        // Only keys present in the object are applied, so absent keys keep the instance's current
        // values.
        if (jsonObject.has("job_server_id")) {
            setJobServerId(jsonObject.optLong("job_server_id"));
        }

        if (jsonObject.has("agent_id")) {
            setAgentId(jsonObject.optLong("agent_id"));
        }

        if (jsonObject.has("agent_server_id")) {
            setAgentServerId(jsonObject.optLong("agent_server_id"));
        }

        if (jsonObject.has("project_id")) {
            setProjectId(jsonObject.optLong("project_id"));
        }

        if (jsonObject.has("host_guid")) {
            setHostGuid(jsonObject.optString("host_guid"));
        }

        // Dates travel as epoch milliseconds, matching getTime in toJson; for example 1000 becomes
        // one second after the epoch.
        if (jsonObject.has("start_date")) {
            setStartDate(new Date(jsonObject.optLong("start_date")));
        }

        if (jsonObject.has("end_date")) {
            setEndDate(new Date(jsonObject.optLong("end_date")));
        }

        if (jsonObject.has("status")) {
            // The text must match a JobState constant name exactly, such as RUNNING; Enum.valueOf
            // throws IllegalArgumentException otherwise, so the lowercase form from
            // JobState.getStatus would not be accepted.
            setStatus(JobState.valueOf(jsonObject.optString("status")));
        }

        if (jsonObject.has("automation_materials")) {
            JsonArray jsonArray = jsonObject.optJsonArray("automation_materials");
            // As in setMaterialsAsString, an empty array keeps the existing list and elements that
            // are not objects are skipped.
            if (jsonArray.length() > 0) {
                List<AutomationMaterial> materialList = new ArrayList<AutomationMaterial>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JsonObject materialObject = jsonArray.optJsonObject(i);
                    if (materialObject != null) {
                        materialList.add(new AutomationMaterial().fromJson(materialObject));
                    }
                }

                setMaterials(materialList);
            }
        }
        return this;
    }

    @Override
    public JsonObject toJson() {
        try {
            JsonObject jsonObject = new JsonObject();

            // The ids and the host guid are put unconditionally, even when they are null.
            jsonObject.put("job_server_id", this.getJobServerId())
                    .put("agent_id", this.getAgentId())
                    .put("agent_server_id", this.getAgentServerId())
                    .put("project_id", this.getProjectId())
                    .put("host_guid", this.getHostGuid());

            // Dates, status and materials are added only when set, so fromJson on the result
            // leaves those fields untouched when they were null.
            if (startDate != null) {
                jsonObject.put("start_date", startDate.getTime());
            }

            if (endDate != null) {
                jsonObject.put("end_date", endDate.getTime());
            }

            if (status != null) {
                // Writes the enum's toString, which for JobState is the constant name, so fromJson
                // can turn it back with valueOf.
                jsonObject.put("status", status.toString());
            }

            if (materials != null && !materials.isEmpty()) {
                JsonArray jsonArray = new JsonArray();
                for (AutomationMaterial material : materials) {
                    jsonArray.put(material.toJson());
                }

                jsonObject.put("automation_materials", jsonArray);
            }

            return jsonObject;
        } catch (JsonException ex) {
            // A JsonException discards everything built so far and yields an empty object.
            return new JsonObject();
        }
    }
}
