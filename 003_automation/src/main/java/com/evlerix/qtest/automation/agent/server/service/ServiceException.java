package com.evlerix.qtest.automation.agent.server.service;

/**
 * A service operation failed; transactions declared with rollbackFor roll back on it.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
