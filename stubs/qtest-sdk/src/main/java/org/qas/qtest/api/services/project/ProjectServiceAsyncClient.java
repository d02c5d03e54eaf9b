// Stand-in for the remote test-management server's client SDK: the HTTP client of the project service.
package org.qas.qtest.api.services.project;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.auth.QTestCredentialsProvider;
import org.qas.qtest.api.internal.ServiceClient;
import org.qas.qtest.api.services.project.model.ListProjectRequest;
import org.qas.qtest.api.services.project.model.Project;

public class ProjectServiceAsyncClient extends ServiceClient implements ProjectServiceAsync {

    public ProjectServiceAsyncClient(QTestCredentialsProvider credentialsProvider, ClientConfiguration configuration) {
        super(credentialsProvider, configuration);
    }

    @Override
    public List<Project> listProject(ListProjectRequest request) {
        return call("GET", "/api/v3/projects", null, response -> {
            List<Project> projects = new ArrayList<Project>();
            JSONArray array = (JSONArray) response;
            for (int i = 0; i < array.length(); i++) {
                projects.add(Project.fromJson(array.getJSONObject(i)));
            }
            return projects;
        });
    }
}
