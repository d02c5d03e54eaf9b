/*
 * Sends performance messages, with SLF4J placeholder arguments, at debug level to a logger named
 * PerformanceLogger, so they appear only when that logger has debug enabled.
 */
package com.evlerix.qtest.automation.agent.server.perf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PerformanceLogger
{
    private static final Logger LOG = LoggerFactory.getLogger( "PerformanceLogger" );
    
    public void log( String message, Object... args )
    {
        LOG.debug( message, args);
    }
}
