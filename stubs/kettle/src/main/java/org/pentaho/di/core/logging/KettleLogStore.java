/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.core.logging;

public final class KettleLogStore {
  private static final LogAppender APPENDER = new LogAppender();

  private KettleLogStore() {
  }

  public static LogAppender getAppender() {
    return APPENDER;
  }
}
