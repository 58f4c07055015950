// Stand-in for the DRMAA2 job system: keeps jobs in memory and reports each change "projectId jobId state".
package ibase.rest.stubs;

import ibase.rest.api.drmaa2.v1.adapter.Drmaa2ServiceAdapter;
import ibase.rest.api.drmaa2.v1.adapter.JobMonitorListener;
import ibase.rest.model.drmaa2.v1.Job;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Drmaa2ServiceStub implements Drmaa2ServiceAdapter {
    /**
     * Keyed by jobId alone, so the same job id under another project replaces the earlier entry.
     */
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets change iterate listeners while they are added or removed from other
     * threads.
     */
    private final List<JobMonitorListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addJobMonitorListener(JobMonitorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeJobMonitorListener(JobMonitorListener listener) {
        listeners.remove(listener);
    }

    @Override
    public List<Job> getLastJobs(long date, String projectId, String jobId) {
        // Passing null projectId and jobId filters on time alone.
        return jobs.values().stream().filter(j -> j.matches(date, projectId, jobId)).toList();
    }

    public void change(String line) {
        // Splitting on runs of whitespace after trimming makes "  p1   j1 RUNNING " three fields;
        // any other count is rejected with nothing changed.
        String[] f = line.trim().split("\\s+");
        if (f.length != 3) {
            System.out.println("expected: projectId jobId state");
            return;
        }
        Job job = new Job(f[0], f[1], f[2], System.currentTimeMillis());
        jobs.put(job.jobId, job);
        // Listeners run synchronously on the caller's thread, after the map is updated.
        listeners.forEach(l -> l.statusChanged(job));
    }
}
