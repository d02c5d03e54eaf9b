/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.job;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A loaded job definition and the parameter values set for one run. */
public class JobMeta {
  private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]+)}");

  private final String name;
  private final Properties definition;
  private final Map<String, String> parameters = new HashMap<>();

  public JobMeta(String name, Properties definition) {
    this.name = name;
    this.definition = definition;
  }

  public String getName() {
    return name;
  }

  public void setParameterValue(String parameter, String value) {
    parameters.put(parameter, value);
  }

  /** The definition's value for key, with each ${parameter} replaced by its value. */
  String resolve(String key) {
    String value = definition.getProperty(key);
    if (value == null) {
      throw new IllegalArgumentException("Job " + name + " has no " + key);
    }
    Matcher matcher = PARAMETER.matcher(value);
    StringBuffer resolved = new StringBuffer();
    while (matcher.find()) {
      String parameterValue = parameters.get(matcher.group(1));
      if (parameterValue == null) {
        throw new IllegalArgumentException("Job " + name + ": no value for " + matcher.group(1));
      }
      matcher.appendReplacement(resolved, Matcher.quoteReplacement(parameterValue));
    }
    return matcher.appendTail(resolved).toString();
  }
}
