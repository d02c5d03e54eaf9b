/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.core.logging;

/** Receives each log line that jobs write. */
public interface LogListener {
  void log(String line);
}
