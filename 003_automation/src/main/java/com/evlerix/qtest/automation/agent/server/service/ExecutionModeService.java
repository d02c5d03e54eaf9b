/*
 * Supplies the fixed set of execution modes the agent offers: command line, Ant and Maven, in that
 * order. The list is built once when the class loads, and the same unmodifiable instance is
 * returned on every call.
 */
package com.evlerix.qtest.automation.agent.server.service;

import com.evlerix.qtest.automation.domain.execution.AntExecutionMode;
import com.evlerix.qtest.automation.domain.execution.CommandLineExecutionMode;
import com.evlerix.qtest.automation.domain.execution.ExecutionMode;
import com.evlerix.qtest.automation.domain.execution.MavenExecutionMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class ExecutionModeService {
	private static final Logger LOG = Logger.getLogger(ExecutionModeService.class);

	private static List<ExecutionMode> DEFAULT_EXECUTION_MODES;

	static {
		List<ExecutionMode> list = new ArrayList<ExecutionMode>(3);
		list.add(new CommandLineExecutionMode());
		list.add(new AntExecutionMode());
		list.add(new MavenExecutionMode());

		// The wrapper makes add or remove calls by callers throw UnsupportedOperationException, so
		// the shared static list stays the same across all requests.
		DEFAULT_EXECUTION_MODES = Collections.unmodifiableList(list);
	}

	public List<ExecutionMode> getAllModes() {
		return DEFAULT_EXECUTION_MODES;
	}
}
