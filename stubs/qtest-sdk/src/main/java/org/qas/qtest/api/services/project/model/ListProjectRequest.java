// Stand-in for the remote test-management server's client SDK: lists the projects the user may see.
package org.qas.qtest.api.services.project.model;

public class ListProjectRequest {
}
