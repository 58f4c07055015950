/*
 * Job source for the REST resource: change listeners, plus a query by time, project and job id.
 */
package ibase.rest.api.drmaa2.v1.adapter;

import ibase.rest.model.drmaa2.v1.Job;

import java.util.Collection;

public interface Drmaa2ServiceAdapter {

    void addJobMonitorListener(JobMonitorListener listener);

    void removeJobMonitorListener(JobMonitorListener listener);

    Collection<Job> getLastJobs(long date, String projectId, String jobId);
}
