/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.core;

public final class KettleEnvironment {
  private KettleEnvironment() {
  }

  /** The stand-in has no plug-ins or engine to load: its jobs run on plain JDBC. */
  public static void init() {
  }
}
