/*
 * Checks at start-up that the port can be bound, by opening a server socket on it and closing it
 * again at once; a failure adds a "Port N is already in use" error.
 */
package com.evlerix.qtest.automation.util.validators;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The port must be free for this server to open it.
 */
public class ServerPortValidator implements Validator {

	private final int port;

	public ServerPortValidator(int port) {
		this.port = port;
	}

	@Override
	public Validation validate(Validation validation) {
		ServerSocket socket = null;
		try {
			socket = new ServerSocket(port);
			socket.setReuseAddress(true);
			return Validation.SUCCESS;
		} catch (IOException e) {
			return validation.addError(new IllegalStateException(String.format("Port %s is already in use: %s", port, e.getMessage()), e));
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
