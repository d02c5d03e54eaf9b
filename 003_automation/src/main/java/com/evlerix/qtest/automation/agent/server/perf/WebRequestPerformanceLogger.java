/*
 * Writes one debug record per web request through PerformanceLogger, tagged WEB-REQUEST.
 */
package com.evlerix.qtest.automation.agent.server.perf;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WebRequestPerformanceLogger
{
    private PerformanceLogger logger;
    
    @Autowired
    public WebRequestPerformanceLogger( PerformanceLogger logger )
    {
        this.logger = logger;
    }
    
    public void logRequest( String method, String uri, int status, long requestReceivedTime, long duration )
    {
        // The status is written before the method, which is not the order of the parameters. The
        // URI, received time and duration follow.
        logger.log( "WEB-REQUEST {} {} {} {} {}", status, method, uri, requestReceivedTime, duration );
    }
}
