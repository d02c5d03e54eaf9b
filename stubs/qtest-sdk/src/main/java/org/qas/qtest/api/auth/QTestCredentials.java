// Stand-in for the remote test-management server's client SDK: the token a client sends.
package org.qas.qtest.api.auth;

public interface QTestCredentials {

    String getToken();
}
