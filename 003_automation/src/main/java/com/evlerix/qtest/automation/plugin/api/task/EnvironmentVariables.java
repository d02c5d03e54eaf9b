package com.evlerix.qtest.automation.plugin.api.task;

import java.util.Map;

/**
 * Supplies both the variable values and the specifier that JobConsoleLogger passes to
 * Console.printEnvironment to decide which keys are secured.
 */
public interface EnvironmentVariables {
    /**
     * Converts the environment variables into a {@link Map map} of string to string mapping.
     *
     * @return environment variables as a map of string to string mapping.
     */
    Map<String, String> asMap();

    /**
     * Write environment variable to the {@link Console console}.
     *
     * @param console console to print the environment variable.
     */
    void writeTo(Console console);

    /**
     * Specifies secure the environment variable.
     *
     * @return an {@link Console.SecureEnvironmentVarSpecifier environment variable specifier}.
     */
    Console.SecureEnvironmentVarSpecifier secureEnvSpecifier();
}
