package com.evlerix.qtest.automation.util;

import java.io.File;

/**
 * The agent's settings, read from system properties. The agent server runs with the agent's home
 * folder as its working directory; relative paths below are resolved against it.
 */
public class SystemEnvironment {

    private static final String SERVER_PORT = "agent.server.port";
    private static final String LISTEN_HOST = "agent.server.host";
    private static final String CONFIG_DIR = "agent.config.dir";
    private static final String DATABASE_SERVER_PORT = "agent.database.port";
    private static final String WEBAPP_CONTEXT_PATH = "agent.server.context.path";
    private static final String NUMBER_OF_MATERIAL_CHECK_LISTENER = "agent.schedule.check.listeners";
    private static final String ASSET_BUILD_TIMESTAMP = "agent.assets.timestamp";
    private static final String DATABASE_DEBUG_MODE = "DB_DEBUG_MODE";

    public String getProperty(String name) {
        return System.getProperty(name);
    }

    public File getUserDirectory() {
        return new File(getProperty("user.dir"));
    }

    public int getServerPort() {
        return Integer.getInteger(SERVER_PORT, 6789);
    }

    public String getListenHost() {
        return System.getProperty(LISTEN_HOST, "localhost");
    }

    public int getDatabaseServerPort() {
        return Integer.getInteger(DATABASE_SERVER_PORT, 6790);
    }

    public String getWebappContextPath() {
        return System.getProperty(WEBAPP_CONTEXT_PATH, "/");
    }

    public boolean getParentLoaderPriority() {
        return true;
    }

    public File getConfigDir() {
        String configDir = getProperty(CONFIG_DIR);
        return configDir != null ? new File(configDir) : new File(getUserDirectory(), "config");
    }

    public File getJettyConfigFile() {
        return new File(getConfigDir(), "jetty.xml");
    }

    public File getQTestSdkPropertiesFile() {
        return new File(getConfigDir(), "qtest-sdk-config.properties");
    }

    public File getLoggingConfigFile() {
        return new File(getConfigDir(), "log4j.properties");
    }

    public File getCipherKeyFile() {
        return new File(getConfigDir(), "cipher.key");
    }

    public File getGuidFile() {
        return new File(getConfigDir(), "guid.txt");
    }

    public File getDatabaseDirectory() {
        return new File(getUserDirectory(), "db");
    }

    public boolean isDatabaseDebugMode() {
        return Boolean.getBoolean(DATABASE_DEBUG_MODE);
    }

    public File getLogBasePath() {
        return new File("logs");
    }

    public File getScanBasePath() {
        return new File("scanner");
    }

    public File getLogCollectorLibPath() {
        return new File("lib");
    }

    public int getNumberOfMaterialCheckListener() {
        return Integer.getInteger(NUMBER_OF_MATERIAL_CHECK_LISTENER, 3);
    }

    public long getAssetBuildTimestamp() {
        return Long.getLong(ASSET_BUILD_TIMESTAMP, 0L);
    }

    /**
     * The URL test subprocesses use to reach this server.
     */
    public String getAutomationHostUrl() {
        String contextPath = getWebappContextPath();
        return "http://" + getListenHost() + ":" + getServerPort() + ("/".equals(contextPath) ? "" : contextPath);
    }
}
