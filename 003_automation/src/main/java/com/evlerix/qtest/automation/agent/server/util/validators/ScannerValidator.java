/*
 * Prepares the agent's scanner base directory under the user directory. An existing path must be a
 * directory the process can read, write and execute, and its contents are then deleted. A missing
 * one is created with mkdirs. Each failure adds an error to the passed Validation and returns what
 * addError gives back, while success returns Validation.SUCCESS.
 */
package com.evlerix.qtest.automation.agent.server.util.validators;

import com.evlerix.qtest.automation.util.SystemEnvironment;
import com.evlerix.qtest.automation.util.validators.Validation;
import com.evlerix.qtest.automation.util.validators.Validator;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ScannerValidator implements Validator {

    private SystemEnvironment systemEnvironment;

    public ScannerValidator(SystemEnvironment systemEnvironment) {
        this.systemEnvironment = systemEnvironment;
    }

    @Override
    public Validation validate(Validation validation) {
        File agentScannerBasePath = new File(systemEnvironment.getUserDirectory(), systemEnvironment.getScanBasePath().getPath());
        // The checks run in order: type, then permissions, then cleaning, so a plain file or an
        // unwritable directory is never cleaned.
        if (agentScannerBasePath.exists()) {
            if (!agentScannerBasePath.isDirectory()) {
                return validation.addError(new RuntimeException(String.format("The scanner directory (%s) is not a directory", agentScannerBasePath.getAbsolutePath())));
            }

            if (!(agentScannerBasePath.canRead() && agentScannerBasePath.canWrite() && agentScannerBasePath.canExecute())) {
                return validation.addError(new IllegalStateException(String.format("The scanner base dir (%s) could not read/write and execute", agentScannerBasePath.getAbsolutePath())));
            }

            // force delete all files left in the scanner directory.
            try {
                // cleanDirectory deletes everything inside, subdirectories included, but keeps the
                // directory itself; if it fails partway, some files may already be gone.
                FileUtils.cleanDirectory(agentScannerBasePath);
            } catch (IOException e) {
                // The IOException is kept as the cause, so its stack trace survives alongside the
                // message.
                return validation.addError(new RuntimeException(String.format("Could not clean the scanner dir (%s). Message %s",
                        agentScannerBasePath.getAbsolutePath(),
                        e.getMessage()
                ), e));
            }
            return Validation.SUCCESS;
        }

        if (agentScannerBasePath.mkdirs()) {
            return Validation.SUCCESS;
        }

        return validation.addError(new IllegalStateException("Could not create scanner base directory."));
    }


}
