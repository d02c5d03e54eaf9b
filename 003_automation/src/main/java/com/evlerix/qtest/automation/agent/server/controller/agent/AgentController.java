/*
 * Exposes REST endpoints under /agent for listing, reading, saving, deleting, activating,
 * scanning, reading logs of and running agents, each delegating to AgentService. Most endpoints
 * follow the same order: reject a null id, look the agent up, answer AgentError.NOT_FOUND when it
 * is missing, then call the service and map its exceptions to error responses through
 * RestResponseBuilder. The list endpoint returns trimmed copies built by a shared transformer
 * rather than the full agents.
 */
package com.evlerix.qtest.automation.agent.server.controller.agent;

import com.evlerix.qtest.automation.agent.server.controller.agent.vm.AgentVM;
import com.evlerix.qtest.automation.agent.server.controller.helper.ErrorMessage.AgentError;
import com.evlerix.qtest.automation.agent.server.controller.helper.ErrorMessage.PreconditionError;
import com.evlerix.qtest.automation.agent.server.controller.helper.ErrorMessage.SDKError;
import com.evlerix.qtest.automation.agent.server.controller.helper.RestResponseBuilder;
import com.evlerix.qtest.automation.agent.server.domain.Agent;
import com.evlerix.qtest.automation.agent.server.service.AgentService;
import com.evlerix.qtest.automation.agent.server.service.ServiceException;

import java.util.List;

import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/agent")
public class AgentController {
	private static final Logger LOG = Logger.getLogger(AgentController.class);
	/**
	 * Builds a new Agent carrying only id, name, project, framework and active flag, so the list
	 * response leaves out every other field of the stored agent; each element passed in must be an
	 * Agent or the cast fails.
	 */
	private static Transformer LIGHTER_AGENT_TRANSFORMER = new Transformer() {
		
		@Override
		public Object transform(Object object) {
			Agent agent = (Agent)object;
			return new Agent()
				.withId(agent.getId())
				.withName(agent.getName())
				.withProject(agent.getProject())
				.withFramework(agent.getFramework())
				.withActive(agent.getActive())
				;
		}
	};
	
	/**
	 * Path values accepted by the log endpoint; any other log name gets the generic error
	 * response.
	 */
	private static String CONSOLE_LOG = "console";
	
	private static String ERROR_LOG = "error";
	
	private static String AGENT_LOG = "agent";

	@Autowired
	private AgentService agentService;

	@ResponseStatus(HttpStatus.OK)
	@RequestMapping(value = "/all", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.GET)
	public List<Agent> getAll() {
		List<Agent> agents = agentService.getAll();
		
		// transform replaces each element of the list in place with its trimmed copy, so the list
		// returned is the same list object the service handed back.
		CollectionUtils.transform(agents, LIGHTER_AGENT_TRANSFORMER);
		
		return agents;
	}

	@RequestMapping(value = "/{id}", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.GET)
	public ResponseEntity<?> getAgentDetail(@PathVariable("id") Long agentId) {
		// A null id answers a precondition failure with BAD_REQUEST_DATA without querying the
		// service.
		if (agentId == null) {
			return RestResponseBuilder.preconditionFailed(PreconditionError.BAD_REQUEST_DATA);
		}

		Agent agent = agentService.getAgent(agentId);
		if (agent == null) {
			return RestResponseBuilder.error(AgentError.NOT_FOUND);
		}
		return RestResponseBuilder.ok(agent);
	}

	@RequestMapping(value = "/save", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST)
	public ResponseEntity<?> saveAgent(@RequestBody @Valid AgentVM vm, BindingResult result) {
		// Bind or validation errors and a missing body both answer SERIALIZE_FAILED; the
		// BindingResult is logged to show which fields failed.
		if (result.hasErrors() || vm == null) {
			LOG.warn("binding agent data has errors: " + result);
			return RestResponseBuilder.preconditionFailed(PreconditionError.SERIALIZE_FAILED);
		}

		try {
			// The body is whatever saveOrUpdate returns; only ServiceException is caught here, so
			// other runtime exceptions propagate out of the handler.
			return RestResponseBuilder.ok(agentService.saveOrUpdate(vm));
		} catch (ServiceException e) {
			LOG.error(String.format("An error occurs during create an agent. Message: %s", e.getMessage()), e);
			return RestResponseBuilder.error();
		}
	}

	@RequestMapping(value = "/{id}/delete", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.GET)
	public ResponseEntity<?> deleteAgent(@PathVariable("id") Long agentId) {
		if (agentId == null) {
			return RestResponseBuilder.preconditionFailed(PreconditionError.BAD_REQUEST_DATA);
		}

		// The agent is looked up first so an unknown id answers NOT_FOUND instead of reaching
		// deleteAgent.
		Agent agent = agentService.getAgent(agentId);
		if (agent == null) {
			LOG.warn(String.format("An agent has id: %s is not existing in system", agentId));
			return RestResponseBuilder.error(AgentError.NOT_FOUND);
		}

		try {
			agentService.deleteAgent(agent);
			return RestResponseBuilder.ok();
		} catch (ServiceException e) {
			LOG.error(e);
			return RestResponseBuilder.error();
		}
	}

