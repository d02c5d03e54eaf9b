/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.repository.filerep;

import org.pentaho.di.repository.RepositoryMeta;

/** A repository kept in a folder. The id, name and description only label it. */
public class KettleFileRepositoryMeta implements RepositoryMeta {
  private final String baseDirectory;

  public KettleFileRepositoryMeta(String id, String name, String description, String baseDirectory) {
    this.baseDirectory = baseDirectory;
  }

  public String getBaseDirectory() {
    return baseDirectory;
  }
}
