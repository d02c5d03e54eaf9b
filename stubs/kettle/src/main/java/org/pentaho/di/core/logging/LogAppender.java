/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.core.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands every log line of every job to the listeners added to it. */
public class LogAppender {
  private final List<LogListener> listeners = new CopyOnWriteArrayList<>();

  public void addLoggingEventListener(LogListener listener) {
    listeners.add(listener);
  }

  public void removeLoggingEventListener(LogListener listener) {
    listeners.remove(listener);
  }

  public void log(String line) {
    for (LogListener listener : listeners) {
      listener.log(line);
    }
  }
}
