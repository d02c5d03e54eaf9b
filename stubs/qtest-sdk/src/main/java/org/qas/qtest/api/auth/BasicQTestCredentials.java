// Stand-in for the remote test-management server's client SDK: a fixed token.
package org.qas.qtest.api.auth;

public class BasicQTestCredentials implements QTestCredentials {

    private final String token;

    public BasicQTestCredentials(String token) {
        this.token = token;
    }

    @Override
    public String getToken() {
        return token;
    }
}
