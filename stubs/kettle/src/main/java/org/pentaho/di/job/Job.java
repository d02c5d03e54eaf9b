/*
 * Stand-in for the Pentaho Kettle engine, which no registry serves (see the README): only the
 * members that 001_qtest calls.
 */
package org.pentaho.di.job;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.pentaho.di.core.Result;
import org.pentaho.di.core.logging.KettleLogStore;
import org.pentaho.di.core.logging.LogLevel;
import org.pentaho.di.repository.Repository;

/**
 * Runs a job in its own thread. The stand-in knows one kind of job: copy every table of a source
 * database into a schema of a destination database, through JDBC. The job definition names them
 * with the keys source.url, source.user, source.password, destination.url, destination.user,
 * destination.password, destination.schema and recreate.structure. The schema is created when
 * missing, and so is each table, its columns mapped from the source's JDBC types; with
 * recreate.structure "1" existing tables are dropped first, else rows are added to them.
 */
public class Job extends Thread {
  private static final int BATCH_SIZE = 1000;
  // The largest length PostgreSQL allows for varchar; longer text columns become "text".
  private static final int MAX_VARCHAR = 10485760;

  private final JobMeta jobMeta;
  private LogLevel logLevel = LogLevel.BASIC;
  private volatile Result result;

  public Job(Repository repository, JobMeta jobMeta) {
    super(jobMeta.getName());
    this.jobMeta = jobMeta;
  }

  public void setLogLevel(LogLevel logLevel) {
    this.logLevel = logLevel;
  }

