package com.evlerix.qtest.automation.server.transaction;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * Made from a transaction template of the agent's data source; nothing reads it through this type.
 */
public class QAutomationTransactionTemplate {

	public QAutomationTransactionTemplate(TransactionTemplate transactionTemplate) {
	}
}
