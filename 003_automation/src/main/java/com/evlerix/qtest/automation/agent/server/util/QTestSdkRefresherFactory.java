/*
 * Builds qTest SDK service clients that share one ClientConfiguration and one credentials
 * provider, with settings loaded from the SDK properties file at construction. The token is held
 * in three places: a volatile field, the properties and the configuration. setToken updates all
 * three, and the provider reads the field on every getCredentials call. refreshToken authenticates
 * against a URL, stores the new endpoint and token, and writes the properties back to the same
 * file; shutdown also saves them.
 */
package com.evlerix.qtest.automation.agent.server.util;

import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.qas.api.ClientConfiguration;
import org.qas.api.http.Protocol;
import org.qas.qtest.api.auth.BasicQTestCredentials;
import org.qas.qtest.api.auth.QTestCredentials;
import org.qas.qtest.api.auth.QTestCredentialsProvider;
import org.qas.qtest.api.services.authenticate.AuthenticateService;
import org.qas.qtest.api.services.authenticate.AuthenticateServiceClient;
import org.qas.qtest.api.services.authenticate.model.AuthenticateRequest;
import org.qas.qtest.api.services.design.TestDesignServiceAsync;
import org.qas.qtest.api.services.design.TestDesignServiceAsyncClient;
import org.qas.qtest.api.services.execution.TestExecutionServiceAsync;
import org.qas.qtest.api.services.execution.TestExecutionServiceAsyncClient;
import org.qas.qtest.api.services.host.HostServiceAsync;
import org.qas.qtest.api.services.host.HostServiceAsyncClient;
import org.qas.qtest.api.services.project.ProjectServiceAsync;
import org.qas.qtest.api.services.project.ProjectServiceAsyncClient;

public class QTestSdkRefresherFactory {

    private static final Logger LOG = Logger.getLogger(QTestSdkRefresherFactory.class);
    private final Properties properties;
    private final SystemEnvironment systemEnvironment;
    private final ClientConfiguration configuration;
    private final QTestCredentialsProvider credentialsProvider;
    /**
     * Volatile so that a token set on one thread is seen by getCredentials on another.
     */
    private volatile String token;

    /**
     * properties must exist before resolveConfiguration runs, because it loads into it; a missing
     * or unreadable file makes the constructor throw IOException.
     */
    public QTestSdkRefresherFactory(SystemEnvironment systemEnvironment) throws IOException {
        this.systemEnvironment = systemEnvironment;
        properties = new Properties();
        configuration = resolveConfiguration(systemEnvironment);

        credentialsProvider = new QTestReloadableCredentialsProvider();
    }

    public QTestSdkRefresherFactory setToken(String token) {
        this.token = token;
        // A null token makes Properties.put throw NullPointerException after the field has already
        // been set.
        properties.put("qTest.token", token);
        configuration.setProperty("qTest.token", token);
        return this;
    }

