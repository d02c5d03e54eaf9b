/*
 * Applies Liquibase changelogs from the classpath to either the source or the destination
 * database. Each of the four public methods fixes a DataSource and a changelog path, logs around
 * the call and delegates to run. MigrateService calls them at separate points: after the source is
 * loaded, before and after the Kitchen data migration, and just before the differences are
 * printed. run opens one JDBC connection per call in try-with-resources, so the connection is
 * closed even when update throws, and applies the changesets not yet recorded in that database.
 */
package com.evlerix.qtest;

import java.sql.Connection;

import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class LiquibaseService {
  private final Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Qualifiers select which of several DataSource beans is injected; source and destination are
   * distinct beans.
   */
  @Autowired
  @Qualifier("sourceDataSource")
  private DataSource sourceDataSource;

  @Autowired
  @Qualifier("destinationDataSource")
  private DataSource destinationDataSource;

  public void runSourceDatabaseLiquibase() throws Exception {
    log.info("BEGIN run Liquibase on source database");
    // The source changelog lives under db/liquibase, while all three destination changelogs live
    // under liquibase/.
    run(sourceDataSource, "db/liquibase/changelog-master.xml");
    log.info("END run Liquibase on source database");
  }

  public void runDestinationDatabaseLiquibaseBeforeMigration() throws Exception {
    log.info("BEGIN run Liquibase on destination database before migration");
    run(destinationDataSource, "liquibase/before/changelog-before.xml");
    log.info("END run Liquibase on destination database before migration");
  }

  public void runDestinationDatabaseLiquibaseAfterMigration() throws Exception {
    log.info("BEGIN run Liquibase on destination database after migration");
    run(destinationDataSource, "liquibase/after/changelog-after.xml");
    log.info("END run Liquibase on destination database after migration");
  }

  /**
   * Runs on the destination after the hash migration, and printCompareResult then reads
   * public.ztmp_diff from the same database.
   */
  public void runCompareLiquibase() throws Exception {
    log.info("BEGIN run Liquibase on destination database to compare");
    run(destinationDataSource, "liquibase/compare/changelog-compare.xml");
    log.info("END run Liquibase on destination database to compare");
  }

  private void run(DataSource dataSource, String changelogLocation) throws Exception {
    log.info("BEGIN run Liquibase {}", changelogLocation);

    try (Connection connection = dataSource.getConnection()) {
      JdbcConnection jdbcConnection = new JdbcConnection(connection);
      // Resolves the changelog path against the classpath, so a location that is absent from the
      // jar fails at update time.
      ClassLoaderResourceAccessor resourceAccessor = new ClassLoaderResourceAccessor();
      Liquibase liquibase = new Liquibase(changelogLocation, resourceAccessor, jdbcConnection);
      liquibase.update("");
    }

    log.info("END run Liquibase {}", changelogLocation);
  }
}
