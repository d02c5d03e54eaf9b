package com.evlerix.qtest.automation.server.transaction;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Holds a transaction template of the agent's data source.
 */
public class QAutomationTransactionTemplate {

	private final TransactionTemplate transactionTemplate;

	public QAutomationTransactionTemplate(TransactionTemplate transactionTemplate) {
		this.transactionTemplate = transactionTemplate;
	}
}
