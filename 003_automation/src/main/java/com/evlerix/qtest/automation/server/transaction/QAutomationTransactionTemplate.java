package com.evlerix.qtest.automation.server.transaction;

import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs a callback in a transaction of the wrapped template.
 */
public class QAutomationTransactionTemplate {

	private final TransactionTemplate transactionTemplate;

	public QAutomationTransactionTemplate(TransactionTemplate transactionTemplate) {
		this.transactionTemplate = transactionTemplate;
	}

	public <T> T execute(TransactionCallback<T> callback) {
		return transactionTemplate.execute(callback);
	}
}
