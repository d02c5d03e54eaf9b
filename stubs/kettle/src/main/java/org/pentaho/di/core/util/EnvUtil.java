/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.core.util;

import java.util.Map;

public final class EnvUtil {
  private EnvUtil() {
  }

  /** Kettle settings are read from the system properties, so they are applied there. */
  public static void applyKettleProperties(Map<String, String> properties) {
    for (Map.Entry<String, String> property : properties.entrySet()) {
      System.setProperty(property.getKey(), property.getValue());
    }
  }
}
