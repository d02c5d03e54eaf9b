/*
 * Stores test log entries through Hibernate and reads back every entry of one job instance; reads
 * join a caller's transaction if one exists, while save gets its own writable one.
 */
package com.evlerix.qtest.automation.agent.server.repository;

import com.evlerix.qtest.automation.domain.job.TestLog;

import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods without their own annotation run read-only, joining a current transaction or running
 * without one.
 */
@Repository
@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
public class TestLogRepository extends HibernateDaoSupport {

	@Autowired
	public TestLogRepository(SessionFactory sessionFactory) {
		super();
		setSessionFactory(sessionFactory);
	}

	@Transactional
	public TestLog save(TestLog testLog) {
		// The key Hibernate generates on insert is stored back on the entity before it is
		// returned.
		testLog.setId((Long) getHibernateTemplate().save(testLog));
		return testLog;
	}

	public List<TestLog> getLogs(Long jobInstanceId) {
		return (List<TestLog>) getHibernateTemplate().findByNamedParam("select l from TestLog l where l.jobInstanceId = :jobInstanceId",
				"jobInstanceId", jobInstanceId);
	}
}
