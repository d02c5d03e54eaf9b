package com.evlerix.qtest.automation.database;

import java.io.File;

/**
 * The agent's database: how to reach it, its Hibernate dialect and where its SQL deltas lie.
 */
public interface Database {

	String getDriverClassName();

	String getUrl();

	String getUser();

	String getPassword();

	String getDialect();

	boolean isDebugMode();

	File getDeltasDirectory();
}
