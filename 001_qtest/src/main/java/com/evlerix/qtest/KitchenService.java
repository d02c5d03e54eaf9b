/*
 * Runs one Pentaho Kettle job, main_migration, loaded from a file repository under the configured
 * job directory, and feeds it the connection settings of two data source configurations as job
 * parameters. Data migration pairs the source and destination settings, and hash migration pairs
 * the zhash and zhashsrc settings. Each pass calls runKitchen, which sets a Kettle property,
 * initialises Kettle and attaches a file log listener. It then runs createRepository, createJob
 * and runJob in that order, and disconnects and detaches in a finally block. runJob blocks until
 * the job ends and turns an unsuccessful result into a MigrationException that reaches the caller.
 */
package com.evlerix.qtest;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.di.core.KettleEnvironment;
import org.pentaho.di.core.Result;
import org.pentaho.di.core.logging.FileLoggingEventListener;
import org.pentaho.di.core.logging.KettleLogStore;
import org.pentaho.di.core.logging.LogLevel;
import org.pentaho.di.core.util.EnvUtil;
import org.pentaho.di.job.Job;
import org.pentaho.di.job.JobMeta;
import org.pentaho.di.repository.Repository;
import org.pentaho.di.repository.RepositoryMeta;
import org.pentaho.di.repository.filerep.KettleFileRepository;
import org.pentaho.di.repository.filerep.KettleFileRepositoryMeta;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class KitchenService {
  private final Logger log = LoggerFactory.getLogger(getClass());

  @Autowired
  private SourceDataSourceConfiguration sourceDataSourceConfiguration;

  @Autowired
  private DestinationDataSourceConfiguration destinationDataSourceConfiguration;

  @Autowired
  private ZhashDataSourceConfiguration zhashDataSourceConfiguration;

  @Autowired
  private ZhashsrcDataSourceConfiguration zhashsrcDataSourceConfiguration;

  @Value("${logging.file}")
  private String loggingFile;

  @Value("${kitchen.job.directory}")
  private String jobBaseDirectory;

  /**
   * Source settings fill the src_* parameters; destination settings fill dst_* and also
   * migration_db.
   */
  public void migrateData() throws Exception {
    log.info("BEGIN migrate data from MySQL to PostgreSQL");
    runKitchen(sourceDataSourceConfiguration,
               destinationDataSourceConfiguration);
    log.info("END migrate data from MySQL to PostgreSQL");
  }

  /**
   * The same job runs again, with zhash settings in the src_* slot and zhashsrc settings in the
   * dst_* slot.
   */
  public void migrateHash() throws Exception {
    log.info("BEGIN migrate hash from MySQL to PostgreSQL");
    runKitchen(zhashDataSourceConfiguration, zhashsrcDataSourceConfiguration);
    log.info("END migrate hash from MySQL to PostgreSQL");
  }

  private void runKitchen(
      DataSourceConfiguration sourceDataSourceConfiguration,
      DataSourceConfiguration destinationDataSourceConfiguration) throws Exception {

    // Set on every pass before KettleEnvironment.init, so Kettle keeps empty strings apart from
    // nulls when it moves values.
    Map<String, String> properties = new HashMap<>();
    properties.put("KETTLE_EMPTY_STRING_DIFFERS_FROM_NULL", "Y");
    EnvUtil.applyKettleProperties(properties);

    KettleEnvironment.init();

    // Appends to the application log file and does not truncate it. The listener is removed and
    // closed after the pass, whatever its outcome, so each pass writes its lines once.
    FileLoggingEventListener fileAppender = new FileLoggingEventListener(loggingFile, true);
    KettleLogStore.getAppender().addLoggingEventListener(fileAppender);

    // Stays null if createRepository throws, so the finally block disconnects only a repository
    // that was actually connected.
    Repository repository = null;
    try {
      repository = createRepository("KettleFileRepository",
                                    "MigrationPGfile",
                                    jobBaseDirectory);
      Job job = createJob("main_migration",
                          repository,
                          sourceDataSourceConfiguration,
                          destinationDataSourceConfiguration);
      runJob(job);
    } finally {
      if (repository != null) {
        repository.disconnect();
      }
      KettleLogStore.getAppender().removeLoggingEventListener(fileAppender);
      fileAppender.close();
    }
  }

  private Repository createRepository(
          String id,
          String name,
          String baseDirectory) throws Exception {

    // The id and name arrive as fixed strings from runKitchen; only the base directory comes from
    // kitchen.job.directory.
    log.info("BEGIN create repository {} {} {}", id, name, baseDirectory);

    // The name is passed twice, as the repository name and as its description.
    RepositoryMeta repositoryMeta =
            new KettleFileRepositoryMeta(id, name, name, baseDirectory);

    Repository repository = new KettleFileRepository();
    repository.init(repositoryMeta);
    repository.connect("", "");

    log.info("END create repository");

    return repository;
  }

  private Job createJob(
      String name,
      Repository repository,
      DataSourceConfiguration sourceDataSourceConfiguration,
      DataSourceConfiguration destinationDataSourceConfiguration) throws Exception {

    // Loads the job definition by name, then overrides its parameters with values taken from the
    // two configurations.
    log.info("BEGIN create job {}", name);

    JobMeta jobMeta = repository.loadJob(name, null, null, null);

    log.info("Set parameters");
    // dst_recreate_structure is always "0". Every other value comes from a configuration, and the
    // destination database name goes into both migration_db and dst_db.
    jobMeta.setParameterValue("dst_recreate_structure", "0");
    jobMeta.setParameterValue("migration_db", destinationDataSourceConfiguration.getDatabase());
    jobMeta.setParameterValue("src_server", sourceDataSourceConfiguration.getHost());
    jobMeta.setParameterValue("src_port", sourceDataSourceConfiguration.getPort());
    jobMeta.setParameterValue("src_db", sourceDataSourceConfiguration.getDatabase());
    jobMeta.setParameterValue("src_user", sourceDataSourceConfiguration.getUsername());
    jobMeta.setParameterValue("src_pass", sourceDataSourceConfiguration.getPassword());
    jobMeta.setParameterValue("dst_server", destinationDataSourceConfiguration.getHost());
    jobMeta.setParameterValue("dst_port", destinationDataSourceConfiguration.getPort());
    jobMeta.setParameterValue("dst_db", destinationDataSourceConfiguration.getDatabase());
    jobMeta.setParameterValue("dst_schema", destinationDataSourceConfiguration.getSchema());
    jobMeta.setParameterValue("dst_user", destinationDataSourceConfiguration.getUsername());
    jobMeta.setParameterValue("dst_pass", destinationDataSourceConfiguration.getPassword());

    // The Job is built from the repository and the edited meta, so the parameter values set above
    // are the ones it starts with.
    Job job = new Job(repository, jobMeta);
    job.setLogLevel(LogLevel.BASIC);

    log.info("END create job");

    return job;
  }

  /**
   * start launches the job on its own thread, and waitUntilFinished blocks until it ends, so
   * getResult returns the final outcome.
   */
  private void runJob(Job job) {
    log.info("BEGIN Run job");

    job.start();
    job.waitUntilFinished();

    Result result = job.getResult();
    // Only the boolean decides failure. The error count is only logged, and a job that reports
    // success with errors does not throw.
    boolean successful = result.getResult();

    log.info("END Run job with result {} and {} errors", successful, result.getNrErrors());

    // The MigrationException still passes through runKitchen's finally block, which cleans up, and
    // then propagates to MigrateService.
    if (!successful) {
      throw new MigrationException("Error when running Kitchen");
    }
  }
}
