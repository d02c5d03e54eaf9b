/*
 * Implements Clock on the real system clock, giving the current time as a Date, a Joda DateTime or
 * epoch milliseconds, plus blocking sleeps and deadlines counted from now, with no state kept
 * between calls.
 */
package com.evlerix.qtest.automation.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class SystemTimeClock implements Clock, Serializable
{

   private static final long serialVersionUID = -1874703674968125684L;

   /**
    * A date far in the future: December 31st of the year 9999 at midnight.
    */
   public static final Date ETERNITY;
   static
   {
      Calendar cal = Calendar.getInstance();
      // The date is taken in the default time zone.
      cal.set(9999, Calendar.DECEMBER, 31, 0, 0, 0);
      // Calendar.getInstance starts at the current instant, and set(...) leaves milliseconds
      // alone, so they are zeroed here to keep ETERNITY the same on every run.
      cal.set(Calendar.MILLISECOND, 0); // Normalize the calendar
      ETERNITY = cal.getTime();
   }

   @Override
   public Date currentTime()
   {
      return new Date();
   }

   @Override
   public DateTime currentDateTime()
   {
      return DateTime.now();
   }

   @Override
   public long currentTimeMillis()
   {
      return System.currentTimeMillis();
   }

   @Override
   public void sleepForMillis(final long durationInMillis) throws InterruptedException
   {
      Thread.sleep(durationInMillis);
   }

   @Override
   public void sleepForSeconds(final long durationInSeconds) throws InterruptedException
   {
      // Converts seconds to milliseconds, so 3 seconds sleeps for 3000 ms.
      sleepForMillis(durationInSeconds * 1000);
   }

   @Override
   public DateTime timeoutTime(final long timeoutValueInMillis)
   {
      // The deadline is now plus the given milliseconds, so 5000 gives a time five seconds ahead.
      return DateTime.now().plusMillis((int) timeoutValueInMillis);
   }
}
