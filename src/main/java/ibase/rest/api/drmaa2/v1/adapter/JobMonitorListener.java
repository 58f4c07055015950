/*
 * Callback for one job's status change, or a batch of job updates.
 */
package ibase.rest.api.drmaa2.v1.adapter;

import ibase.rest.model.drmaa2.v1.Job;

import java.util.List;

public interface JobMonitorListener {

    void statusChanged(Job job);

    void infoChanged(List<Job> jobs);
}
