package com.evlerix.qtest.automation.util.command;

/**
 * Interface to consume the output stream from a process.
 * 
 */
public interface StreamConsumer
{

    /**
     * Consume produced lines from a stream, as they are produced.
     *
     * @param line the line to consume.
     */
    void consumeLine( String line );
}