	@RequestMapping(value = "/{id}/active", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.GET)
	public ResponseEntity<?> activeAgent(@PathVariable("id") Long agentId, @RequestParam("active") Boolean isActived) {
		if (agentId == null) {
			return RestResponseBuilder.preconditionFailed(PreconditionError.BAD_REQUEST_DATA);
		}

		Agent agent = agentService.getAgent(agentId);
		if (agent == null) {
			LOG.warn(String.format("An agent has id: %s is not existing in system", agentId));
			return RestResponseBuilder.error(AgentError.NOT_FOUND);
		}
		// A null active value counts as true, so only an explicit false deactivates the agent.
		isActived = isActived == null ? true : isActived;
		try {
			agentService.activeAgent(agent, isActived);
			return RestResponseBuilder.ok();

		} catch (ServiceException e) {
			// The two exception types map to different errors: ServiceException to
			// SDKError.NOT_AVAIABLE here, and IllegalStateException below to
			// AgentError.FRAMEWORK_NOT_INSTALLED.
			LOG.error(String.format("An error occurs during activating / deactivating an agent has id (%s). Message %s", agentId, e.getMessage()), e);
			return RestResponseBuilder.error(SDKError.NOT_AVAIABLE);
		} catch (IllegalStateException e) {
			return RestResponseBuilder.error(AgentError.FRAMEWORK_NOT_INSTALLED);
		}
	}

	@RequestMapping(value = "/{id}/scan", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.GET)
	public ResponseEntity<?> scanAgentTestDirectory(@PathVariable("id") Long agentId) {
		if (agentId == null) {
			return RestResponseBuilder.preconditionFailed(PreconditionError.BAD_REQUEST_DATA);
		}

		Agent agent = agentService.getAgent(agentId);
		if (agent == null) {
			LOG.warn(String.format("An agent has id: %s is not existing in system", agentId));
			return RestResponseBuilder.error(AgentError.NOT_FOUND);
		}

		try {
			return RestResponseBuilder.ok(agentService.scanAgentTestDirectory(agent));
		} catch(Exception e) {
			LOG.error(String.format("An error occurs during scanning an agent has id (%s). Message %s", agentId, e.getMessage()), e);
			return RestResponseBuilder.error();
		}
	}

	@RequestMapping(value = "/{id}/log/{log}", method = RequestMethod.GET)
	public ResponseEntity<?> getAgentConsoleLog(@PathVariable("id") Long agentId, @PathVariable("log") String logName) {
		if (agentId == null) {
			return RestResponseBuilder.preconditionFailed(PreconditionError.BAD_REQUEST_DATA);
		}

		Agent agent = agentService.getAgent(agentId);
		if (agent == null) {
			LOG.warn(String.format("An agent has id: %s is not existing in system", agentId));
			return RestResponseBuilder.error(AgentError.NOT_FOUND);
		}
		
		// Every matched log is returned as text/plain with status 200; the builder is made before
		// the name is checked but only used on a match.
		ResponseEntity.BodyBuilder builder = ResponseEntity.ok().contentType(MediaType.TEXT_PLAIN);

		// Names are compared exactly and case-sensitively, e.g. "Console" matches none of the
		// three and falls through to the generic error.
		if (CONSOLE_LOG.equals(logName)) {
			return builder.body(agentService.getAgentConsoleLog(agent));
		} else if (ERROR_LOG.equals(logName)) {
			return builder.body(agentService.getAgentErrorLog(agent));
		} else if (AGENT_LOG.equals(logName)) {
			return builder.body(agentService.getAgentLog(agent));
		}
		
		return RestResponseBuilder.error();
	}
	
	/** run agent
	 *  parameter:
	 *   agentId: id of agent
	 */
	@RequestMapping(value = "/run", method = RequestMethod.GET)
	public ResponseEntity<?> runAgent(@RequestParam(value = "agentId", required = false) Long agentId) {
		// A null or zero agentId skips the lookup and passes 0L to runNow; any other id must
		// exist, or the endpoint answers 404 with no body.
		if (agentId != null && !agentId.equals(0L)) { // run specify agent
			Agent agent = agentService.getAgent(agentId);
			if (agent == null) {
				LOG.warn(String.format("An agent has id: %s is not existing in system", agentId));
				return ResponseEntity.notFound().build();
			}
			// Passes the stored agent's id rather than the request value.
			agentService.runNow(agent.getId());
		} else {
			agentService.runNow(0L);
		}
		// The response is 200 with no body once runNow returns; nothing about the run's outcome is
		// reported here.
		return ResponseEntity.ok().build();
	}

}
