/*
 * Serves JAX-RS GET endpoints under /projects that look up qTest data: projects, a project's
 * releases, its test-suite fields and its CI configuration. Every method reads the qTest base URL
 * from the qTestUrl query parameter and the API key from the token header. It hands both to a new
 * QTestProjectService and answers 200 with a JSON body. The class keeps no state, so requests
 * share nothing.
 */
package com.evlerix.qtest.bambooplugin.rest;

import com.evlerix.qtest.bambooplugin.qtesttask.Configuration;
import com.evlerix.qtest.bambooplugin.rest.model.Project;
import com.evlerix.qtest.bambooplugin.rest.model.Release;
import com.evlerix.qtest.bambooplugin.rest.service.QTestProjectService;
import com.evlerix.qtest.bambooplugin.utils.JsonUtils;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/projects")
public class QTestRestResource {

	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	public Response getProjects(@QueryParam("qTestUrl") String qTestUrl, @HeaderParam("token") String apiKey) {
		QTestProjectService service = new QTestProjectService();
		List<Project> projects = service.getProjects(qTestUrl, apiKey);
		// The body is rebuilt from the parsed Project list, not passed through as qTest sent it.
		return Response.ok(JsonUtils.toJson(projects)).build();
	}
	
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("/{projectId}/releases")
	public Response getReleases(@QueryParam("qTestUrl") String qTestUrl, @HeaderParam("token") String apiKey, 
			@PathParam("projectId") Long projectId) {
		QTestProjectService service = new QTestProjectService();
		List<Release> releases = service.getReleases(qTestUrl, apiKey, projectId);
		return Response.ok(JsonUtils.toJson(releases)).build();
	}
	
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("/{projectId}/environments")
	public Response getEnvironments(@QueryParam("qTestUrl") String qTestUrl, @HeaderParam("token") String apiKey, 
			@PathParam("projectId") Long projectId) {
		QTestProjectService service = new QTestProjectService();
		// Unlike the other endpoints, the qTest response body is passed through as it came,
		// without being parsed into a model.
		String json = service.getEnvironments(qTestUrl, apiKey, projectId);
		return Response.ok(json).build();
	}
	
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("/{projectId}/ci-setting")
	public Response getCiSetting(@QueryParam("qTestUrl") String qTestUrl, @HeaderParam("token") String apiKey, 
			@PathParam("projectId") Long projectId, 
			@QueryParam("serverName") String serverName, @QueryParam("projectName") String projectName) {
		
		QTestProjectService service = new QTestProjectService();
		// serverName and projectName are forwarded unchanged, together with projectId, to
		// ConfigurationService through the service.
		Configuration configuration = service.getCiConfiguration(qTestUrl, apiKey, projectId, serverName, projectName);
		return Response.ok(JsonUtils.toJson(configuration)).build();
	}

}
