package com.lanvebex;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import matrix.db.StandinDb;

/** Serves the REST modelers on a free loopback port, on fresh stand-in data for each test. */
public abstract class RestTestBase {
	private static Server server;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the server take any free port. call() reads the real one back from
		// server.getURI(), so no test hard-codes a port.
		server = ServicesLauncher.start(0);
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
	}

	@BeforeEach
	void freshData() {
		// One server serves the whole class, so the data is reloaded before each test to keep one
		// test's transfers out of the next.
		StandinDb.reload();
	}

	/** Sends a request as user (password user + "123"; none when user is null) and returns the response. */
	protected static HttpResponse<String> call(String method, String path, String user, String securityContext,
			String body) throws Exception {
		// The trailing "/" of the server URI is dropped because every path starts with "/";
		// otherwise the URL would hold "//".
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.getURI().toString().replaceAll("/$", "") + path))
				.header("Content-Type", "application/json")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		if (user != null) {
			request.header("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((user + ":" + user + "123").getBytes(StandardCharsets.UTF_8)));
		}
		if (securityContext != null) {
			request.header("SecurityContext", securityContext);
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
}
