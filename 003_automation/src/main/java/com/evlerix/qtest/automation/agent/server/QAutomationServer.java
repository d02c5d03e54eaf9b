/*
 * Assembles and runs the embedded Jetty server for a WebAppContext supplied by the caller, reading
 * host, port, path and config-file settings from SystemEnvironment. start() registers the
 * subprocess exit hook and then builds the server through configureServer. That method adds JMX
 * support, one HTTP connector and the web app, and last applies an optional Jetty XML file. If
 * Jetty marks the web app unavailable after starting, startup stops the server and throws. The web
 * app also gets a stop servlet that calls back into this object's stop().
 */
package com.evlerix.qtest.automation.agent.server;

import com.evlerix.qtest.automation.util.SubprocessLogger;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;

public class QAutomationServer {
	private static final Logger LOG = Logger.getLogger(QAutomationServer.class);
	
    private SystemEnvironment systemEnvironment;
    private JettyServer server;
    protected SubprocessLogger subprocessLogger;
    private WebAppContext webAppContext;

    public QAutomationServer(SystemEnvironment systemEnvironment, WebAppContext webAppContext) {
        this.systemEnvironment = systemEnvironment;
        this.subprocessLogger = new SubprocessLogger();
        this.webAppContext = webAppContext;
    }

    public void start() throws Exception {
        subprocessLogger.registerAsExitHook("Following processes were alive at shutdown: ");
        startServer();
    }

    /**
     * server is assigned only in startServer, so stop() needs a prior start().
     */
    public void stop() throws Exception {
        server.stop();
    }

    protected void startServer() throws Exception {
        server = configureServer();
        server.start();

        // Jetty can mark a web app unavailable instead of letting start() throw, so the failure is
        // read from the context here.
        Throwable unavailableException = server.webAppContext().getUnavailableException();
        if (unavailableException != null) {
            server.stop();
            LOG.error("ERROR: Failed to start qTest Automation server.", unavailableException);
            throw new RuntimeException("Failed to start qTest Automation server.", unavailableException);
        }
        
        LOG.info("Starting jetty server at URL: " + "http://" + systemEnvironment.getListenHost() + ":" + systemEnvironment.getServerPort() + systemEnvironment.getWebappContextPath());
    }

    JettyServer configureServer() throws Exception {
        JettyServer server = createServer();
        server.registerContainer(createMBeanServer());
        server.addConnector(createHttpConnector(server.getServer()));
        server.addWebAppContext(configureWebAppContext(webAppContext));
        // The XML file is applied after the programmatic setup, so its settings take effect on top
        // of the connector and handlers configured above.
        reconfigureServer(server);
        server.setStopAtShutdown(true);
        return server;
    }

    WebAppContext configureWebAppContext(WebAppContext webAppContext) {
        webAppContext.setContextPath(systemEnvironment.getWebappContextPath());
        // When true, the web app looks classes up in the parent class loader first.
        webAppContext.setParentLoaderPriority(systemEnvironment.getParentLoaderPriority());
        addAssetsContextInitParams(webAppContext);
        addStopServlet(webAppContext);
        return webAppContext;
    }

    private void addAssetsContextInitParams(WebAppContext context) {
        context.setInitParameter("assets.root", "/public");
    }

    private Connector createHttpConnector(Server server) {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(systemEnvironment.getListenHost());
        connector.setPort(systemEnvironment.getServerPort());
        return connector;
    }

    private MBeanContainer createMBeanServer() {
        // Wrapping the platform MBean server exposes Jetty's components in the same JMX server as
        // the JVM's own beans.
        MBeanServer platformMBeanServer = ManagementFactory.getPlatformMBeanServer();
        return new MBeanContainer(platformMBeanServer);
    }

    private JettyServer createServer() {
    	return new JettyServer(new Server());
    }

    private void addStopServlet(WebAppContext context) {
        ServletHolder holder = new ServletHolder();
        holder.setServlet(new StopJettyFromLocalhostServlet(this));
        // The mapping is relative to the context path set above.
        context.addServlet(holder, "/server/stop");
    }

    private void reconfigureServer(JettyServer server) throws Exception {
        File jettyConfigFile = systemEnvironment.getJettyConfigFile();

        if (jettyConfigFile.exists()) {
            LOG.info("[Startup] Configuring jetty using " + jettyConfigFile.getAbsolutePath());
            FileInputStream stream = new FileInputStream(jettyConfigFile);
            try {
                new XmlConfiguration(stream).configure(server.getServer());
            } finally {
                IOUtils.closeQuietly(stream);
            }
        } else {
            LOG.info(String.format("[Startup] No custom jetty configuration (%s) found, using defaults.", jettyConfigFile.getAbsolutePath()));
        }
    }
}
