/*
 * Moves test-automation jobs from the remote host service into local storage and through their
 * lifecycle. fetchJob polls the host through the SDK and saves jobs not yet stored as JobDetail
 * rows. scheduleJob claims a stored job by switching its status to SCHEDULED and creates or reuses
 * its JobInstance. It then either registers a Quartz trigger for a future start or posts an
 * ExecuteJobMessage to the queue at once. markWaiting, markRunning and markDone change a detail's
 * status only from an expected prior status, and the last two also report the new status to the
 * host. The Quartz scheduler is started after injection and cleared of waiting jobs on shutdown.
 */
package com.evlerix.qtest.automation.agent.server.service.job;

import com.evlerix.qtest.automation.agent.server.domain.SystemInformation;
import com.evlerix.qtest.automation.agent.server.perf.SchedulingPerformanceLogger;
import com.evlerix.qtest.automation.agent.server.repository.AgentRepository;
import com.evlerix.qtest.automation.agent.server.repository.job.JobDetailRepository;
import com.evlerix.qtest.automation.agent.server.repository.job.JobInstanceRepository;
import com.evlerix.qtest.automation.agent.server.scheduling.job.ExecuteJobMessage;
import com.evlerix.qtest.automation.agent.server.scheduling.job.ExecuteJobQueue;
import com.evlerix.qtest.automation.agent.server.service.DictionaryService;
import com.evlerix.qtest.automation.agent.server.service.ServiceException;
import com.evlerix.qtest.automation.agent.server.service.SystemConfigurationService;
import com.evlerix.qtest.automation.agent.server.util.Function;
import com.evlerix.qtest.automation.agent.server.util.QTestSdkRefresherFactory;
import com.evlerix.qtest.automation.domain.HostIdentifier;
import com.evlerix.qtest.automation.domain.JobIdentifier;
import com.evlerix.qtest.automation.domain.JobInstance;
import com.evlerix.qtest.automation.domain.JobResult;
import com.evlerix.qtest.automation.domain.job.AutomationMaterial;
import com.evlerix.qtest.automation.domain.job.JobDetail;
import com.evlerix.qtest.automation.domain.job.JobState;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.qas.api.AuthClientException;
import org.qas.qtest.api.services.host.HostServiceAsync;
import org.qas.qtest.api.services.host.model.Job;
import org.qas.qtest.api.services.host.model.ListJobRequest;
import org.qas.qtest.api.services.host.model.Status;
import org.qas.qtest.api.services.host.model.UpdateJobStatusRequest;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JobService implements InitializingBean, DisposableBean {

  private static final Logger LOG = Logger.getLogger(JobService.class);

  /**
   * Quartz name for a delayed job: host GUID, agent ID, job detail ID and job instance ID,
   * separated by colons. The same name identifies both the job and its trigger.
   */
  private static final String SCHEDULE_NAME = "%s:%s:%s:%s";

  /**
   * Group for every job and trigger that registerSchedule creates; destroy clears exactly this
   * group.
   */
  private static final String WAITING_JOBS_GROUP = "WAITING_JOBS";

  @Autowired
  private QTestSdkRefresherFactory sdkRefresherFactory;
  @Autowired
  private DictionaryService dictionaryService;
  @Autowired
  private JobDetailRepository jobDetailRepository;
  @Autowired
  private JobInstanceRepository jobInstanceRepository;
  @Autowired
  private SystemConfigurationService configurationService;
  @Autowired
  private AgentRepository agentRepository;
  @Autowired
  private SchedulingPerformanceLogger performanceLogger;
  @Autowired
  private ExecuteJobQueue executeJobQueue;

  @Autowired
  private StdSchedulerFactory schedulerFactory;

  /**
   * Obtained and started in afterPropertiesSet, and null until then.
   */
  private Scheduler scheduler;

  /**
   * Pulls jobs from the host for a window ending at now plus the polling frequency, and stores
   * each job not yet known under this installation's GUID. An agentId of 0 keeps jobs of every
   * agent; any other value keeps only that agent's jobs. A DataAccessException becomes a
   * ServiceException, which rolls back the rows saved in this call.
   */
  @Transactional(rollbackFor = ServiceException.class)
  public void fetchJob(final HostIdentifier host, final long agentId) throws ServiceException {
    // With no stored poll time, the default -1 leaves the start date null, so the request carries
    // no lower bound.
    final long lastPolledDate = dictionaryService.getLong("LAST_POLLED_TIME", -1L);
    final int pollingFrequency = dictionaryService.getInt("POLLING_FREQUENCY", 20);
    final Date now = new Date();

    final Calendar calendar = Calendar.getInstance();
    calendar.setTime(now);
    // Example: at 10:00 with the default frequency 20, the end date is 10:20, so the window
    // reaches 20 minutes past now.
    calendar.add(Calendar.MINUTE, pollingFrequency);
    final Date pollingToDate = calendar.getTime();
    Date pollingFromDate = null;

    if (lastPolledDate > 0) {
      pollingFromDate = new Date(lastPolledDate);
    }

    try {
      if (LOG.isDebugEnabled()) {
        LOG.debug(String.format("Fetch job from host: %s, start date: %s - end date: %s", host, pollingFromDate == null ? "N/A" : pollingFromDate, now));
      }
      final List<Job> listAllJobs = fetchServerJobs(host, pollingFromDate, pollingToDate);
      if (listAllJobs != null && listAllJobs.size() > 0) {
        final String hostGuid = configurationService.getSystemInformation().getUuid();
        for (final Job job : listAllJobs) {
          if (agentId != 0L && job.getAgentId().longValue() != agentId) {
            continue;
          }
          // The duplicate check is per host GUID and job, so re-polling an overlapping window does
          // not store the same job twice.
          if (jobDetailRepository.findByJob(hostGuid, job) == null) {
            // The converter has no access to the host GUID, so the GUID is attached here before
            // saving.
            jobDetailRepository.save(CONVERT_TO_JOB_DETAILS.apply(job).withHostGuid(hostGuid));
          }
        }
      }
    } catch (DataAccessException e) {
      throw new ServiceException("Could not store fetched jobs. Message: " + e.getMessage(), e);
    }
  }

  @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
  public List<JobDetail> findWaitingJobDetails() {
    final SystemInformation systemInformation = configurationService.getSystemInformation();
    if (systemInformation.getUuid() != null) {
      return jobDetailRepository.findWaitingJobs(systemInformation.getUuid());
    }

    return Collections.emptyList();
  }

  @Transactional(readOnly = true, propagation = Propagation.SUPPORTS)
  public JobDetail findJobDetailById(Long jobDetailId) {
    return jobDetailRepository.findById(jobDetailId);
  }

  /**
   * Claims a job and sends it to immediate or delayed execution, returning its identifier. It
   * returns null when the status is not schedulable, when another pass claimed the job first, or
   * when a WAITING job has no stored instance.
   */
  @Transactional(rollbackFor = ServiceException.class)
  public JobIdentifier scheduleJob(JobDetail detail) throws ServiceException {
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Schedule the job: %s", detail));
    }

    // Only NOT_RUN, PLANNED and WAITING jobs can start; any other status leaves the job untouched.
    if (detail.getStatus() != JobState.NOT_RUN && detail.getStatus() != JobState.PLANNED && detail.getStatus() != JobState.WAITING) {
      return null;
    }

    try {
      final JobState originStatus = detail.getStatus();
      // Another scheduling pass that already took the job leaves the status changed, and this one
      // stops, so a job is never run twice.
      if (!jobDetailRepository.markStatus(detail.getId(), JobState.SCHEDULED, detail.getStatus())) {
        return null;
      }
      final JobInstance instance;
      // A fresh job gets a new instance with result UNKNOWN, scheduled for the detail's start
      // date. A WAITING job was scheduled before, so its existing instance is reused instead of
      // creating a second one.
      if (originStatus == JobState.PLANNED || originStatus == JobState.NOT_RUN) {
        instance = jobInstanceRepository.save(new Function<JobDetail, JobInstance>() {
          @Override
          public JobInstance apply(JobDetail jobDetail) {
            return new JobInstance()
                .withProjectId(jobDetail.getProjectId())
                .withJobDetailId(jobDetail.getId())
                .withHostGuid(jobDetail.getHostGuid())
                .withAgentId(jobDetail.getAgentId())
                .withAgentServerId(jobDetail.getAgentServerId())
                .withJobServerId(jobDetail.getJobServerId())
                .withResult(JobResult.UNKNOWN)
                .withScheduledDate(jobDetail.getStartDate());
          }
        }.apply(detail));
      } else {
        instance = jobInstanceRepository.findByJobDetail(detail);
        if (instance == null) {
          return null;
        }
      }

      final JobIdentifier jobIdentifier = instance.jobIdentity();

      // Example: at 10:00, a scheduled date of 10:30 registers a Quartz trigger for 10:30. A date
      // at or before now skips to the immediate post below. If registration fails, the job also
      // falls through and is posted now.
      if (instance.getScheduledDate().compareTo(new Date()) > 0) {
        if (registerSchedule(jobIdentifier, instance.getScheduledDate())) {
          return jobIdentifier;
        }
      }

      // The ID returned by the performance logger travels in the message together with the job
      // identity.
      final long performanceId = performanceLogger.sendToExecuteJobQueue(jobIdentifier);
      executeJobQueue.post(new ExecuteJobMessage(performanceId, jobIdentifier));
      return jobIdentifier;
    } catch (DataAccessException e) {
      throw new ServiceException("Could not schedule the job: " + detail, e);
    }
  }

  /**
   * Runs in its own transaction, so the stored log path is committed independently of the caller's
   * transaction.
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = ServiceException.class)
  public boolean updateLogPath(JobIdentifier jobIdentifier) throws ServiceException {
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Update log path of job: %s", jobIdentifier.asUrn()));
    }
    try {
      // File.getParent drops the file name: a locator such as a/b/console.log yields a/b, the
      // directory stored for both the agent and the instance.
      final String relativeLogPath = new File(jobIdentifier.logLocatorFor("console.log")).getParent();
      // The non-short-circuit | runs both updates, and the result is true if either one changed a
      // row.
      return agentRepository.updateLastLogPath(jobIdentifier.getAgentId(), relativeLogPath)
          | jobInstanceRepository.updateLogPath(jobIdentifier.getJobInstanceId(), relativeLogPath);
    } catch (DataAccessException e) {
      throw new ServiceException(String.format("Could not update log path of job [%s].", jobIdentifier.asUrn()), e);
    }
  }

  @Transactional(rollbackFor = ServiceException.class)
  public boolean markWaiting(JobIdentifier jobIdentifier) throws ServiceException {
    try {
      return jobDetailRepository.markStatus(jobIdentifier.getJobDetailId(), JobState.WAITING, JobState.SCHEDULED);
    } catch (DataAccessException e) {
      throw new ServiceException(String.format("Could not mark a job [%s] to waiting status, this job will be processed when restart agent.", jobIdentifier.asUrn()), e);
    }
  }

  @Transactional(rollbackFor = ServiceException.class)
  public boolean markRunning(JobIdentifier jobIdentifier) throws ServiceException {
    try {
      final boolean result = jobDetailRepository.markStatus(jobIdentifier.getJobDetailId(), JobState.RUNNING, JobState.SCHEDULED);
      updateJobStatus(jobIdentifier, JobState.RUNNING);
      return result;
    } catch (DataAccessException e) {
      throw new ServiceException(String.format("Could not mark the job [%s] to running status, this job will be processed when restart agent.", jobIdentifier.asUrn()), e);
    }
  }

  @Transactional(rollbackFor = ServiceException.class)
  public boolean markDone(JobIdentifier jobIdentifier, JobState jobStatus) throws ServiceException {
    try {
      // FAILED maps to result FAILED, and every other state maps to COMPLETED. The | ensures both
      // the instance and the detail are updated; the detail ends from RUNNING, or from SCHEDULED
      // when the launch failed before marking it RUNNING.
      final boolean result = jobInstanceRepository.markResult(jobIdentifier.getJobInstanceId(),
          jobStatus == JobState.FAILED ? JobResult.FAILED : JobResult.COMPLETED,
          JobResult.UNKNOWN) | (jobDetailRepository.markStatus(jobIdentifier.getJobDetailId(), jobStatus, JobState.RUNNING)
          || jobDetailRepository.markStatus(jobIdentifier.getJobDetailId(), jobStatus, JobState.SCHEDULED));
      // The host is notified only after both local updates, so a host failure rolls them back.
      updateJobStatus(jobIdentifier, jobStatus);
      return result;
    } catch (DataAccessException e) {
      throw new ServiceException(String.format("Could not mark done for job [%s].", jobIdentifier.asUrn()), e);
    }
  }

  /**
   * Moves jobs left SCHEDULED back to WAITING, the status that scheduleJob accepts again and for
   * which it reuses the stored instance. Failures are only logged, so startup continues.
   */
  public void initialize() {
    try {
      markScheduledJobToWaiting();
    } catch (ServiceException e) {
      LOG.warn("An error occurs during initializing the job service, this exception will be ignored.", e);
    }
  }

  @Transactional(rollbackFor = ServiceException.class)
  private void markScheduledJobToWaiting() throws ServiceException {
    try {
      jobDetailRepository.markScheduledToWaiting();
    } catch (DataAccessException e) {
      throw new ServiceException("Could not mark scheduled job to waiting job, please contact administrator for more detail", e);
    }
  }

  /**
   * The status is mapped by constant name, so each JobState passed here needs a same-named SDK
   * Status, or valueOf throws IllegalArgumentException. A new host service client is created on
   * every call.
   */
  private void updateJobStatus(JobIdentifier jobIdentifier, JobState status) throws ServiceException {
    final HostServiceAsync hostService = sdkRefresherFactory.createHostService();

    try {
      hostService.updateJobStatus(new UpdateJobStatusRequest()
          .withProjectId(jobIdentifier.getProjectId())
          .withJobServerId(jobIdentifier.getJobServerId())
          .withStatus(Status.valueOf(status.name())));
    } catch (AuthClientException e) {
      throw new ServiceException(String.format("An error occurs during change job: %s to status: %s",
          jobIdentifier.getJobServerId(), status), e);
    }
  }

  /**
   * A null start date is passed through as is. Authentication failures become ServiceException,
   * which aborts fetchJob before anything is saved.
   */
  private List<Job> fetchServerJobs(HostIdentifier host, Date pollingFromDate, Date pollingToDate) throws ServiceException {
    final HostServiceAsync hostService = sdkRefresherFactory.createHostService();
    try {
      return hostService.listJobs(new ListJobRequest()
          .withHostServerId(host.serverId())
          .withStartDate(pollingFromDate)
          .withEndDate(pollingToDate));
    } catch (AuthClientException e) {
      throw new ServiceException(String.format("An error occurs during fetching all available job on host %s", host), e);
    }
  }

  /**
   * The factory can return a scheduler that is already running, so start is called only when it is
   * not.
   */
  @Override
  public void afterPropertiesSet() throws Exception {
    this.scheduler = schedulerFactory.getScheduler();
    if (!scheduler.isStarted()) {
      this.scheduler.start();
    }
  }

  /**
   * Removes the delayed jobs of this service before shutting down. Each removal step logs and
   * ignores its own failure, so shutdown is still reached.
   */
  @Override
  public void destroy() throws Exception {
    final Set<TriggerKey> triggers = scheduler.getTriggerKeys(GroupMatcher.<TriggerKey>groupEquals(WAITING_JOBS_GROUP));
    if (triggers != null && !triggers.isEmpty()) {
      try {
        scheduler.unscheduleJobs(new LinkedList<TriggerKey>(triggers));
      } catch (Exception e) {
        LOG.warn("Could not unschedule all waiting jobs in queue. Message: " + e.getMessage());
      }
    }

    final Set<JobKey> jobs = scheduler.getJobKeys(GroupMatcher.<JobKey>groupEquals(WAITING_JOBS_GROUP));
    if (jobs != null && !jobs.isEmpty()) {
      try {
        scheduler.deleteJobs(new LinkedList<JobKey>(jobs));
      } catch (Exception e) {
        LOG.warn("Could not delete all waiting jobs in queue. Message: " + e.getMessage());
      }
    }

    // With false, shutdown does not wait for jobs that Quartz is currently executing.
    scheduler.shutdown(false);
  }

  /**
   * Registers a one-shot Quartz job that posts the job to the queue at scheduledDate. Example:
   * host g, agent 5, detail 12 and instance 34 give the name g:5:12:34. If that name is already
   * registered, scheduleJob throws a SchedulerException, this method returns false, and the caller
   * posts the job at once.
   */
  private boolean registerSchedule(JobIdentifier jobIdentifier, Date scheduledDate) {
    final String scheduledName = String.format(SCHEDULE_NAME, jobIdentifier.getHostGuid(), jobIdentifier.getAgentId(), jobIdentifier.getJobDetailId(), jobIdentifier.getJobInstanceId());
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("Register the schedule with name: %s", scheduledName));
    }
    org.quartz.JobDetail detail = JobBuilder.newJob()
        .withIdentity(scheduledName, WAITING_JOBS_GROUP)
        .setJobData(jobDataMap(jobIdentifier))
        .ofType(TestQuartzJob.class)
        .build();

    // A trigger with no schedule set fires exactly once, at its start time.
    Trigger trigger = TriggerBuilder.newTrigger()
        .withIdentity(scheduledName, WAITING_JOBS_GROUP)
        .startAt(scheduledDate)
        .build();

    try {
      scheduler.scheduleJob(detail, trigger);
      return true;
    } catch (SchedulerException e) {
      LOG.warn("Could not schedule the job: [" + jobIdentifier + "] at date: [" + scheduledDate + "]");
    }

    return false;
  }

  /**
   * These keys must match the ones TestQuartzJob reads. The queue and the logger go in as live
   * objects, so the Quartz job can post without Spring injection.
   */
  private JobDataMap jobDataMap(final JobIdentifier jobIdentifier) {
    final JobDataMap jobDataMap = new JobDataMap();
    jobDataMap.put("JobIdentifier", jobIdentifier);
    jobDataMap.put("ExecuteJobQueue", executeJobQueue);
    jobDataMap.put("PerformanceLogger", performanceLogger);

    return jobDataMap;
  }

  /**
   * Copies the host job's fields into a new JobDetail. The status is mapped by constant name, so a
   * host status with no same-named JobState throws IllegalArgumentException. Materials are
   * converted one by one and keep the host's order.
   */
  private static final Function<Job, JobDetail> CONVERT_TO_JOB_DETAILS = new Function<Job, JobDetail>() {
    @Override
    public JobDetail apply(Job job) {
      final JobDetail detail = new JobDetail()
          .withAgentId(job.getAgentId())
          .withAgentServerId(job.getAgentServerId())
          .withEndDate(job.getEndDate())
          .withStartDate(job.getStartDate())
          .withServerJobId(job.getJobId())
          .withStatus(JobState.valueOf(job.getStatus().name()))
          .withProjectId(job.getProjectId());

      final List<AutomationMaterial> automationMaterials = new LinkedList<>();
      for (final org.qas.qtest.api.services.host.model.AutomationMaterial automationMaterial : job.getAutomationMaterials()) {
        automationMaterials.add(CONVERT_TO_MATERIAL.apply(automationMaterial));
      }

      return detail.withMaterials(automationMaterials);
    }
  };

  /**
   * Copies the five material fields one to one into the local type.
   */
  private static final Function<org.qas.qtest.api.services.host.model.AutomationMaterial, AutomationMaterial> CONVERT_TO_MATERIAL = new Function<org.qas.qtest.api.services.host.model.AutomationMaterial, AutomationMaterial>() {
    @Override
    public AutomationMaterial apply(org.qas.qtest.api.services.host.model.AutomationMaterial material) {
      return new AutomationMaterial()
          .withTestRunId(material.getTestRunId())
          .withTestCaseId(material.getTestCaseId())
          .withTestCaseVersionId(material.getTestCaseVersionId())
          .withAutomationContent(material.getAutomationContent())
          .withTestCaseName(material.getTestCaseName());
    }
  };

  /**
   * Public, static and with a default constructor because Quartz creates it from the class given
   * to ofType, outside Spring. It repeats the immediate-post steps of scheduleJob using the
   * objects from the job data map.
   */
  public static class TestQuartzJob implements org.quartz.Job {

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
      // the values were stored in the job data map when the schedule was registered
      final JobDataMap dataMap = context.getMergedJobDataMap();
      final ExecuteJobQueue executeJobQueue = (ExecuteJobQueue) dataMap.get("ExecuteJobQueue");
      final JobIdentifier jobIdentifier = (JobIdentifier) dataMap.get("JobIdentifier");
      final SchedulingPerformanceLogger logger = (SchedulingPerformanceLogger) dataMap.get("PerformanceLogger");
      final long performanceId = logger.sendToExecuteJobQueue(jobIdentifier);
      executeJobQueue.post(new ExecuteJobMessage(performanceId, jobIdentifier));
    }

  }
}
