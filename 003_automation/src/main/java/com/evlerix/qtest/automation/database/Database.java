package com.evlerix.qtest.automation.database;

/**
 * The agent's database as Hibernate sees it: its dialect and whether SQL is logged.
 */
public interface Database {

	String getDialect();

	boolean isDebugMode();
}
