/*
 * Bean for a plan's CI configuration, written to and read from JSON through its getters and
 * setters. The ids tie it to a project, release and environment on the server. The Bamboo fields
 * name the build server and the project on that server. The URL and API key travel with the object
 * but, through @JsonIgnore, are left out of the JSON it is written to.
 */
package com.evlerix.qtest.bambooplugin.qtesttask;


import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A plan's CI configuration on the test-management server: where its results go. The URL and API
 * key only tell the connector where to send it, so they stay out of the JSON.
 */
public class Configuration {
    private Long id;
    private Long projectId;
    private Long releaseId;
    private Long environmentId;
    private String bambooServer;
    private String bambooProjectName;
    private String ciid;
    private String qTestUrl;
    private String apiKey;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Long getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(Long releaseId) {
        this.releaseId = releaseId;
    }

    public Long getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(Long environmentId) {
        this.environmentId = environmentId;
    }

    public String getBambooServer() {
        return bambooServer;
    }

    public void setBambooServer(String bambooServer) {
        this.bambooServer = bambooServer;
    }

    public String getBambooProjectName() {
        return bambooProjectName;
    }

    public void setBambooProjectName(String bambooProjectName) {
        this.bambooProjectName = bambooProjectName;
    }

    public String getCiid() {
        return ciid;
    }

    public void setCiid(String ciid) {
        this.ciid = ciid;
    }

    @JsonIgnore
    public String getqTestUrl() {
        return qTestUrl;
    }

    public void setqTestUrl(String qTestUrl) {
        this.qTestUrl = qTestUrl;
    }

    /**
     * The key is sent by the connector as a bearer header, never in this object's JSON.
     */
    @JsonIgnore
    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
