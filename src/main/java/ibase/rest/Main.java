/*
 * Starts a Grizzly HTTP server that runs the Jersey job resource with an authentication service
 * and a job adapter injected, and turns bearer tokens into a userId request property; main then
 * feeds console lines into the in-memory job store as job changes.
 */
package ibase.rest;

import ibase.rest.api.authentication.v1.adapter.AuthenticationService;
import ibase.rest.api.drmaa2.v1.adapter.Drmaa2ServiceAdapter;
import ibase.rest.api.drmaa2.v1.impl.Drmaa2RealTimeApiService;
import ibase.rest.stubs.AuthenticationStub;
import ibase.rest.stubs.Drmaa2ServiceStub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import javax.ws.rs.container.ContainerRequestFilter;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

public class Main {

    public static HttpServer start(String uri, Drmaa2ServiceAdapter adapter) {
        AuthenticationService auth = new AuthenticationStub();
        // The binder makes the auth and adapter instances injectable by their interface types.
        ResourceConfig config = new ResourceConfig(Drmaa2RealTimeApiService.class).register(new AbstractBinder() {
            @Override
            protected void configure() {
                bind(auth).to(AuthenticationService.class);
                bind(adapter).to(Drmaa2ServiceAdapter.class);
            }
        }).register((ContainerRequestFilter) request -> {
            String header = request.getHeaderString("Authorization");
            if (header != null && header.startsWith("Bearer ")) {
                // 7 is the length of "Bearer ", so "Bearer alice" yields token "alice"; with no
                // header or another scheme, userId stays unset.
                request.setProperty("userId", auth.parserToken(header.substring(7), null));
            }
        });
        return GrizzlyHttpServerFactory.createHttpServer(URI.create(uri), config);
    }

    public static void main(String[] args) {
        Drmaa2ServiceStub jobs = new Drmaa2ServiceStub();
        start("http://localhost:8080/", jobs);
        // Blocks reading standard input until it ends; each line such as "p1 j1 RUNNING" updates
        // the store and notifies listeners.
        new BufferedReader(new InputStreamReader(System.in)).lines().forEach(jobs::change);
    }
}
