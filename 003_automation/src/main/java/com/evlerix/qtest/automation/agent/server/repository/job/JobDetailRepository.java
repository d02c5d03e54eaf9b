package com.evlerix.qtest.automation.agent.server.repository.job;

import com.evlerix.qtest.automation.domain.job.JobDetail;
import com.evlerix.qtest.automation.domain.job.JobState;

import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.qas.qtest.api.services.host.model.Job;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.HibernateCallback;
import org.springframework.orm.hibernate4.support.HibernateDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Description JobDetail's repository.
 */
@Repository
@Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
public class JobDetailRepository extends HibernateDaoSupport {

	/** The Constant FIND_BY_ID. */
	private static final String FIND_BY_ID = "SELECT jd FROM JobDetail jd WHERE jd.id=:id";

	/** The Constant FIND_BY_AGENT_ID. */
	private static final String FIND_BY_AGENT_ID = "SELECT jd FROM JobDetail jd WHERE jd.agentId=:agentId";

	/** The Constant FIND_WAITING_JOBS. */
	private static final String FIND_WAITING_JOBS = "SELECT jd FROM JobDetail jd"
			+ " WHERE jd.hostGuid=:guid"
			+ " AND (jd.status='PLANNED' OR jd.status='NOT_RUN' OR jd.status='WAITING')";

	/** The Constant MARK_STATUS. */
	private static final String MARK_STATUS = "UPDATE JobDetail jd SET jd.status=:status"
			+ " WHERE jd.id=:id"
			+ " AND jd.status=:oldStatus";

	/** The Constant MARK_STATUS_WITH_ED. */
	private static final String MARK_STATUS_WITH_ED = "UPDATE JobDetail jd SET jd.status=:status, jd.endDate=:ed"
			+ " WHERE jd.id=:id"
			+ " AND jd.status=:oldStatus";

	/** The Constant MARK_SCHEDULED_TO_WAITING. */
	private static final String MARK_SCHEDULED_TO_WAITING = "UPDATE JobDetail jd SET jd.status=:status"
			+ " WHERE jd.status='SCHEDULED'";

	/** The Constant FIND_BY_SERVER_JOB. */
	private static final String FIND_BY_SERVER_JOB = "SELECT jd FROM JobDetail jd"
			+ " WHERE jd.hostGuid=:hg"
			+ " AND jd.jobServerId=:jsid"
			+ " AND jd.agentId=:aid"
			+ " AND jd.agentServerId=:asid"
			+ " AND jd.projectId=:pid";

	/**
	 * Constructs with specified sessionFactory.
	 *
	 * @param sessionFactory
	 *            the sessionFactory.
	 */
	@Autowired
	public JobDetailRepository(SessionFactory sessionFactory) {
		super();
		setSessionFactory(sessionFactory);
	}

	/**
	 * Description Saves job detail info to database.
	 *
	 * @param jobDetail
	 *            the instance of {@link JobDetail}
	 */
	@Transactional
	public JobDetail save(JobDetail jobDetail) {
		jobDetail.setId((Long) getHibernateTemplate().save(jobDetail));
		return jobDetail;
	}

	/**
	 * Updates Job state to specified state
	 *
	 * @param id
	 *            the id
	 * @param newState
	 *            the newState
	 * @param currentState
	 *            the currentState
	 * @return true, if successful
	 */
	@Transactional
	public boolean markStatus(final Long id, final JobState newState, final JobState currentState) {
		// Conditional update: the row changes only while its status still equals currentState, so
		// two callers racing on the same transition cannot both succeed.
		return getHibernateTemplate().execute(new HibernateCallback<Boolean>() {
			@Override
			public Boolean doInHibernate(Session session) throws HibernateException {
				Query query;
				// Only COMPLETED and FAILED stamp endDate; other transitions leave it as it is.
				if (newState == JobState.COMPLETED || newState == JobState.FAILED) {
					query = session.createQuery(MARK_STATUS_WITH_ED);
				} else {
					query = session.createQuery(MARK_STATUS);
				}
				query.setLong("id", id);
				query.setParameter("status", newState);
				query.setParameter("oldStatus", currentState);
				// This check must match the one that picked the query, because the ed parameter
				// exists only in MARK_STATUS_WITH_ED.
				if (newState == JobState.COMPLETED || newState == JobState.FAILED) {
					Date date = new Date();
					query.setTimestamp("ed", date);
				}
				// False when the id does not exist or its status was no longer currentState.
				return query.executeUpdate() == 1;
			}
		});
	}

	/**
	 * Updates all Job with state <code>Scheduled</code> to state <code>Waiting</code>
	 */
	@Transactional
	public void markScheduledToWaiting() {
		// Affects every SCHEDULED row for all hosts, not one job.
		getHibernateTemplate().execute(new HibernateCallback<Boolean>() {
			@Override
			public Boolean doInHibernate(Session session) throws HibernateException {
				Query query = session.createQuery(MARK_SCHEDULED_TO_WAITING);
				query.setParameter("status", JobState.WAITING);
				return query.executeUpdate() >= 0;
			}
		});
	}

	/**
	 * Description Look for job detail with id.
	 *
	 * @param jobDetailId
	 *            the job detail id
	 * @return the job detail
	 */
	public JobDetail findById(Long jobDetailId) {
		List<JobDetail> listJobDetails = (List<JobDetail>) getHibernateTemplate().findByNamedParam(FIND_BY_ID, "id", jobDetailId);
		// Returns null when no row has this id.
		return listJobDetails == null || listJobDetails.isEmpty() ? null : listJobDetails.iterator().next();
	}

	/**
	 * Description Find Job detail with specified hostguid and Job DTO.
	 *
	 * @param hostGuid
	 *            the host guid
	 * @param job
	 *            the job
	 * @return the job detail
	 */
	public JobDetail findByJob(final String hostGuid, final Job job) {
		return getHibernateTemplate().execute(new HibernateCallback<JobDetail>() {
			@Override
			public JobDetail doInHibernate(Session session) throws HibernateException {
				Query query = session.createQuery(FIND_BY_SERVER_JOB);
				query.setString("hg", hostGuid);
				// Each id is bound as a primitive long, so none of these values may be null.
				query.setLong("jsid", job.getJobId());
				query.setLong("aid", job.getAgentId());
				query.setLong("asid", job.getAgentServerId());
				query.setLong("pid", job.getProjectId());
				List<JobDetail> listDetails = query.list();
				// No ORDER BY, so if several rows match, which one is returned is not defined;
				// null when none match.
				return listDetails == null || listDetails.isEmpty() ? null : listDetails.iterator().next();
			}
		});
	}

	/**
	 * Description Find JobDetail with agentId.
	 *
	 * @param agentId
	 *            the agent id
	 * @return list job detail
	 */
	public List<JobDetail> findByAgentId(Long agentId) {
		// Returns an empty list when the agent has no job details.
		return (List<JobDetail>) getHibernateTemplate().findByNamedParam(FIND_BY_AGENT_ID, "agentId", agentId);
	}

	/**
	 * Description Find JobDetail with host.
	 *
	 * @param hostGuid
	 *            the host guid
	 * @return list job detail
	 */
	public List<JobDetail> findWaitingJobs(String hostGuid) {
		// Waiting means PLANNED, NOT_RUN or WAITING; SCHEDULED rows are not returned until
		// markScheduledToWaiting moves them to WAITING.
		return (List<JobDetail>) getHibernateTemplate().findByNamedParam(FIND_WAITING_JOBS, "guid", hostGuid);
	}

}
