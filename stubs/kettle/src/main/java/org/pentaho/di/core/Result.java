/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.core;

/** The outcome of a job run. */
public class Result {
  private final boolean result;
  private final long nrErrors;

  public Result(boolean result, long nrErrors) {
    this.result = result;
    this.nrErrors = nrErrors;
  }

  public boolean getResult() {
    return result;
  }

  public long getNrErrors() {
    return nrErrors;
  }
}
