package com.evlerix.qtest.automation.util.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/**
 * Copies a stream line by line to a {@link StreamConsumer} on its own daemon thread, so that a
 * child process never blocks on a full pipe.
 */
public class StreamPumper implements Runnable {
    private static final Logger LOG = Logger.getLogger(StreamPumper.class);

    private final BufferedReader reader;
    private final StreamConsumer consumer;
    private final String prefix;
    private final Thread thread;

    private StreamPumper(InputStream in, StreamConsumer consumer, String prefix, String encoding) {
        Charset charset = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
        this.reader = new BufferedReader(new InputStreamReader(in, charset));
        this.consumer = consumer;
        this.prefix = prefix == null ? "" : prefix;
        this.thread = new Thread(this, "StreamPumper");
        this.thread.setDaemon(true);
    }

    public static StreamPumper pump(InputStream in, StreamConsumer consumer, String prefix, String encoding) {
        StreamPumper pumper = new StreamPumper(in, consumer, prefix, encoding);
        pumper.thread.start();
        return pumper;
    }

    @Override
    public void run() {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                consumer.consumeLine(prefix + line);
            }
        } catch (IOException e) {
            // The stream closes when the process is destroyed; nothing more can be read.
            LOG.debug("Stream closed while pumping: " + e.getMessage());
        } catch (RuntimeException e) {
            LOG.warn("Stream consumer failed", e);
        }
    }

    /**
     * Waits until the whole stream has been handed to the consumer.
     */
    public void readToEnd() {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
