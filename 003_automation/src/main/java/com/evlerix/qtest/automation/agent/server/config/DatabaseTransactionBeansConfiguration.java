/*
 * Sets up two transaction managers over the shared persistence beans. A Hibernate manager on the
 * session factory handles @Transactional methods. A JDBC DataSource manager backs the programmatic
 * transaction template.
 */
package com.evlerix.qtest.automation.agent.server.config;

import com.evlerix.qtest.automation.server.transaction.QAutomationTransactionTemplate;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.TransactionManagementConfigurer;
import org.springframework.transaction.support.TransactionTemplate;

@Configuration
@EnableTransactionManagement
public class DatabaseTransactionBeansConfiguration implements
		TransactionManagementConfigurer {

	@Autowired
	private DataSource dataSource;

	/**
	 * The SessionFactory injected here is the object built by the LocalSessionFactoryBean, not the
	 * factory bean itself.
	 */
	@Autowired
	private SessionFactory sessionFactory;

	@Override
	public PlatformTransactionManager annotationDrivenTransactionManager() {
		// The repositories write through Hibernate sessions, so @Transactional must run on the
		// Hibernate manager for a rollback to undo their writes.
		return automationTransactionManager(sessionFactory);
	}

	@Bean
	public DataSourceTransactionManager transactionManager() {
		return new DataSourceTransactionManager(dataSource);
	}

	@Bean
	public QAutomationTransactionTemplate transactionTemplate() {
		TransactionTemplate template = new TransactionTemplate();
		template.setTransactionManager(transactionManager());
		// afterPropertiesSet checks that a transaction manager is set and throws
		// IllegalArgumentException if none is. It has to be called by hand because this
		// TransactionTemplate is not a bean, so Spring would never call it.
		template.afterPropertiesSet();
		return new QAutomationTransactionTemplate(template);
	}

	@Autowired
	@Bean
	public HibernateTransactionManager automationTransactionManager(
			SessionFactory sessionFactory) {
		HibernateTransactionManager manager = new HibernateTransactionManager();
		manager.setSessionFactory(sessionFactory);
		return manager;
	}

}
