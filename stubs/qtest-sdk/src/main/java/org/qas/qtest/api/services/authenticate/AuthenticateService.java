// Stand-in for the remote test-management server's client SDK: logs in and hands back a token.
package org.qas.qtest.api.services.authenticate;

import org.qas.qtest.api.services.authenticate.model.AuthenticateRequest;

public interface AuthenticateService {

    /** The server URL for this service, in place of the configuration's "service.endpoint". */
    void setEndpoint(String endpoint);

    /** Returns the access token; throws AuthClientException on bad credentials or any other failure. */
    String authenticate(AuthenticateRequest request);
}
