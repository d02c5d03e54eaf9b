package com.evlerix.qtest.automation.remote.work;

import java.io.IOException;

/**
 * Where a job's console output ends up.
 */
public interface ConsoleAppender {
    void append(String content) throws IOException;
}
