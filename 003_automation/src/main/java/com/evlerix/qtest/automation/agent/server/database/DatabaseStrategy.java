package com.evlerix.qtest.automation.agent.server.database;

import com.evlerix.qtest.automation.config.DatabaseConfiguration;
import com.evlerix.qtest.automation.database.Database;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.h2.tools.Server;

/**
 * The H2 database in db/h2db, served by this process over TCP on the database port. The login
 * comes from config.properties in the config folder.
 */
public class DatabaseStrategy extends DatabaseConfiguration implements Database {

	private static final Logger LOG = Logger.getLogger(DatabaseStrategy.class);
	private static final String DATABASE_NAME = "automation";

	private Server server;

	public DatabaseStrategy(SystemEnvironment systemEnvironment) {
		super(systemEnvironment);
	}

	@Override
	public Properties loadConfiguration() {
		Properties properties = new Properties();
		File file = new File(systemEnvironment.getConfigDir(), "config.properties");
		if (file.exists()) {
			InputStream stream = null;
			try {
				stream = new FileInputStream(file);
				properties.load(stream);
			} catch (IOException e) {
				LOG.warn("Could not read " + file.getAbsolutePath() + ", using the default database login.", e);
			} finally {
				IOUtils.closeQuietly(stream);
			}
		}
		return properties;
	}

	public synchronized void start() throws SQLException {
		if (server != null) {
			return;
		}
		File baseDirectory = new File(systemEnvironment.getDatabaseDirectory(), "h2db");
		baseDirectory.mkdirs();
		server = Server.createTcpServer("-tcpPort", String.valueOf(systemEnvironment.getDatabaseServerPort()),
				"-baseDir", baseDirectory.getAbsolutePath()).start();
		LOG.info("[Startup] Database server started: " + server.getURL());
	}

	public synchronized void shutdown() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public String getDriverClassName() {
		return "org.h2.Driver";
	}

	public String getUrl() {
		return "jdbc:h2:tcp://localhost:" + systemEnvironment.getDatabaseServerPort() + "/./" + DATABASE_NAME;
	}

	public String getUser() {
		return properties.getProperty("database.user", "sa");
	}

	public String getPassword() {
		return properties.getProperty("database.password", "");
	}

	@Override
	public String getDialect() {
		return "org.hibernate.dialect.H2Dialect";
	}

	@Override
	public boolean isDebugMode() {
		return systemEnvironment.isDatabaseDebugMode();
	}

	public File getDeltasDirectory() {
		return new File(systemEnvironment.getDatabaseDirectory(), "h2deltas");
	}
}
