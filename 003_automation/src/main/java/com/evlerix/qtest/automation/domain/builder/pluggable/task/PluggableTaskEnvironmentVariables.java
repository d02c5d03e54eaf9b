/*
 * Shows an environment variable context to plugin tasks as a read-only map plus a check for which
 * names are secure. writeTo prints that map through the console and passes the specifier, so the
 * console can tell secure entries apart.
 */
package com.evlerix.qtest.automation.domain.builder.pluggable.task;

import com.evlerix.qtest.automation.plugin.api.task.Console;
import com.evlerix.qtest.automation.plugin.api.task.EnvironmentVariables;
import com.evlerix.qtest.automation.util.command.EnvironmentVariableContext;

import java.util.Collections;
import java.util.Map;

public class PluggableTaskEnvironmentVariables implements EnvironmentVariables {
    private final Console.SecureEnvironmentVarSpecifier secureEnvironmentVarSpecifier;
    private final Map<String, String> environmentVariableMap;

    public PluggableTaskEnvironmentVariables(final EnvironmentVariableContext variableContext) {
        // The properties are taken once, at construction, and cannot be modified through this
        // wrapper.
        this.environmentVariableMap = Collections.unmodifiableMap(variableContext.getProperties());
        this.secureEnvironmentVarSpecifier = new Console.SecureEnvironmentVarSpecifier() {
            @Override
            public boolean isSecure(String s) {
                // Each check is asked of the live context rather than computed ahead of time.
                return variableContext.isPropertySecure(s);
            }
        };
    }

    @Override
    public Map<String, String> asMap() {
        return this.environmentVariableMap;
    }

    @Override
    public void writeTo(Console console) {
        console.printEnvironment(this.environmentVariableMap, secureEnvironmentVarSpecifier);
    }

    @Override
    public Console.SecureEnvironmentVarSpecifier secureEnvSpecifier() {
        return this.secureEnvironmentVarSpecifier;
    }
}
