package com.evlerix.qtest.automation.util;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * The time as the agent sees it.
 */
public interface Clock {

    Date currentTime();

    DateTime currentDateTime();

    long currentTimeMillis();

    void sleepForMillis(long durationInMillis) throws InterruptedException;

    void sleepForSeconds(long durationInSeconds) throws InterruptedException;

    DateTime timeoutTime(long timeoutValueInMillis);
}
