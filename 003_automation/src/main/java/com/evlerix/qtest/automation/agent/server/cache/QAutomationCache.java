package com.evlerix.qtest.automation.agent.server.cache;

import com.evlerix.qtest.automation.server.transaction.QAutomationTransactionSynchronizationManager;

import net.sf.ehcache.Ehcache;

/**
 * The agent's object cache. An entry that a transaction changes is dropped once that transaction
 * commits.
 */
public class QAutomationCache {

	private final Ehcache cache;
	private final QAutomationTransactionSynchronizationManager transactionSynchronizationManager;

	public QAutomationCache(Ehcache cache, QAutomationTransactionSynchronizationManager transactionSynchronizationManager) {
		this.cache = cache;
		this.transactionSynchronizationManager = transactionSynchronizationManager;
	}

	public void removeAfterCommit(final String key) {
		transactionSynchronizationManager.afterCommit(new Runnable() {
			@Override
			public void run() {
				cache.remove(key);
			}
		});
	}
}
