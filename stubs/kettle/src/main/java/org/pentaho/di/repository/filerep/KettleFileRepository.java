/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.repository.filerep;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.pentaho.di.job.JobMeta;
import org.pentaho.di.repository.Repository;
import org.pentaho.di.repository.RepositoryMeta;

/**
 * Keeps each job as "<name>.job" in the base folder: a properties file whose values may name
 * job parameters as ${parameter} (see Job for the keys).
 */
public class KettleFileRepository implements Repository {
  private File baseDirectory;

  @Override
  public void init(RepositoryMeta repositoryMeta) {
    baseDirectory = new File(((KettleFileRepositoryMeta) repositoryMeta).getBaseDirectory());
  }

  /** A file repository has no accounts, so the credentials are not checked. */
  @Override
  public void connect(String username, String password) throws IOException {
    if (!baseDirectory.isDirectory()) {
      throw new FileNotFoundException("No repository folder " + baseDirectory.getAbsolutePath());
    }
  }

  /** Nothing stays open between the calls of a file repository, so there is nothing to release. */
  @Override
  public void disconnect() {
  }

  /** The stand-in keeps all jobs in the base folder, with no revisions. */
  @Override
  public JobMeta loadJob(String name, String directory, Object progressMonitor, String revision)
      throws IOException {
    File file = new File(baseDirectory, name + ".job");
    if (!file.isFile()) {
      throw new FileNotFoundException("No job " + name + " in " + baseDirectory.getAbsolutePath());
    }
    Properties definition = new Properties();
    try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      definition.load(reader);
    }
    return new JobMeta(name, definition);
  }
}
