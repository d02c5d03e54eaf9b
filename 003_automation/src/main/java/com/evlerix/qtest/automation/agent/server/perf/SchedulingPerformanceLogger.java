/*
 * Writes debug performance records that follow hosts and jobs through three scheduling stages:
 * schedule check, schedule ping and job execution. Each put method draws a fresh tracking id from
 * one shared counter and returns it. The caller passes that id to the matching start and done
 * methods, so the records of one trip through a queue can be matched in the log. Every record goes
 * through PerformanceLogger and starts with a fixed tag such as SCH-PING-START, followed by the
 * tracking id.
 */
package com.evlerix.qtest.automation.agent.server.perf;

import com.evlerix.qtest.automation.domain.HostIdentifier;
import com.evlerix.qtest.automation.domain.JobIdentifier;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.qas.api.internal.util.Dates;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SchedulingPerformanceLogger
{
    private PerformanceLogger logger;
    /**
     * Only the three put methods advance this counter. getAndIncrement hands out 0, 1, 2 and so
     * on, so concurrent callers on different threads each get their own id.
     */
    private final AtomicLong currentTrackingId = new AtomicLong();
    
    @Autowired
    public SchedulingPerformanceLogger( PerformanceLogger logger )
    {
        this.logger = logger;
    }
    
    public long hostSentToScheduleCheckQueue( HostIdentifier host )
    {
        long trackingId = currentTrackingId.getAndIncrement();
        logger.log( "SCH-CHECK-QUEUE-PUT {} {} {}", trackingId, host.guid(), host.hostName() );
        return trackingId;
    }
    
    
    public void pickupHostForScheduleCheck( long trackingId, HostIdentifier host )
    {
        logger.log( "SCH-CHECK-START {} {} {}", trackingId, host.guid(), host.hostName() );
    }
    
    public void postingMessageAboutScheduleCheckCompletion( long trackingId, HostIdentifier host )
    {
        logger.log( "SCH-CHECK-DONE {} {} {}", trackingId, host.guid(), host.hostName() );
    }
    
    public long sendToSchedulePingQueue( HostIdentifier host )
    {
        long trackingId = currentTrackingId.getAndIncrement();
        logger.log( "SCH-PING-QUEUE-PUT {} {} {}", trackingId, host.guid(), host.hostName() );
        return trackingId;
    }
    
    public void pickupHostForSchedulePing( long trackingId, HostIdentifier host )
    {
        logger.log( "SCH-PING-START {} {} {}", trackingId, host.guid(), host.hostName() );
    }
    
    public void schedulePingCompletion( long trackingId, HostIdentifier host, Date pingTime )
    {
        // A null pingTime is logged as a failed ping under the ERROR tag. Any other value is
        // logged as the received time in ISO 8601 form.
        if ( pingTime == null )
        {
            logger.log( "SCH-PING-DONE-WITH-ERROR {} {} {}", trackingId, host.guid(), host.hostName() );
        }
        else
        {
            logger.log( "SCH-PING-DONE {} {} {} - RECEIVED TIME {}", trackingId, host.guid(), host.hostName(),
                Dates.getInstance().formatIso8601DateTime( pingTime ) );
        }
    }
    
    public long sendToExecuteJobQueue( JobIdentifier job )
    {
        long trackingId = currentTrackingId.getAndIncrement();
        // Job records carry host guid, agent id, job detail id and job instance id after the
        // tracking id, whereas host records carry only guid and host name.
        logger.log( "SCH-EXECUTE-JOB-PUT {} {} {} {} {}", trackingId, job.getHostGuid(), job.getAgentId(),
            job.getJobDetailId(), job.getJobInstanceId() );
        return trackingId;
    }
    
    public void pickupJobForExecuting( long trackingId, JobIdentifier job )
    {
        logger.log( "SCH-EXECUTE-JOB {} {} {} {} {}", trackingId, job.getHostGuid(), job.getAgentId(),
            job.getJobDetailId(), job.getJobInstanceId() );
    }
    
    public void executeJobCompletion( long trackingId, JobIdentifier job )
    {
        logger.log( "SCH-EXECUTE-JOB-DONE {} {} {} {} {}", trackingId, job.getHostGuid(), job.getAgentId(),
            job.getJobDetailId(), job.getJobInstanceId() );
    }
    
}
