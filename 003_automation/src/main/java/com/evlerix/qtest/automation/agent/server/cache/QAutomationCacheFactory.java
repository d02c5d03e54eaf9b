package com.evlerix.qtest.automation.agent.server.cache;

import com.evlerix.qtest.automation.server.transaction.QAutomationTransactionSynchronizationManager;

import java.io.IOException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

/**
 * Builds the agent's ehcache cache from the settings of agent.properties.
 */
public class QAutomationCacheFactory {

	private final QAutomationTransactionSynchronizationManager transactionSynchronizationManager;
	private final CacheConfiguration cacheConfiguration = new CacheConfiguration();
	private String diskStorePath;
	private CacheManager cacheManager;

	public QAutomationCacheFactory(QAutomationTransactionSynchronizationManager transactionSynchronizationManager) {
		this.transactionSynchronizationManager = transactionSynchronizationManager;
	}

	public void setCacheName(String cacheName) {
		cacheConfiguration.setName(cacheName);
	}

	public void setDiskStorePath(String diskStorePath) {
		this.diskStorePath = diskStorePath;
	}

	public void setDiskPersistent(boolean diskPersistent) {
		cacheConfiguration.setDiskPersistent(diskPersistent);
	}

	public void setMaxElementsInMemory(int maxElementsInMemory) {
		cacheConfiguration.setMaxEntriesLocalHeap(maxElementsInMemory);
	}

	public void setMaxElementsOnDisk(int maxElementsOnDisk) {
		cacheConfiguration.setMaxEntriesLocalDisk(maxElementsOnDisk);
	}

	public void setOverflowToDisk(boolean overflowToDisk) {
		cacheConfiguration.setOverflowToDisk(overflowToDisk);
	}

	public void setEternal(boolean eternal) {
		cacheConfiguration.setEternal(eternal);
	}

	public void setTimeToIdle(long seconds) {
		cacheConfiguration.setTimeToIdleSeconds(seconds);
	}

	public void setTimeToLive(long seconds) {
		cacheConfiguration.setTimeToLiveSeconds(seconds);
	}

	public void setMemoryStoreEvictionPolicy(MemoryStoreEvictionPolicy policy) {
		cacheConfiguration.setMemoryStoreEvictionPolicyFromObject(policy);
	}

	public synchronized QAutomationCache createCache() throws IOException {
		if (cacheManager == null) {
			Configuration configuration = new Configuration().name("qautomation")
					.diskStore(new DiskStoreConfiguration().path(diskStorePath));
			configuration.setUpdateCheck(false);
			cacheManager = new CacheManager(configuration);
		}
		Cache cache = new Cache(cacheConfiguration);
		cacheManager.addCache(cache);
		return new QAutomationCache(cache, transactionSynchronizationManager);
	}

	public synchronized void shutdown() {
		if (cacheManager != null) {
			cacheManager.shutdown();
		}
	}
}
