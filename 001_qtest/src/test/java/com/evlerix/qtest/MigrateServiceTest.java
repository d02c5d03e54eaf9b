package com.evlerix.qtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Runs the program against the MariaDB and PostgreSQL servers that application.properties names,
 * with database names of its own that it drops afterwards.
 */
public class MigrateServiceTest {
  private static Properties settings;

  private final String suffix = "_" + System.currentTimeMillis();
  private final String origin = "qtest_test_origin" + suffix;
  private final String source = "qtest_test_source" + suffix;
  private final String destination = "qtest_test_destination" + suffix;
  private final Path logFile = Paths.get("target", "migration" + suffix + ".log");

  /** MigrateService runs the client programs from bin/linux64 in the working folder. */
  @BeforeClass
  public static void linkClientPrograms() throws IOException {
    settings = PropertiesLoaderUtils.loadAllProperties("application.properties");
    Path bin = Paths.get("bin", "linux" + System.getProperty("sun.arch.data.model"));
    Files.createDirectories(bin);
    link(bin, "mysqldump", "mariadb-dump");
    link(bin, "mysqladmin", "mariadb-admin");
    link(bin, "mysql", "mariadb");
  }

  private static void link(Path bin, String name, String mariadbName) throws IOException {
    Path link = bin.resolve(name);
    if (Files.exists(link)) {
      return;
    }
    for (String program : new String[] {mariadbName, name}) {
      for (String folder : System.getenv("PATH").split(File.pathSeparator)) {
        Path target = Paths.get(folder, program);
        if (Files.isExecutable(target)) {
          Files.deleteIfExists(link);
          Files.createSymbolicLink(link, target);
          return;
        }
      }
    }
    fail("MariaDB client program " + mariadbName + " not found");
  }

  @After
  public void dropDatabases() throws SQLException {
    try (Connection connection = mariadb(""); Statement statement = connection.createStatement()) {
      statement.execute("DROP DATABASE IF EXISTS " + origin);
      statement.execute("DROP DATABASE IF EXISTS " + source);
    }
    try (Connection connection = postgresql("postgres");
         Statement statement = connection.createStatement()) {
      statement.execute("DROP DATABASE IF EXISTS " + destination);
    }
  }

  @Test
  public void migratesEveryTableAndFindsNoDifferences() throws Exception {
    try (Connection connection = mariadb(""); Statement statement = connection.createStatement()) {
      statement.execute("CREATE DATABASE " + origin);
      statement.execute("USE " + origin);
      statement.execute("CREATE TABLE Customer (id INT PRIMARY KEY, name VARCHAR(50) NOT NULL,"
                        + " created DATETIME, active TINYINT(1))");
      statement.execute("CREATE TABLE orders (id INT PRIMARY KEY, customer_id INT,"
                        + " total DECIMAL(10,2), ordered DATE, note TEXT, weight DOUBLE)");
      statement.execute("INSERT INTO Customer VALUES (1, 'Ada', '2024-01-02 03:04:05', 1),"
                        + " (2, '', NULL, 0), (3, 'Zoë', NULL, NULL)");
      statement.execute("INSERT INTO orders VALUES (1, 1, 12.50, '2024-02-03', 'first', 1.5),"
                        + " (2, 1, 99.99, NULL, NULL, 0.1)");
      statement.execute("CREATE TABLE Attachment (id INT PRIMARY KEY, content BLOB, flag BIT(1),"
                        + " sent DATETIME(6), size DOUBLE)");
      statement.execute("INSERT INTO Attachment VALUES"
                        + " (1, X'00FF10', b'1', '2024-01-02 10:00:00.500000', 1e15),"
                        + " (2, NULL, b'0', '2024-01-02 10:00:00.000000', 1e-5),"
                        + " (3, 'hello', NULL, NULL, 1e23)");
      statement.execute("CREATE TABLE Reading (id INT PRIMARY KEY, place VARCHAR(20), mask BIT(8),"
                        + " counter BIGINT UNSIGNED, taken TIME(3)) CHARACTER SET latin1");
      statement.execute("INSERT INTO Reading VALUES"
                        + " (1, 'café', b'00000101', 18446744073709551615, '23:59:59.000'),"
                        + " (2, 'plain', NULL, 5, '00:00:00.100'), (3, NULL, b'0', NULL, NULL)");
    }

    try (ConfigurableApplicationContext context = run(origin)) {
      try (Connection connection = postgresql(destination);
           Statement statement = connection.createStatement()) {
        String schema = settings.getProperty("datasource.destination.schema");
        assertEquals("1 Ada 2024-01-02 03:04:05.0 1|2  null 0|3 Zoë null null|",
                     rows(statement, "SELECT * FROM " + schema + ".customer ORDER BY id"));
        assertEquals("1 1 12.50 2024-02-03 first 1.5|2 1 99.99 null null 0.1|",
                     rows(statement, "SELECT * FROM " + schema + ".orders ORDER BY id"));
        assertEquals("ztmp_attachment 0|ztmp_customer 0|ztmp_orders 0|ztmp_reading 0|",
                     differences(statement));

        // A changed row must show as one hash missing on either side.
        statement.execute("UPDATE " + schema + ".orders SET total = 12.51 WHERE id = 1");
        statement.execute("DROP TABLE public.ztmp_diff");
        statement.execute("DELETE FROM " + schema + ".databasechangelog WHERE id = 'compare-hashes'");
        context.getBean(LiquibaseService.class).runCompareLiquibase();
        assertEquals("ztmp_attachment 0|ztmp_customer 0|ztmp_orders 2|ztmp_reading 0|",
                     differences(statement));
      }
    }
    String log = new String(Files.readAllBytes(logFile), StandardCharsets.UTF_8);
    assertTrue(log.contains("Found 0 tables with differences"));
    assertTrue(log.contains("Migration completed successfully"));
    // Each of the two Kettle passes writes its lines once.
    assertEquals(2, log.split("Job execution finished", -1).length - 1);
  }

