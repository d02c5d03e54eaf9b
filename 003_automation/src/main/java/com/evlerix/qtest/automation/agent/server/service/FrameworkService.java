/*
 * Transactional facade over FrameworkRepository for listing, installing and removing test
 * frameworks. Installing only sets flags on the stored row. Removing also turns off the agents of
 * that framework through AgentService, so the framework state and the agent activation change in
 * one transaction. The write methods convert Spring's DataAccessException into ServiceException,
 * which is the rollback trigger declared on them.
 */
package com.evlerix.qtest.automation.agent.server.service;

import com.evlerix.qtest.automation.agent.server.domain.Agent;
import com.evlerix.qtest.automation.agent.server.domain.Framework;
import com.evlerix.qtest.automation.agent.server.repository.FrameworkRepository;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FrameworkService {
	private static final Logger LOG = Logger.getLogger(FrameworkService.class);

	@Autowired
	private FrameworkRepository frameworkRepository;

	@Autowired
	private AgentService agentService;

	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public List<Framework> getAll() {
		return frameworkRepository.findAll();
	}

	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public List<Framework> findByInstalled(boolean installed) {
		return frameworkRepository.findByInstalled(installed);
	}

	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public Framework findByPluginId(String pluginId) {
		return frameworkRepository.findByPluginId(pluginId);
	}

	@Transactional
	public boolean installFramework(Long frameworkId) {
		Framework framework = frameworkRepository.findById(frameworkId);
		if (framework == null)
			return false;

		frameworkRepository.update(framework.withDownloaded(true).withInstalled(true));
		return true;
	}

	@Transactional(rollbackFor = ServiceException.class)
	public boolean removeFramework(Long frameworkId) throws ServiceException {
		try {
			Framework framework = frameworkRepository.findById(frameworkId);
			if (framework == null)
				return false;

			// Downloaded stays true while installed is cleared, so the framework still counts as
			// downloaded after removal.
			frameworkRepository.update(framework.withDownloaded(true).withInstalled(false));

			// de-activate all service agents associate with this framework
			deActivateServiceAgents(frameworkId);

			// de-activate all agents of this framework
			return agentService.activeAgents(frameworkId, false);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	@Transactional(rollbackFor = ServiceException.class)
	public void update(Framework framework) throws ServiceException {
		try {
			frameworkRepository.update(framework);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	@Transactional(rollbackFor = ServiceException.class)
	public Framework save(Framework framework) throws ServiceException {
		try {
			return frameworkRepository.save(framework);
		} catch (DataAccessException e) {
			throw new ServiceException(e);
		}
	}

	@Transactional(rollbackFor = ServiceException.class)
	private void deActivateServiceAgents(Long frameworkId) throws ServiceException {
		for (Agent agent : agentService.findByFrameworkId(frameworkId)) {
			agentService.activateServiceAgent(agent, false);
		}
	}

	@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
	public Framework get(Long frameworkId) {
		return frameworkRepository.findById(frameworkId);
	}
}
