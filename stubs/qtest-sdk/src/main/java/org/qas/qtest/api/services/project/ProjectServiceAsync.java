// Stand-in for the remote test-management server's client SDK: projects.
package org.qas.qtest.api.services.project;

import java.util.List;

import org.qas.qtest.api.services.project.model.ListProjectRequest;
import org.qas.qtest.api.services.project.model.Project;

public interface ProjectServiceAsync {

    /** Blocks until the server answers; throws AuthClientException on any failure. */
    List<Project> listProject(ListProjectRequest request);
}
