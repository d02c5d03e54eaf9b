/*
 * Wraps an embedded Jetty Server behind a chainable builder: each configuring method forwards to
 * the server or to a shared handler collection and returns this wrapper. The constructor must run
 * first, since it installs that collection as the server's only handler. addWebAppContext also
 * records the context so that webAppContext() can return it later.
 */
package com.evlerix.qtest.automation.agent.server;

import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

public class JettyServer {
	private final HandlerCollection handlers = new HandlerCollection();
	
	private Server server;
	private WebAppContext webAppContext;
	
	public JettyServer(Server server) {
		this.server = server;
		// Keeps any handler already set on the passed server by moving it into the collection
		// before the collection replaces it.
		if (this.server.getHandler() != null) handlers.addHandler(this.server.getHandler());
		this.server.setHandler(handlers);
	}

	public JettyServer registerContainer(MBeanContainer container) {
		server.addEventListener(container);
		server.addBean(container);
		return this;
	}
	
	public JettyServer addConnector(Connector connector) {
		server.addConnector(connector);
		return this;	
	}
	
	public JettyServer addHandler(Handler handler) {
		handlers.addHandler(handler);
		return this;	
	}

	public Server getServer() {
		return this.server;
	}

	public JettyServer setStopAtShutdown(boolean stopAtShutdown) {
		server.setStopAtShutdown(stopAtShutdown);
		return this;
	}

	public JettyServer start() throws Exception {
		server.start();
		return this;
	}

	public JettyServer stop() throws Exception {
		server.stop();
		return this;
	}

	public JettyServer addWebAppContext(WebAppContext webAppContext) {
		addHandler(webAppContext);
		this.webAppContext = webAppContext;
		return this;
	}
	
	public WebAppContext webAppContext() {
		// Returns null until addWebAppContext has been called.
		return webAppContext;
	}

}
