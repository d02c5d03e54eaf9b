/*
 * Persists JobInstance rows with Hibernate and queries them by host, agent or a JobDetail's
 * identifying fields. save inserts and copies the generated id onto the entity. markResult and
 * updateLogPath are HQL bulk updates that return true only when exactly one row changed.
 * markResult changes a row only while its stored result equals the expected one, so of callers
 * racing on one row at most one succeeds. Reads run read-only inside any caller transaction;
 * annotated writes get a writable one.
 */
package com.evlerix.qtest.automation.agent.server.repository.job;

import com.evlerix.qtest.automation.domain.JobInstance;
import com.evlerix.qtest.automation.domain.JobResult;
import com.evlerix.qtest.automation.domain.job.JobDetail;

import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.HibernateCallback;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
public class JobInstanceRepository extends HibernateDaoSupport {

	/**
	 * Matches instances on a host whose result is still the literal UNKNOWN, that is, not yet
	 * moved on by markResult.
	 */
	private static final String FIND_BY_WAITING_JOB = "SELECT ji FROM JobInstance ji"
			+ " WHERE ji.hostGuid=:guid"
			+ " AND ji.result='UNKNOWN'";

	private static final String FIND_BY_JOBDETAIL = "SELECT ji FROM JobInstance ji"
			+ " WHERE ji.agentId=:aid"
			+ " AND ji.agentServerId=:asid"
			+ " AND ji.jobServerId=:jsid"
			+ " AND ji.projectId=:pid"
			+ " AND ji.jobDetailId=:jdid"
			+ " AND ji.hostGuid=:hg";

	/** The Constant MARK_RESULT. */
	private static final String MARK_RESULT = "UPDATE JobInstance ji SET ji.result=:result, ji.completedDate=:cd"
			+ " WHERE ji.id=:id"
			+ " AND ji.result=:oldResult";

	/** The Constant UPDATE_LOGPATH. */
	private static final String UPDATE_LOGPATH = "UPDATE JobInstance ji SET ji.logPath=:lp"
			+ " WHERE ji.id=:id";

	/**
	 * Only instances that already have a log path, such as one set by updateLogPath, newest
	 * scheduled first.
	 */
	private static final String FIND_JOB_INSTANCE_FROM_AGENT = "SELECT ji FROM JobInstance ji"
			+ " WHERE ji.hostGuid=:guid"
			+ " AND ji.agentId=:aid"
			+ " AND ji.logPath IS NOT NULL"
			+ " ORDER BY ji.scheduledDate DESC";

	@Autowired
	public JobInstanceRepository(SessionFactory sessionFactory) {
		super();
		setSessionFactory(sessionFactory);
	}

	/**
	 * Overrides the class default with a writable transaction.
	 */
	@Transactional
	public JobInstance save(JobInstance jobInstance) {
		jobInstance.setId((Long) getHibernateTemplate().save(jobInstance));
		return jobInstance;
	}

	public List<JobInstance> findWaitingJob(String hostGuid) {
		return (List<JobInstance>) getHibernateTemplate().findByNamedParam(FIND_BY_WAITING_JOB, "guid", hostGuid);
	}

	public List<JobInstance> findJobByAgent(final String hostGuid, final Long agentId) {
		return getHibernateTemplate().execute(new HibernateCallback<List<JobInstance>>() {
			@Override
			public List<JobInstance> doInHibernate(Session session) throws HibernateException {
				Query query = session.createQuery(FIND_JOB_INSTANCE_FROM_AGENT);
				query.setString("guid", hostGuid);
				query.setLong("aid", agentId);

				return query.list();
			}
		});
	}

	/**
	 * Finds JobInstance for specified JobDetail.
	 *
	 * @param jobDetail
	 *            the JobDetail instance.
	 * @return JobInstance if found, otherwise null
	 */
	public JobInstance findByJobDetail(final JobDetail jobDetail) {
		return getHibernateTemplate().execute(new HibernateCallback<JobInstance>() {
			@Override
			public JobInstance doInHibernate(Session session) throws HibernateException {
				Query query = session.createQuery(FIND_BY_JOBDETAIL);
				query.setLong("aid", jobDetail.getAgentId());
				query.setLong("asid", jobDetail.getAgentServerId());
				query.setLong("jsid", jobDetail.getJobServerId());
				query.setLong("pid", jobDetail.getProjectId());
				// The JobDetail must be saved first: setLong takes a primitive, so a null id, or
				// any null field here, throws NullPointerException on unboxing.
				query.setLong("jdid", jobDetail.getId());
				query.setString("hg", jobDetail.getHostGuid());
				List<JobInstance> listResult = query.list();
				// With no ORDER BY, which row is returned when several match is not fixed.
				return listResult == null || listResult.isEmpty() ? null : listResult.iterator().next();
			}
		});
	}

	/**
	 * Description Updates JobInstance result to specified result.
	 *
	 * @param id
	 *            the id
	 * @param newResult
	 *            the new Result
	 * @param oldResult
	 *            the old Result
	 * @return true, if successful
	 */
	@Transactional
	public boolean markResult(final Long id, final JobResult newResult, final JobResult oldResult) {
		return getHibernateTemplate().execute(new HibernateCallback<Boolean>() {
			@Override
			public Boolean doInHibernate(Session session) throws HibernateException {
				// Works as compare-and-set: markResult(7, r, JobResult.UNKNOWN) on row 7 holding
				// UNKNOWN changes one row and returns true; repeating it finds no UNKNOWN row and
				// returns false.
				Query query = session.createQuery(MARK_RESULT);
				query.setLong("id", id);
				Date date = new Date();
				// completedDate is stamped with the current time on every successful change,
				// whatever newResult is.
				query.setTimestamp("cd", date);
				query.setParameter("result", newResult);
				query.setParameter("oldResult", oldResult);
				return query.executeUpdate() == 1;
			}
		});
	}

	@Transactional
	public boolean updateLogPath(final Long id, final String logPath) {
		return getHibernateTemplate().execute(new HibernateCallback<Boolean>() {
			@Override
			public Boolean doInHibernate(Session session) throws HibernateException {
				Query query = session.createQuery(UPDATE_LOGPATH);
				query.setLong("id", id);
				query.setString("lp", logPath);
				// No old-value guard, so any existing row is overwritten; false means no row had
				// that id.
				return query.executeUpdate() == 1;
			}
		});
	}

}
