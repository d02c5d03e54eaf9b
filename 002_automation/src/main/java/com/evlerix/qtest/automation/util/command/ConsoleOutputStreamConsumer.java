package com.evlerix.qtest.automation.util.command;

/**
 * An optional interface to be used when a executable has been started.
 * 
 */
public interface ConsoleOutputStreamConsumer<OutConsumer extends StreamConsumer, ErrorConsumer extends StreamConsumer>
{
    /**
     * Pass along the standard output to the consumer.
     */
    void stdOutput( String line );

    /**
     * Pass along the standard error stream to the consumer.
     * 
     */
    void errorOutput( String line );

}
