/*
 * Immutable job snapshot with project, id, state and modification time.
 */
package ibase.rest.model.drmaa2.v1;

public class Job {
    public final String projectId, jobId, state;
    public final long lastModified;

    public Job(String projectId, String jobId, String state, long lastModified) {
        this.projectId = projectId;
        this.jobId = jobId;
        this.state = state;
        this.lastModified = lastModified;
    }

    public boolean matches(long date, String projectId, String jobId) {
        // Strictly after date, so a job stamped exactly at date is excluded; a null projectId or
        // jobId matches any value.
        return lastModified > date && (projectId == null || projectId.equals(this.projectId)) && (jobId == null || jobId.equals(this.jobId));
    }
}
