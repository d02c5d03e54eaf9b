/*
 * dataSource starts the database through the strategy, builds a DBCP pool from the strategy's
 * connection settings and runs upgrade before returning it. No caller therefore gets a pool until
 * the upgrade has succeeded. upgrade works on one connection. It creates CHANGELOG if needed, then
 * walks the delta files in numeric order, checks each number against CHANGELOG and applies only
 * the missing ones. Any failure is rethrown from dataSource as an IllegalStateException.
 */
package com.evlerix.qtest.automation.agent.server.util;

import com.evlerix.qtest.automation.agent.server.database.DatabaseStrategy;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Starts the database and hands out its data source once the schema is up to date: each SQL
 * delta (db/h2deltas/NNN_name.sql) that the CHANGELOG table does not list is applied once, in
 * number order, in its own transaction.
 */
public class DatabaseUpgraderDataSourceFactory {

	private static final Logger LOG = Logger.getLogger(DatabaseUpgraderDataSourceFactory.class);

	private final DatabaseStrategy databaseStrategy;

	public DatabaseUpgraderDataSourceFactory(DatabaseStrategy databaseStrategy) {
		this.databaseStrategy = databaseStrategy;
	}

	public DataSource dataSource() {
		try {
			databaseStrategy.start();
			BasicDataSource dataSource = new BasicDataSource();
			dataSource.setDriverClassName(databaseStrategy.getDriverClassName());
			dataSource.setUrl(databaseStrategy.getUrl());
			dataSource.setUsername(databaseStrategy.getUser());
			dataSource.setPassword(databaseStrategy.getPassword());
			upgrade(dataSource);
			return dataSource;
		} catch (Exception e) {
			throw new IllegalStateException("Could not start or upgrade the database.", e);
		}
	}

	void upgrade(DataSource dataSource) throws SQLException, IOException {
		Connection connection = dataSource.getConnection();
		try {
			Statement statement = connection.createStatement();
			// IF NOT EXISTS lets this run on every start. With CHANGE_NUMBER as primary key, each
			// number can be recorded only once.
			statement.execute("CREATE TABLE IF NOT EXISTS CHANGELOG (CHANGE_NUMBER INT PRIMARY KEY, FILE_NAME VARCHAR(255) NOT NULL, APPLIED_AT TIMESTAMP NOT NULL)");
			statement.close();
			for (File delta : deltas()) {
				int number = number(delta);
				if (!applied(connection, number)) {
					apply(connection, number, delta);
				}
			}
		} finally {
			connection.close();
		}
	}

	private File[] deltas() {
		File[] files = databaseStrategy.getDeltasDirectory().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Only names of the form digits, underscore, anything, .sql pass, e.g.
				// 012_add_host.sql. Other files in the folder are ignored.
				return name.matches("\\d+_.*\\.sql");
			}
		});
		// listFiles returns null when the folder is missing or cannot be read, and that case is
		// treated as no deltas.
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Sorting by the parsed number rather than by name puts 10_x.sql after 9_y.sql, an
				// order a string sort would reverse.
				return Integer.valueOf(number(a)).compareTo(number(b));
			}
		});
		return files;
	}

	private static int number(File delta) {
		// Takes the digits before the first underscore, so 012_add_host.sql gives 12. More digits
		// than an int holds throw NumberFormatException. Two files with the same number share one
		// CHANGELOG entry, so only one of them is applied.
		return Integer.parseInt(delta.getName().substring(0, delta.getName().indexOf('_')));
	}

	private boolean applied(Connection connection, int number) throws SQLException {
		PreparedStatement query = connection.prepareStatement("SELECT COUNT(*) FROM CHANGELOG WHERE CHANGE_NUMBER = ?");
		try {
			query.setInt(1, number);
			ResultSet resultSet = query.executeQuery();
			// COUNT(*) always yields exactly one row, so the result of next() needs no check.
			resultSet.next();
			return resultSet.getInt(1) > 0;
		} finally {
			query.close();
		}
	}

	private void apply(Connection connection, int number, File delta) throws SQLException, IOException {
		LOG.info("[Startup] Applying database delta " + delta.getName());
		// With auto-commit off, the CHANGELOG row is committed only together with the statements
		// of this delta.
		connection.setAutoCommit(false);
		try {
			Statement statement = connection.createStatement();
			// Splits on a semicolon that ends a line (trailing spaces, CRLF or LF allowed) or ends
			// the file. "CREATE TABLE A (X INT);\nINSERT INTO A VALUES (1);" gives two statements,
			// while a semicolon in the middle of a line does not split.
			for (String sql : FileUtils.readFileToString(delta, "UTF-8").split(";\\s*(\\r?\\n|$)")) {
				// Skips pieces made only of whitespace, such as blank lines between statements.
				if (sql.trim().length() > 0) {
					statement.execute(sql);
				}
			}
			statement.close();
			PreparedStatement insert = connection.prepareStatement("INSERT INTO CHANGELOG (CHANGE_NUMBER, FILE_NAME, APPLIED_AT) VALUES (?, ?, CURRENT_TIMESTAMP)");
			insert.setInt(1, number);
			insert.setString(2, delta.getName());
			insert.executeUpdate();
			insert.close();
			connection.commit();
		} catch (SQLException e) {
			// Undoes whatever the transaction holds of this delta, so no CHANGELOG row is written
			// and the delta is tried again on the next start.
			connection.rollback();
			throw e;
		} finally {
			// Restores auto-commit for the applied() checks and deltas that follow on the same
			// connection.
			connection.setAutoCommit(true);
		}
	}
}
