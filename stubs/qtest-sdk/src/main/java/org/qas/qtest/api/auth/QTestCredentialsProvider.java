// Stand-in for the remote test-management server's client SDK: where clients get their token.
package org.qas.qtest.api.auth;

/** Clients ask for the credentials on every call, so a changed token reaches them at once. */
public interface QTestCredentialsProvider {

    QTestCredentials getCredentials();

    void refresh();
}
