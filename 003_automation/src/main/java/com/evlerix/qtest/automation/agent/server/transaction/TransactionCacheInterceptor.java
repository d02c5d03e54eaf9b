/*
 * Hibernate interceptor that clears cached entities touched by a session. Hibernate calls
 * onFlushDirty for each changed entity at flush time and onDelete for each deleted one. Both pass
 * a key built from the entity's class name and id to the cache's removeAfterCommit.
 */
package com.evlerix.qtest.automation.agent.server.transaction;

import com.evlerix.qtest.automation.agent.server.cache.QAutomationCache;

import java.io.Serializable;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;

/**
 * Drops an entity from the agent's cache when a session changes or deletes it.
 */
public class TransactionCacheInterceptor extends EmptyInterceptor {

	private static final long serialVersionUID = 1L;

	private final QAutomationCache cache;

	public TransactionCacheInterceptor(QAutomationCache cache) {
		this.cache = cache;
	}

	@Override
	public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState,
			String[] propertyNames, Type[] types) {
		cache.removeAfterCommit(key(entity, id));
		// Returning false tells Hibernate that currentState was not modified here.
		return false;
	}

	@Override
	public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
		cache.removeAfterCommit(key(entity, id));
	}

	/**
	 * Example: a Host with id 7 gives com.evlerix.qtest.automation.agent.server.domain.Host#7.
	 */
	private String key(Object entity, Serializable id) {
		return entity.getClass().getName() + "#" + id;
	}
}
