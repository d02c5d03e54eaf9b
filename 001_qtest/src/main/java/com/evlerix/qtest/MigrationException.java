package com.evlerix.qtest;

/**
 * Stops the migration when a step fails. Unchecked, because it is thrown where no throws clause
 * allows a checked exception.
 */
public class MigrationException
    extends RuntimeException {

  public MigrationException(String message) {
    super(message);
  }
}
