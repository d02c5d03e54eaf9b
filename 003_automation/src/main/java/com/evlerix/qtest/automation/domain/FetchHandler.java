/*
 * Callback that consumes a fetched input stream and may throw IOException.
 */
package com.evlerix.qtest.automation.domain;

import java.io.IOException;
import java.io.InputStream;

public interface FetchHandler {
    void handle(InputStream stream) throws IOException;
}
