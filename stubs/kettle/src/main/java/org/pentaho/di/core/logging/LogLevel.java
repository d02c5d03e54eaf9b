/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.core.logging;

/** From least to most detailed: a job logs a message whose level is not after its own. */
public enum LogLevel {
  ERROR, BASIC, DETAILED
}
