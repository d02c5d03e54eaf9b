// Stand-in for the remote test-management server's client SDK: the HTTP client of the login service.
package org.qas.qtest.api.services.authenticate;

import org.json.JSONObject;
import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.internal.ServiceClient;
import org.qas.qtest.api.services.authenticate.model.AuthenticateRequest;

public class AuthenticateServiceClient extends ServiceClient implements AuthenticateService {

    /** Sends no token: the login needs none. */
    public AuthenticateServiceClient(ClientConfiguration configuration) {
        super(null, configuration);
    }

    @Override
    public void setEndpoint(String endpoint) {
        overrideEndpoint(endpoint);
    }

    @Override
    public String authenticate(AuthenticateRequest request) {
        return call("POST", "/api/login", request.toJson(), response -> {
            String token = ((JSONObject) response).getString("accessToken");
            if (token.isEmpty()) {
                throw new IllegalArgumentException("empty accessToken");
            }
            return token;
        });
    }
}