  @Test
  public void stopsWhenTheOriginDatabaseDoesNotExist() throws Exception {
    try {
      run("qtest_test_missing" + suffix).close();
      fail("The migration of a missing database completed");
    } catch (IllegalStateException e) {
      assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof MigrationException);
    }
    String log = new String(Files.readAllBytes(logFile), StandardCharsets.UTF_8);
    assertTrue(log.contains("Migration failed"));
    assertFalse(log.contains("Migration completed successfully"));
  }

  private ConfigurableApplicationContext run(String originDatabase) {
    return SpringApplication.run(MigrationApplication.class,
                                 "--datasource.source.origin-database=" + originDatabase,
                                 "--datasource.source.database=" + source,
                                 "--datasource.destination.database=" + destination,
                                 "--logging.file=" + logFile);
  }

  /** The compare result, Liquibase's own tables left out as printCompareResult does. */
  private static String differences(Statement statement) throws SQLException {
    return rows(statement, "SELECT table_name, diff FROM public.ztmp_diff WHERE table_name NOT IN"
                           + " ('ztmp_databasechangelog', 'ztmp_databasechangeloglock')"
                           + " ORDER BY table_name");
  }

  /** Each row's values joined by spaces, each row ended by "|". */
  private static String rows(Statement statement, String sql) throws SQLException {
    StringBuilder rows = new StringBuilder();
    try (ResultSet resultSet = statement.executeQuery(sql)) {
      while (resultSet.next()) {
        List<String> values = new ArrayList<>();
        for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
          values.add(String.valueOf(resultSet.getObject(i)));
        }
        rows.append(String.join(" ", values)).append('|');
      }
    }
    return rows.toString();
  }

  private static Connection mariadb(String database) throws SQLException {
    return connection("jdbc:mariadb://", "datasource.source.", database);
  }

  private static Connection postgresql(String database) throws SQLException {
    return connection("jdbc:postgresql://", "datasource.destination.", database);
  }

  private static Connection connection(String prefix, String settingPrefix, String database)
      throws SQLException {
    return DriverManager.getConnection(prefix + settings.getProperty(settingPrefix + "host") + ":"
                                       + settings.getProperty(settingPrefix + "port") + "/" + database,
                                       settings.getProperty(settingPrefix + "username"),
                                       settings.getProperty(settingPrefix + "password"));
  }
}
