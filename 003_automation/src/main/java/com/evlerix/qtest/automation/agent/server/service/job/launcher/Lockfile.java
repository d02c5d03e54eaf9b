package com.evlerix.qtest.automation.agent.server.service.job.launcher;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * A lock held by the existence of a file: only one holder at a time, across threads and
 * processes.
 */
public class Lockfile {
    private final File file;
    private volatile boolean locked;

    public Lockfile(File file) {
        this.file = file;
    }

    /**
     * Takes the lock when no one holds it.
     *
     * @return false when the file already exists.
     * @throws IOException when the file cannot be created, e.g. its folder is missing.
     */
    public boolean tryLock() throws IOException {
        if (!file.createNewFile()) {
            return false;
        }
        locked = true;
        return true;
    }

    /**
     * Releases the lock if this instance holds it; a lock of another holder stays.
     */
    public void delete() {
        if (locked) {
            locked = false;
            FileUtils.deleteQuietly(file);
        }
    }
}
