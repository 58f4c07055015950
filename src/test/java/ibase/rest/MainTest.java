/*
 * Starts the server on port 8089 with an in-memory job store and checks jobs/pull: refused without
 * a bearer token, then answered with the matching change.
 */
package ibase.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ibase.rest.stubs.Drmaa2ServiceStub;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;

import org.glassfish.grizzly.http.server.HttpServer;
import org.junit.Test;

public class MainTest {

    @Test
    public void pullRefusesNoUserAndAnswersWithTheNextChange() throws Exception {
        Drmaa2ServiceStub jobs = new Drmaa2ServiceStub();
        HttpServer server = Main.start("http://localhost:8089/", jobs);
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest.Builder pull = HttpRequest.newBuilder(URI.create("http://localhost:8089/jobs/pull?projectId=p1"));
        try {
            // With no Authorization header the filter sets no userId, and a 401 is expected.
            assertEquals(401, client.send(pull.build(), BodyHandlers.ofString()).statusCode());
            var response = client.sendAsync(pull.header("Authorization", "Bearer alice").build(), BodyHandlers.ofString());
            // Gives the asynchronous pull time to reach the server before the changes are made.
            Thread.sleep(1000);
            jobs.change("p2 j2 RUNNING");
            // The p2 change comes first, but only p1 matches the pull's projectId, so the body
            // must name j1.
            jobs.change("p1 j1 RUNNING");
            assertTrue(response.join().body().contains("\"jobId\":\"j1\""));
        } finally {
            // Shutting down in finally frees port 8089 even when an assertion fails.
            server.shutdownNow();
        }
    }
}
