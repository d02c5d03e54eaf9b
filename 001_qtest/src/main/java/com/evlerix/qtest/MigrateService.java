/*
 * Spring Boot calls run once at startup as a CommandLineRunner, and the arguments are ignored. It
 * runs the whole migration as a fixed sequence in which each step relies on what earlier steps
 * produced. For example, backupOriginalDatabase writes backup.sql, which populateSourceDatabase
 * then loads, and the hash steps need the migrated destination. Any exception is logged and
 * rethrown, which skips the remaining steps. No step is undone.
 */
package com.evlerix.qtest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Service;

@Service
public class MigrateService
    implements CommandLineRunner {
  private final Logger log = LoggerFactory.getLogger(getClass());

  @Autowired
  private KitchenService kitchenService;

  @Autowired
  private LiquibaseService liquibaseService;

  @Autowired
  private MySqlDatabaseService mySqlDatabaseService;

  @Autowired
  private PostgreSqlDatabaseService postgreSqlDatabaseService;

  @Override
  public void run(String... args) throws Exception {
    log.info("Migration is starting");

    try {
      mySqlDatabaseService.backupOriginalDatabase();
      mySqlDatabaseService.createSourceDatabase();
      mySqlDatabaseService.populateSourceDatabase();
      liquibaseService.runSourceDatabaseLiquibase();
      mySqlDatabaseService.lowercaseSourceDatabaseTableNames();
      postgreSqlDatabaseService.createDestinationDatabase();
      liquibaseService.runDestinationDatabaseLiquibaseBeforeMigration();
      kitchenService.migrateData();
      liquibaseService.runDestinationDatabaseLiquibaseAfterMigration();
      mySqlDatabaseService.calculateHashForSourceDatabase();
      kitchenService.migrateHash();
      liquibaseService.runCompareLiquibase();
      // Only logs the difference count; differences found here do not make the run fail.
      postgreSqlDatabaseService.printCompareResult();
    } catch (Exception e) {
      log.error("Migration failed", e);
      throw e;
    }

    log.info("Migration completed successfully");
  }
}