  public void waitUntilFinished() {
    try {
      join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public Result getResult() {
    return result;
  }

  @Override
  public void run() {
    log(LogLevel.BASIC, "Start of job execution");
    try {
      copyTables();
      result = new Result(true, 0);
      log(LogLevel.BASIC, "Job execution finished");
    } catch (Exception e) {
      log(LogLevel.ERROR, "Job execution failed: " + e);
      result = new Result(false, 1);
    }
  }

  private void copyTables() throws SQLException {
    String schema = quote(jobMeta.resolve("destination.schema"));
    boolean recreate = "1".equals(jobMeta.resolve("recreate.structure"));
    // Else an empty string is written as null.
    boolean emptyDiffersFromNull =
        "Y".equals(System.getProperty("KETTLE_EMPTY_STRING_DIFFERS_FROM_NULL"));

    try (Connection source = connect("source"); Connection destination = connect("destination")) {
      destination.setAutoCommit(false);
      try (Statement statement = destination.createStatement()) {
        statement.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
      }
      String sourceQuote = source.getMetaData().getIdentifierQuoteString();
      List<String> tables = new ArrayList<>();
      try (ResultSet resultSet = source.getMetaData()
          .getTables(source.getCatalog(), null, "%", new String[] {"TABLE"})) {
        while (resultSet.next()) {
          tables.add(resultSet.getString("TABLE_NAME"));
        }
      }

      for (String table : tables) {
        String target = schema + "." + quote(table);
        try (Statement select = source.createStatement()) {
          select.setFetchSize(BATCH_SIZE);
          try (ResultSet rows = select.executeQuery(
              "SELECT * FROM " + sourceQuote + table + sourceQuote)) {
            String columns = createTable(destination, target, rows.getMetaData(), recreate);
            long count = insertRows(destination, target, columns, rows, emptyDiffersFromNull);
            destination.commit();
            log(LogLevel.DETAILED, "Copied " + count + " rows into " + target);
          }
        }
      }
      log(LogLevel.BASIC, "Copied " + tables.size() + " tables into " + schema);
    }
  }

  private Connection connect(String name) throws SQLException {
    return DriverManager.getConnection(jobMeta.resolve(name + ".url"),
                                       jobMeta.resolve(name + ".user"),
                                       jobMeta.resolve(name + ".password"));
  }

  /** Returns the quoted column list, in the source's order and in lower case. */
  private String createTable(Connection destination, String target, ResultSetMetaData metaData,
      boolean recreate) throws SQLException {
    StringBuilder columns = new StringBuilder();
    StringBuilder definitions = new StringBuilder();
    for (int i = 1; i <= metaData.getColumnCount(); i++) {
      String column = quote(metaData.getColumnName(i).toLowerCase());
      String separator = i > 1 ? ", " : "";
      columns.append(separator).append(column);
      definitions.append(separator).append(column).append(' ').append(typeOf(metaData, i));
    }
    try (Statement statement = destination.createStatement()) {
      if (recreate) {
        statement.execute("DROP TABLE IF EXISTS " + target);
      }
      statement.execute("CREATE TABLE IF NOT EXISTS " + target + " (" + definitions + ")");
    }
    return columns.toString();
  }

  private static String typeOf(ResultSetMetaData metaData, int column) throws SQLException {
    int precision = metaData.getPrecision(column);
    switch (metaData.getColumnType(column)) {
      case Types.BIT:
        // A BIT wider than 1 holds a number.
        return precision > 1 ? "bigint" : "boolean";
      case Types.BOOLEAN:
        return "boolean";
      case Types.TINYINT:
      case Types.SMALLINT:
        return "smallint";
      case Types.INTEGER:
        return "integer";
      case Types.BIGINT:
        return metaData.isSigned(column) ? "bigint" : "numeric(20, 0)";
      case Types.DECIMAL:
      case Types.NUMERIC:
        return "numeric(" + precision + ", " + metaData.getScale(column) + ")";
      case Types.REAL:
        return "real";
      case Types.FLOAT:
      case Types.DOUBLE:
        return "double precision";
      case Types.DATE:
        return "date";
      case Types.TIME:
        return "time";
      case Types.TIMESTAMP:
        return "timestamp";
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB:
        return "bytea";
      case Types.CHAR:
      case Types.VARCHAR:
        if (precision > 0 && precision <= MAX_VARCHAR) {
          return "varchar(" + precision + ")";
        }
        return "text";
      default:
        return "text";
    }
  }

  private long insertRows(Connection destination, String target, String columns, ResultSet rows,
      boolean emptyDiffersFromNull) throws SQLException {
    ResultSetMetaData metaData = rows.getMetaData();
    int columnCount = metaData.getColumnCount();
    String[] types = new String[columnCount + 1];
    for (int i = 1; i <= columnCount; i++) {
      types[i] = typeOf(metaData, i);
    }
    StringBuilder sql = new StringBuilder("INSERT INTO ").append(target)
        .append(" (").append(columns).append(") VALUES (");
    for (int i = 1; i <= columnCount; i++) {
      sql.append(i > 1 ? ", ?" : "?");
    }
    long count = 0;
    try (PreparedStatement insert = destination.prepareStatement(sql.append(")").toString())) {
      while (rows.next()) {
        for (int i = 1; i <= columnCount; i++) {
          // Binary values go as their bytes: a Blob object would be sent as a large-object id.
          String type = types[i];
          if ("bytea".equals(type)) {
            insert.setBytes(i, rows.getBytes(i));
            continue;
          }
          Object value = rows.getObject(i);
          // A BIT wider than 1 comes as bytes too, and goes as its number.
          if (value instanceof byte[] && "bigint".equals(type)) {
            value = rows.getLong(i);
          }
          insert.setObject(i, "".equals(value) && !emptyDiffersFromNull ? null : value);
        }
        insert.addBatch();
        if (++count % BATCH_SIZE == 0) {
          insert.executeBatch();
        }
      }
      insert.executeBatch();
    }
    return count;
  }

  private static String quote(String identifier) {
    return "\"" + identifier.replace("\"", "\"\"") + "\"";
  }

  private void log(LogLevel level, String message) {
    if (level.compareTo(logLevel) <= 0) {
      KettleLogStore.getAppender().log(new Date() + " - " + getName() + " - " + message);
    }
  }
}
