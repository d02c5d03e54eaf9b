/*
 * Checks, and if needed creates, the agent's log base directory, resolved as the log base path
 * under the user directory. An existing path passes only if it is a directory the process can
 * read, write and execute. A missing one passes if mkdirs creates it. Each failure adds an error
 * to the passed Validation and returns what addError gives back, while success returns the shared
 * Validation.SUCCESS.
 */
package com.evlerix.qtest.automation.agent.server.util.validators;

import com.evlerix.qtest.automation.util.SystemEnvironment;
import com.evlerix.qtest.automation.util.validators.Validation;
import com.evlerix.qtest.automation.util.validators.Validator;

import java.io.File;

public class LogPathValidator implements Validator {
    private SystemEnvironment systemEnvironment;

    public LogPathValidator(SystemEnvironment systemEnvironment) {
        this.systemEnvironment = systemEnvironment;
    }

    @Override
    public Validation validate(Validation validation) {
        File agentLogBasePath = new File(systemEnvironment.getUserDirectory(), systemEnvironment.getLogBasePath().getPath());
        if (agentLogBasePath.exists()) {
            if (!agentLogBasePath.isDirectory()) {
                return validation.addError(new RuntimeException(String.format("The log directory (%s) is not a directory", agentLogBasePath.getAbsolutePath())));
            }

            if (!(agentLogBasePath.canRead() && agentLogBasePath.canWrite() && agentLogBasePath.canExecute())) {
                return validation.addError(new IllegalStateException(String.format("The log base dir (%s) could not read/write and execute", agentLogBasePath.getAbsolutePath())));
            }

            return Validation.SUCCESS;
        }

        // mkdirs also creates missing parent directories, and it returns false if any creation
        // fails or if the directory already exists by then.
        if (agentLogBasePath.mkdirs()) {
            return Validation.SUCCESS;
        }

        return validation.addError(new IllegalStateException("Could not create log base directory."));
    }
}
