package com.evlerix.qtest.automation.plugin.api.task;

import java.io.InputStream;
import java.util.Map;

/**
 * Output sink for a task run; JobConsoleLogger forwards each of its calls here through the shared
 * context.
 */
public interface Console {
    /**
     * Prints a line of message to the console.
     *
     * @param msg message to print to console.
     */
    void printLine(String msg);

    /**
     * Stream counterpart of printLine for error output; readOutputOf is the one for normal output.
     */
    void readErrorOf(InputStream in);

    void readOutputOf(InputStream in);

    /**
     * Prints environment variables into agent's console.
     *
     * @param env          environment variable maps want to display.
     * @param envSpecifier environment variable specifier.
     */
    void printEnvironment(Map<String, String> env, SecureEnvironmentVarSpecifier envSpecifier);

    /**
     * Console uses this API to check whether an environment variable has been purposefully marked as secured.
     */
    interface SecureEnvironmentVarSpecifier {
        /**
         * Invoked by console to check whether an environment variable should be secured or not.
         *
         * @param key the name of environment variable.
         * @return {@code true} if this environment variable is secured. Otherwise {@code false}.
         */
        boolean isSecure(String key);
    }
}
