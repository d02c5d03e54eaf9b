/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.repository;

import java.io.IOException;

import org.pentaho.di.job.JobMeta;

public interface Repository {
  void init(RepositoryMeta repositoryMeta);

  void connect(String username, String password) throws IOException;

  void disconnect();

  /** Loads a job by name; an unknown name is an error. */
  JobMeta loadJob(String name, String directory, Object progressMonitor, String revision)
      throws IOException;
}
