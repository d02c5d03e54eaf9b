// Stand-in for the remote test-management server's client SDK: a project on the server.
package org.qas.qtest.api.services.project.model;

import org.json.JSONObject;
import org.qas.qtest.api.internal.Json;

public class Project {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Fails on a project without an id. */
    public static Project fromJson(JSONObject json) {
        Project project = new Project();
        project.id = Json.getLong(json, "id");
        if (project.id == null) {
            throw new IllegalArgumentException("project without id");
        }
        project.name = Json.getString(json, "name");
        return project;
    }
}