    /**
     * Any failure, a rejected login included, is logged with the URL and username and rethrown
     * wrapped in IllegalStateException; the endpoint and token change only after authenticate has
     * returned.
     */
    public QTestSdkRefresherFactory refreshToken(String url, String username, String password)
            throws IllegalStateException {
        try {
            AuthenticateService authenticateService = new AuthenticateServiceClient(configuration);
            // The URL is set only on this short-lived auth client; the shared configuration gets
            // it below through setEndpoint.
            authenticateService.setEndpoint(url);
            String newToken = authenticateService.authenticate(
                    new AuthenticateRequest().withUsername(username).withPassword(password));
            if (LOG.isInfoEnabled()) {
                LOG.info("[SDK Service] Token obtained from qTest service");
            }

            setEndpoint(url).setToken(newToken);
            // Persists the endpoint and token so the next construction loads them; a write error
            // is only logged, so this call still returns normally.
            saveConfiguration();
            return this;
        } catch (Exception e) {
            LOG.warn(
                    String.format(
                            "[SDK Service] An error occurs during refreshing qTest token from URL: %s, username: %s",
                            url, username),
                    e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the endpoint to both the live configuration and the properties that get persisted;
     * nothing reaches the file until refreshToken or shutdown saves it.
     */
    public QTestSdkRefresherFactory setEndpoint(String endpoint) {
        configuration.setProperty("service.endpoint", endpoint);
        properties.put("service.endpoint", endpoint);
        return this;
    }

    public QTestCredentialsProvider credentialsProvider() {
        return this.credentialsProvider;
    }

    public ClientConfiguration clientConfiguration() {
        return this.configuration;
    }

    /**
     * Each create call builds a new client on the same provider and configuration objects rather
     * than on copies.
     */
    public HostServiceAsync createHostService() {
        return new HostServiceAsyncClient(credentialsProvider(), clientConfiguration());
    }

    public TestDesignServiceAsync createTestDesignService() {
        return new TestDesignServiceAsyncClient(credentialsProvider(), clientConfiguration());
    }

    public ProjectServiceAsync createProjectService() {
        return new ProjectServiceAsyncClient(credentialsProvider(), clientConfiguration());
    }

    public TestExecutionServiceAsync createTestExecutionService() {
        return new TestExecutionServiceAsyncClient(credentialsProvider(), clientConfiguration());
    }

    /**
     * Only persists the current properties; no created client is closed here.
     */
    public void shutdown() {
        saveConfiguration();
    }

    private void saveConfiguration() {
        FileWriter writer = null;
        try {
            // append=false replaces the whole file; Properties.store writes every loaded key back,
            // plus the comment line and a timestamp line.
            writer = new FileWriter(systemEnvironment.getQTestSdkPropertiesFile(), false);
            properties.store(writer, "QTest SDK service configuration");
        } catch (IOException e) {
            LOG.warn("Could not saving the qTest configuration, message: " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    private ClientConfiguration resolveConfiguration(SystemEnvironment systemEnvironment)
            throws IOException {
        FileInputStream stream = new FileInputStream(systemEnvironment.getQTestSdkPropertiesFile());
        try {
            properties.load(stream);
        } finally {
            IOUtils.closeQuietly(stream);
        }

        // An absent token becomes the empty string, so right after loading the field is never
        // null.
        this.token = properties.getProperty("qTest.token", "");
        if (LOG.isInfoEnabled()) {
            LOG.info("[SDK Service] Current qTest token loaded");
        }

        // Numbers are parsed with Integer.valueOf and the protocol with Protocol.valueOf, so a
        // non-numeric value or an unknown protocol name throws from the constructor. Absent keys
        // fall back to 50000 for both timeouts, 20 connections, 3 retries and HTTPS. The socket
        // timeout key is socket-timeout, without the client. prefix the other keys use.
        return new ClientConfiguration()
                .withConnectionTimeout(
                        Integer.valueOf(
                                properties.getProperty(
                                        "client.connection-timeout",
                                        "50000")))
                .withMaxConnections(
                        Integer.valueOf(
                                properties.getProperty(
                                        "client.max-connections", "20")))
                .withMaxErrorRetry(
                        Integer.valueOf(
                                properties.getProperty(
                                        "client.max-error-retry", "3")))
                .withProtocol(
                        Protocol.valueOf(
                                properties.getProperty(
                                        "client.protocol",
                                        "HTTPS")))
                .withSocketTimeout(
                        Integer.valueOf(
                                properties.getProperty(
                                        "socket-timeout", "50000")))
                .withProperty(
                        "service.endpoint",
                        properties.getProperty(
                                "service.endpoint",
                                "sdk-endpoint.example"))
                .withProperty(
                        "qTest.token",
                        properties.getProperty("qTest.token", ""));
    }

    /**
     * As a non-static inner class it reads the enclosing factory's token on each getCredentials
     * call; refresh does nothing, so a new token arrives only through setToken or refreshToken.
     */
    public class QTestReloadableCredentialsProvider implements QTestCredentialsProvider {

        @Override
        public QTestCredentials getCredentials() {
            return new BasicQTestCredentials(token);
        }

        @Override
        public void refresh() {}
    }
}
