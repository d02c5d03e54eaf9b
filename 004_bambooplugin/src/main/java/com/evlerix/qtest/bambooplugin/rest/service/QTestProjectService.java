/*
 * Builds qTest API v3 request paths and fetches them through a QTestConnector created per call
 * from the caller's URL and key, so nothing is cached or shared between calls. JsonUtils parses
 * project and release responses into model lists. The environment response is returned as raw
 * JSON. The CI setting is delegated to ConfigurationService.
 */
package com.evlerix.qtest.bambooplugin.rest.service;

import com.evlerix.qtest.bambooplugin.core.QTestConnector;
import com.evlerix.qtest.bambooplugin.qtesttask.Configuration;
import com.evlerix.qtest.bambooplugin.qtesttask.ConfigurationService;
import com.evlerix.qtest.bambooplugin.rest.model.Project;
import com.evlerix.qtest.bambooplugin.rest.model.Release;
import com.evlerix.qtest.bambooplugin.utils.JsonUtils;

import java.util.List;

public class QTestProjectService {

	public List<Project> getProjects(String qTestUrl, String apiKey) {
		QTestConnector connector = new QTestConnector(qTestUrl, apiKey);
		String json = connector.getRaw("/api/v3/projects?assigned=true");
		return JsonUtils.toList(json, Project.class);
	}
	
	public List<Release> getReleases(String qTestUrl, String apiKey, Long projectId) {
		QTestConnector connector = new QTestConnector(qTestUrl, apiKey);
		// %s prints the Long in decimal, so project 12 gives
		// /api/v3/projects/12/releases?includeClosed=true, which asks for closed releases as well.
		String url = String.format("/api/v3/projects/%s/releases?includeClosed=true", projectId);
		String json = connector.getRaw(url);
		return JsonUtils.toList(json, Release.class);
	}
	
	public String getEnvironments(String qTestUrl, String apiKey, Long projectId) {
		QTestConnector connector = new QTestConnector(qTestUrl, apiKey);
		String url = String.format("/api/v3/projects/%s/settings/test-suites/fields?includeInactive=true", projectId);
		return connector.getRaw(url);
	}
	
	public Configuration getCiConfiguration(String qTestUrl, String apiKey, 
			Long projectId, String serverName, String projectName) {
		
		ConfigurationService configurationService = new ConfigurationService();
		// The id is passed on as a string, and the last argument is always null from here.
		return configurationService.get(qTestUrl, apiKey, String.valueOf(projectId), serverName, projectName, null);
	}
}
