/*
 * Records the outcome of one test method within a job instance: class and method names, a status
 * string, a log path and start and end times. It can be turned into JSON in two ways. Jackson uses
 * the annotations to drop null properties on output and ignore unknown ones on input, while the
 * manual toJson and fromJson pair uses camelCase keys. Equality and hashing use only the job
 * instance id, class name and method name, so logs for the same method in the same job instance
 * count as one in sets and map keys.
 */
package com.evlerix.qtest.automation.domain.job;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.evlerix.qtest.automation.domain.JsonTransformer;
import com.evlerix.qtest.automation.domain.PersistentObject;

import org.qas.api.internal.util.json.JsonException;
import org.qas.api.internal.util.json.JsonObject;

/**
 * Holds the test log information of a test method
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestLog extends PersistentObject implements JsonTransformer<TestLog> {

    private static final long serialVersionUID = 4682008266985338604L;

    private Long jobInstanceId;

    private String className;

    private String methodName;

    private String status;

    private String logPath;

    /**
     * Stored as raw Long values; toJson and fromJson copy them without conversion.
     */
    private Long startTime;

    private Long endTime;

    public Long getJobInstanceId() {
        return jobInstanceId;
    }

    public void setJobInstanceId(Long jobInstanceId) {
        this.jobInstanceId = jobInstanceId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TestLog testLog = (TestLog) o;
        // The three key fields are dereferenced directly on this instance, so they must be set
        // before equals is called; status, times and log path play no part.
        return this.jobInstanceId.equals(testLog.jobInstanceId)
                && this.className.equals(testLog.className)
                && this.methodName.equals(testLog.methodName);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier; for example id 1,
        // class "A" (hash 65) and method "b" (hash 98) give 31*(31*1+65)+98 = 3074.
        int result = jobInstanceId.hashCode();
        result = 31 * result + this.className.hashCode();
        result = 31 * result + this.methodName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TestLog{");
        sb.append("jobInstanceId=").append(jobInstanceId);
        sb.append(", className='").append(className).append('\'');
        sb.append(", methodName='").append(methodName).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", logPath='").append(logPath).append('\'');
        sb.append(", startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public TestLog fromJson(JsonObject jsonObject) {
        // Applies only the keys that are present, leaving the other fields as they were.
        if (jsonObject.has("jobInstanceId")) {
            setJobInstanceId(jsonObject.optLong("jobInstanceId"));
        }

        if (jsonObject.has("className")) {
            setClassName(jsonObject.optString("className"));
        }

        if (jsonObject.has("methodName")) {
            setMethodName(jsonObject.optString("methodName"));
        }

        if (jsonObject.has("status")) {
            setStatus(jsonObject.optString("status"));
        }

        if (jsonObject.has("startTime")) {
            setStartTime(jsonObject.optLong("startTime"));
        }

        if (jsonObject.has("endTime")) {
            setEndTime(jsonObject.optLong("endTime"));
        }

        if (jsonObject.has("logPath")) {
            setLogPath(jsonObject.optString("logPath"));
        }

        return this;
    }

    @Override
    public JsonObject toJson() {
        try {
            JsonObject object = new JsonObject();
            // These six keys are written unconditionally, even when their values are null, while
            // logPath below is added only when set.
            object.put("jobInstanceId", this.getJobInstanceId())
                    .put("className", this.getClassName())
                    .put("methodName", this.getMethodName())
                    .put("status", this.getStatus())
                    .put("startTime", this.getStartTime())
                    .put("endTime", this.getEndTime());

            if (this.getLogPath() != null) {
                object.put("logPath", this.getLogPath());
            }

            return object;
        } catch (JsonException ex) {
            // A JsonException yields an empty object in place of any partial output.
            return new JsonObject();
        }
    }
}
