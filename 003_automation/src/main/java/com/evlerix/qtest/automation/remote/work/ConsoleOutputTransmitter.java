/*
 * Buffers console lines from a process and passes them to a ConsoleAppender in batches. A daemon
 * timer flushes every second, and stop cancels the timer and flushes whatever remains. consumeLine
 * and flush share the buffer, which is also their lock.
 */
package com.evlerix.qtest.automation.remote.work;

import com.evlerix.qtest.automation.util.SystemEnvironment;
import com.evlerix.qtest.automation.util.command.StreamConsumer;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Collects console lines and hands them to the appender in batches, once a second and on stop.
 */
public class ConsoleOutputTransmitter implements StreamConsumer {
    private static final Logger LOG = Logger.getLogger(ConsoleOutputTransmitter.class);
    private static final long FLUSH_INTERVAL_MILLIS = 1000;

    private final ConsoleAppender appender;
    private final StringBuilder buffer = new StringBuilder();
    /**
     * A daemon timer, so a transmitter that is never stopped does not keep the JVM alive.
     */
    private final Timer timer = new Timer("ConsoleOutputTransmitter", true);

    public ConsoleOutputTransmitter(ConsoleAppender appender, SystemEnvironment systemEnvironment) {
        this.appender = appender;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                flush();
            }
        }, FLUSH_INTERVAL_MILLIS, FLUSH_INTERVAL_MILLIS);
    }

    @Override
    public void consumeLine(String line) {
        synchronized (buffer) {
            buffer.append(line);
            // Each line is stored with exactly one trailing newline; a line that already ends in
            // one gets nothing added.
            if (!line.endsWith("\n")) {
                buffer.append('\n');
            }
        }
    }

    private void flush() {
        synchronized (buffer) {
            if (buffer.length() == 0) {
                return;
            }
            try {
                appender.append(buffer.toString());
                // Cleared only after a successful append, so after an IOException the text stays
                // and is sent again with the next flush, together with newer lines.
                buffer.setLength(0);
            } catch (IOException e) {
                LOG.warn("Could not write the console output: " + e.getMessage());
            }
        }
    }

    public void stop() {
        // The timer is cancelled before the last flush; a timer task already running may still
        // finish, and the buffer lock keeps the two flushes from overlapping.
        timer.cancel();
        flush();
    }
}
