/*
 * Lists the projects visible through the SDK's project service and turns each into a QTestProject
 * that carries its id, its name and a portal URL. The URL base is worked out from the client
 * configuration's "service.endpoint" property and protocol. It is read once per call and shared by
 * every project. An authentication failure is logged and gives the same empty list as having no
 * projects.
 */
package com.evlerix.qtest.automation.agent.server.service;

import com.evlerix.qtest.automation.agent.server.domain.QTestProject;
import com.evlerix.qtest.automation.agent.server.util.QTestSdkRefresherFactory;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.qas.api.AuthClientException;
import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.services.project.model.ListProjectRequest;
import org.qas.qtest.api.services.project.model.Project;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QTestProjectService {

	private static final Logger LOG = Logger.getLogger(QTestProjectService.class);

	/**
	 * The first %s takes the resolved host, which has no trailing slash, and the second takes the
	 * project id; host h and id 5 give h/p/5/portal/project.
	 */
	private static final String PROJECT_URL_PATTER = "%s/p/%s/portal/project";

	@Autowired
	private QTestSdkRefresherFactory sdkRefresherFactory;

	public List<QTestProject> listProjects() {
		List<Project> projects = listQTestProjects();
		// Returning early skips reading the client configuration when there is nothing to convert.
		if (projects.isEmpty()) {
			return Collections.emptyList();
		}
		List<QTestProject> qTestProjects = new LinkedList<>();
		String host = resolveHost(sdkRefresherFactory.clientConfiguration());
		for (Project project : projects) {
			qTestProjects.add(from(project, host));
		}
		return qTestProjects;
	}

	private List<Project> listQTestProjects() {
		try {
			// Only AuthClientException is caught here; any other exception from creating the
			// service or listing propagates to the caller of listProjects.
			return sdkRefresherFactory.createProjectService().listProject(new ListProjectRequest());
		} catch (AuthClientException e) {
			LOG.warn("Could not list all projects of qTest. Message: " + e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	private QTestProject from(Project project, String host) {
		return new QTestProject().withId(project.getId()).withName(project.getName())
				.withUrl(String.format(PROJECT_URL_PATTER, host, project.getId().toString()));
	}

	private String resolveHost(ClientConfiguration configuration) {
		// A null or blank endpoint yields "", so every URL becomes relative, e.g.
		// /p/5/portal/project.
		String host = (String) configuration.getProperty("service.endpoint");
		if (host == null || "".equals(host.trim())) {
			return "";
		}
		if (!host.startsWith("http://") && !host.startsWith("https://")) {
			host = String.format("%s://%s", configuration.getProtocol().toString(), host);
		}
		// Only one trailing slash is removed, because the URL pattern supplies its own slash after
		// the host.
		if (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		return host;
	}

}
