/*
 * Lets a local client shut the server down over HTTP. service() handles every request method and
 * ignores callers whose address Systems.isLocalIpAddress rejects; for the rest it starts a
 * background thread. That thread waits one second so the current response can finish, stops the
 * QAutomationServer passed in, and exits the JVM with status 0.
 */
package com.evlerix.qtest.automation.agent.server;

import com.evlerix.qtest.automation.util.Systems;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class StopJettyFromLocalhostServlet extends HttpServlet {

    private static final long serialVersionUID = 5485196211525358644L;
    private static final Logger LOG = Logger.getLogger(StopJettyFromLocalhostServlet.class);
    private final QAutomationServer server;

    public StopJettyFromLocalhostServlet(QAutomationServer server) {
        this.server = server;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        LOG.info("Received request to stop jetty. Request is from: " + req.getRemoteHost());
        if (!Systems.isLocalIpAddress(req.getRemoteAddr())) {
            LOG.info("Rejecting request to shutdown Jetty from " + req.getRemoteHost());
            // Nothing is written, so the rejected caller gets an empty response and the server
            // keeps running.
            return;
        }

        try {
            new Thread() {
                public void run() {
                    waitOneSecondForJettyToReturnAProperReturnCodeToHttpclient();
                    try {
                        LOG.info("[Shutdown] Stopping jetty...");
                        server.stop();
                        LOG.info("[Shutdown] Jetty stopped.");
                        System.exit(0);
                    } catch (Exception e) {
                        // If stopping fails, the exit is skipped and the process stays alive.
                        LOG.info("[Shutdown] Cannot stop Jetty", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            LOG.debug("Error servicing request", e);
        }

    }

    private void waitOneSecondForJettyToReturnAProperReturnCodeToHttpclient() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(e);
            }
        }
    }

}
