package com.evlerix.qtest.automation.agent.server.database;

import com.evlerix.qtest.automation.database.Database;

import java.util.Properties;

/**
 * Hibernate settings for the given database. The schema is kept by the SQL deltas, not by
 * Hibernate.
 */
public class HibernateProperties extends Properties {

	private static final long serialVersionUID = 1L;

	public HibernateProperties(Database database) {
		setProperty("hibernate.dialect", database.getDialect());
		setProperty("hibernate.show_sql", String.valueOf(database.isDebugMode()));
		setProperty("hibernate.format_sql", String.valueOf(database.isDebugMode()));
	}
}
