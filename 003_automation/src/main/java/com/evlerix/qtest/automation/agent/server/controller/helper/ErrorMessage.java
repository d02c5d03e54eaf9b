/*
 * Groups the string codes that controllers place in error response bodies, nested by area:
 * preconditions, frameworks, credentials, agents and the remote server. Clients receive these
 * values exactly as written, so changing one changes what callers must match on.
 */
package com.evlerix.qtest.automation.agent.server.controller.helper;

public class ErrorMessage {
    public static class PreconditionError {
        public static String SERIALIZE_FAILED = "precondition.serialize.failed";
        public static String BAD_REQUEST_DATA = "precondition.request.bad_data";
    }

    public static class FrameworkError {
        public static String NOT_FOUND = "framework.error.not_found";
    }

    public static class CredentialError {
        public static String CHANGE_FAILED = "credential.error.change_failed";
    }

    public static class AgentError {
        public static String NOT_FOUND = "agent.error.not_found";
        public static String FRAMEWORK_NOT_INSTALLED = "agent.error.framework_not_installed";
    }

    public static class SDKError {
        public static String NOT_AVAIABLE = "qtestserver.not_avaiable";
        public static String WRONG_AUTHENTICATION = "qtestserver.wrong_authentication";
    }
}
