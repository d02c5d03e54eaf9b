/*
 * Spring bean that reads the version text from a classpath resource once and caches it in a static
 * field, falling back to N/A on any error. At startup it logs that version with the process id,
 * all JVM system properties and all environment variables.
 */
package com.evlerix.qtest.automation.agent.server.util;

import com.jezhumble.javasysmon.JavaSysMon;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
public class ServerVersion implements InitializingBean {
	private static final Logger LOG = Logger.getLogger(ServerVersion.class);
	private static final String NOT_APPLICABLE = "N/A";
	private static String agentVersion = null;

	public String version() {
		// The cache is shared by all instances; until it is set, each call reads the resource
		// again.
		if (agentVersion == null) {
			try {
				ClassPathResource classPathResource = new ClassPathResource("/version/version.txt");
				if (classPathResource != null) {
					InputStream stream = classPathResource.getInputStream();
					try {
						// The file text is used as is, including any trailing newline.
						agentVersion = IOUtils.toString(stream);
					} finally {
						IOUtils.closeQuietly(stream);
					}
				} else {
					agentVersion = NOT_APPLICABLE;
				}
			} catch (Exception e) {
				LOG.error(
						"Got an exception while computing the qTest Automation server version.", e);
				// A missing resource throws from getInputStream and lands here; caching N/A means
				// later calls do not try again.
				agentVersion = NOT_APPLICABLE;
			}
		}
		return agentVersion;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		LOG.info(String.format("[Startup] qTest Automation Version: %s", version()));
		LOG.info(String.format("[Startup] PID: %s", new JavaSysMon().currentPid()));
		LOG.info(String.format("[Startup] JVM properties: %s", System.getProperties()));
		LOG.info(String.format("[Startup] Environment Variables: %s", System.getenv()));
	}
}
