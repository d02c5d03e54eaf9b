/*
 * Builds the agent's persistence layer. A database strategy made from the system environment feeds
 * a data source factory. That factory's data source backs a Hibernate session factory, along with
 * the Hibernate properties and an entity interceptor. The interceptor wraps a cache made by a
 * configured cache factory, and that factory shares the transaction synchronization manager bean,
 * so cache, interceptor and session factory form one dependency chain. When one @Bean method here
 * calls another, the call goes through the Spring configuration proxy and returns the existing
 * singleton rather than building a second object.
 */
package com.evlerix.qtest.automation.agent.server.config;

import com.evlerix.qtest.automation.agent.server.cache.QAutomationCache;
import com.evlerix.qtest.automation.agent.server.cache.QAutomationCacheFactory;
import com.evlerix.qtest.automation.agent.server.database.DatabaseStrategy;
import com.evlerix.qtest.automation.agent.server.database.HibernateProperties;
import com.evlerix.qtest.automation.agent.server.transaction.TransactionCacheInterceptor;
import com.evlerix.qtest.automation.agent.server.util.DatabaseUpgraderDataSourceFactory;
import com.evlerix.qtest.automation.database.Database;
import com.evlerix.qtest.automation.server.transaction.QAutomationTransactionSynchronizationManager;
import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.IOException;

import javax.sql.DataSource;

import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;

@Configuration
public class DatabaseBeansConfiguration {

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	private SystemEnvironment systemEnvironment;

	@Bean
	public DatabaseStrategy databaseStrategy() {
		return new DatabaseStrategy(systemEnvironment);
	}

	@Bean
	public DatabaseUpgraderDataSourceFactory databaseUpgraderDataSourceFactory() {
		return new DatabaseUpgraderDataSourceFactory(databaseStrategy());
	}

	@Bean
	@Scope("singleton")
	public DataSource dataSource() {
		// The data source comes from the upgrader factory singleton, which is built on the
		// strategy from databaseStrategy(). Calls to dataSource() through the proxy return this
		// one instance.
		return databaseUpgraderDataSourceFactory().dataSource();
	}

	@Bean
	public QAutomationTransactionSynchronizationManager transactionSynchronizationManager() {
		return new QAutomationTransactionSynchronizationManager();
	}

	@Bean
	@Autowired
	public HibernateProperties hibernateProperties(Database database) {
		return new HibernateProperties(database);
	}

	/**
	 * Lazy, so the interceptor and the cache it needs are built only on first demand. Here that
	 * happens when sessionFactory is created, because sessionFactory takes the interceptor as a
	 * parameter.
	 */
	@Lazy
	@Bean
	@Autowired
	public TransactionCacheInterceptor transactionCacheInterceptor(
			QAutomationCache automationCache) {
		return new TransactionCacheInterceptor(automationCache);
	}

	@Bean
	@Autowired
	public LocalSessionFactoryBean sessionFactory(
			DataSource dataSource,
			HibernateProperties hibernateProperties,
			TransactionCacheInterceptor entityInterceptor) throws IOException {
		LocalSessionFactoryBean localSessionFactoryBean = new LocalSessionFactoryBean();

		localSessionFactoryBean.setDataSource(dataSource);
		// Each file directly under hibernateMappings on the classpath is registered as a mapping,
		// so adding an entity mapping needs only a new file there.
		localSessionFactoryBean.setMappingLocations(applicationContext
				.getResources("classpath:/hibernateMappings/*"));
		localSessionFactoryBean.setHibernateProperties(hibernateProperties);
		localSessionFactoryBean.setEntityInterceptor(entityInterceptor);

		return localSessionFactoryBean;
	}

	/**
	 * Lazy(false) makes the factory be created at startup even where lazy creation is the default.
	 * Every setting except the cache name and the two zero timeouts comes from properties.
	 * ${java.io.tmpdir} resolves from the JVM system property of that name.
	 */
	@Autowired
	@Lazy(false)
	@Bean
	public QAutomationCacheFactory automationCacheFactory(
			QAutomationTransactionSynchronizationManager transactionSynchronizationManager,
			@Value("${java.io.tmpdir}") String diskStorePath,
			@Value("${agent.cache.should.persist}") boolean shouldPersistDiskOverflow,
			@Value("${agent.cache.elements.limit}") int maxElementsInMemory,
			@Value("${agent.cache.elements.limit.disk}") int maxElementsOnDisk,
			@Value("${agent.cache.should.overflow}") boolean overflowToDisk,
			@Value("${agent.cache.is.eternal}") boolean isEternalInMemory,
			@Value("${agent.cache.eviction.policy}") String memoryStoreEvictionPolicy) {

		QAutomationCacheFactory cacheFactory = new QAutomationCacheFactory(
				transactionSynchronizationManager);

		cacheFactory.setCacheName("automation");
		cacheFactory.setDiskStorePath(diskStorePath);
		cacheFactory.setDiskPersistent(shouldPersistDiskOverflow);
		cacheFactory.setMaxElementsInMemory(maxElementsInMemory);
		cacheFactory.setMaxElementsOnDisk(maxElementsOnDisk);
		cacheFactory.setOverflowToDisk(overflowToDisk);
		cacheFactory.setEternal(isEternalInMemory);
		// In Ehcache a zero time-to-idle and time-to-live set no limit, so these settings never
		// remove an entry for idleness or age.
		cacheFactory.setTimeToIdle(0);
		cacheFactory.setTimeToLive(0);
		cacheFactory.setMemoryStoreEvictionPolicy(MemoryStoreEvictionPolicy
				.fromString(memoryStoreEvictionPolicy));
		return cacheFactory;
	}

	@Autowired
	@Bean
	public QAutomationCache automationCache(
			QAutomationCacheFactory automationCacheFactory) throws IOException {
		// The bean is a singleton, so createCache runs once, and every user of QAutomationCache
		// gets the same "automation" cache.
		return automationCacheFactory.createCache();
	}
}
