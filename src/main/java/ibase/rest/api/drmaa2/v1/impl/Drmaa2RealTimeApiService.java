/*
 * Serves job changes by long polling. The pull handler suspends the request and registers a
 * listener with the injected adapter. It answers at once with any matching jobs from getLastJobs;
 * otherwise it waits for a listener callback or the timeout. Every reply is built from one shared
 * map m, which resumeSuccess stamps with the current time.
 */
package ibase.rest.api.drmaa2.v1.impl;

import ibase.rest.api.authentication.v1.adapter.AuthenticationService;
import ibase.rest.api.drmaa2.v1.adapter.Drmaa2ServiceAdapter;
import ibase.rest.api.drmaa2.v1.adapter.JobMonitorListener;
import ibase.rest.model.drmaa2.v1.Job;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.CompletionCallback;
import javax.ws.rs.container.ConnectionCallback;
import javax.ws.rs.container.Suspended;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ManagedAsync;

@Path("/jobs")
@Produces("application/json;")
@Singleton
public class Drmaa2RealTimeApiService {

    @Path("/pull")
    @GET
    @ManagedAsync
    public void pull(@Suspended final AsyncResponse asyncResp, @QueryParam("projectId") String projectId, @QueryParam("jobId") String jobId, @QueryParam("date") long date, @QueryParam("locale") String locale, @Context ContainerRequest request,@Context AuthenticationService authenticationService,@Context
            Drmaa2ServiceAdapter service) throws Exception {
        try {
            final HashMap<String, Object> m = new HashMap<>();
            // A request without a userId property gets 401 whose body holds only the current time
            // under date.
            if (request.getProperty("userId") == null) {
                m.put("date", System.currentTimeMillis());
                asyncResp.resume(Response.status(Response.Status.UNAUTHORIZED).entity(m).build());
                return;
            }
            authenticationService.parserToken(authenticationService.createToken(request.getProperty("userId").toString(), null, null), null);
            // After 50 s without a resume, the timeout handler registered below runs.
            asyncResp.setTimeout(50000, TimeUnit.MILLISECONDS);

            // Long polling: the response is resumed on the first matching job change or on timeout
            JobMonitorListener listener = new JobMonitorListener() {
                @Override
                public void statusChanged(Job job) {
                    // A single status change resumes the request only if that job matches the
                    // client's date, projectId and jobId filter.
                    if (job.matches(date, projectId, jobId)) {
                        m.put("jobs", Collections.singletonList(job));
                        resumeSuccess(m, asyncResp);
                    }
                }

                @Override
                public void infoChanged(List<Job> jobs) {
                    // Only matching jobs are kept; if none match, the request stays suspended.
                    jobs = jobs.stream().filter(j -> j.matches(date, projectId, jobId)).toList();
                    if (!jobs.isEmpty()) {
                        m.put("jobs", Collections.unmodifiableList(jobs));
                        resumeSuccess(m, asyncResp);
                    }
                }
            };
            // The listener is removed when the response completes and also when the client
            // disconnects, so the adapter stops calling back into a finished request.
            asyncResp.register(new CompletionCallback() {
                @Override
                public void onComplete(Throwable throwable) {
                    service.removeJobMonitorListener(listener);
                }
            });
            asyncResp.register(new ConnectionCallback() {
                @Override
                public void onDisconnect(AsyncResponse disconnected) {
                    service.removeJobMonitorListener(listener);
                }
            });

            // The listener is added before the backlog query, so changes that arrive while
            // getLastJobs runs are still delivered.
            service.addJobMonitorListener(listener);

            Collection<Job> jobs = service.getLastJobs(date, projectId, jobId);
            // A null or empty backlog leaves the request waiting for a callback or the timeout.
            if (jobs != null && !jobs.isEmpty()) {
                m.put("jobs", jobs);
                resumeSuccess(m, asyncResp);
            }

            asyncResp.setTimeoutHandler(ar -> {
                // A timeout reply carries timeout true plus date, and holds jobs only if an
                // earlier step already put them into m.
                m.put("timeout", true);
                resumeSuccess(m, ar);
            });
        } catch (Exception e) {
            // The stack trace is printed, then the exception is rethrown for the container to
            // handle.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Puts the current time under date in the shared map and resumes the request with 200, so the
     * map's jobs or timeout entries become the JSON body.
     */
    private void resumeSuccess(final HashMap<String, Object> m, final AsyncResponse ar) {
        m.put("date", System.currentTimeMillis());
        ar.resume(Response.status(Response.Status.OK).entity(m).build());
    }

    private class MyObserver {
        String projectId, jobId;
        long date;

        public MyObserver(String projectId, String jobId, long date) {
            this.projectId = projectId;
            this.jobId = jobId;
            this.date = date;
        }
    }
}
