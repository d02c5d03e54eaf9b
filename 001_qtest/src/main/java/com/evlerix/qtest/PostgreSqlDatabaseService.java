/*
 * Runs two JDBC tasks on PostgreSQL. The first creates the destination database through
 * predestinationDataSource, since destinationDataSource is used only once that database exists,
 * and then forces its encoding to UTF8 in pg_database. The second queries the ztmp_diff table
 * filled by the compare changelog and logs each table whose diff is above zero, along with their
 * total count. Neither method returns anything or throws on differences; only SQL errors
 * propagate.
 */
package com.evlerix.qtest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Service;

@Service
public class PostgreSqlDatabaseService {
  private final Logger log = LoggerFactory.getLogger(getClass());

  @Autowired
  private DestinationDataSourceConfiguration destinationDataSourceConfiguration;

  @Autowired
  @Qualifier("destinationDataSource")
  private DataSource destinationDataSource;

  @Autowired
  @Qualifier("predestinationDataSource")
  private DataSource predestinationDataSource;

  public void createDestinationDatabase() {
    JdbcTemplate jdbcTemplate = new JdbcTemplate(predestinationDataSource);
    String database = destinationDataSourceConfiguration.getDatabase();

    // The database name from configuration is inserted into the SQL text unquoted.
    String createDatabaseSqlString = "create database " + database;
    log.info("Execute query on PostgreSQL {}", createDatabaseSqlString);
    jdbcTemplate.execute(createDatabaseSqlString);

    // Changes the pg_database catalog row whose datname equals the configured name, for example
    // datname = 'target' for a database named target.
    String updateDatabaseEncodeSqlString = "update pg_database set encoding = pg_char_to_encoding('UTF8')" +
                                           " where datname = '" + database + "'";
    log.info("Execute query on PostgreSQL {}", updateDatabaseEncodeSqlString);
    jdbcTemplate.execute(updateDatabaseEncodeSqlString);
  }

  public void printCompareResult() {
    // An AtomicLong is used because the anonymous handler can only capture effectively final
    // locals yet must increment the count.
    final AtomicLong numberOfDifferentTables = new AtomicLong(0);

    JdbcTemplate jdbcTemplate = new JdbcTemplate(destinationDataSource);

    // Rows for the Liquibase bookkeeping tables, which carry the ztmp_ prefix, are excluded.
    String sqlString = "select * from public.ztmp_diff where diff > 0"
                       + " and table_name not in ('ztmp_databasechangelog',"
                       + " 'ztmp_databasechangeloglock')";
    log.info("Execute query on PostgreSQL {}", sqlString);

    jdbcTemplate.query(sqlString, new Object[] {}, new RowCallbackHandler() {
      @Override
      public void processRow(ResultSet resultSet) throws SQLException {
        numberOfDifferentTables.incrementAndGet();

        // Because of select *, column 1 is read as the table name and column 2 as the difference
        // count, so the column order of ztmp_diff matters.
        String tableName = resultSet.getString(1);
        // strip the "ztmp_" prefix from the table name
        tableName = tableName.substring(5);
        long diff = resultSet.getLong(2);

        log.info("Found {} differences in table {}", diff, tableName);
      }
    });

    // The count is zero when no row qualifies, and the method returns normally either way.
    log.info("Found {} tables with differences", numberOfDifferentTables);
  }
}
