/*
 * Starts an embedded Jetty server that listens only on the loopback address. The server has one
 * Jersey servlet for each of the two modelers, and each servlet is mounted under the path named by
 * that modeler class's @ApplicationPath. start hands back the server once it is running. main
 * picks the port, prints the server's URI and blocks until the server stops.
 */
package com.lanvebex;

import java.net.InetSocketAddress;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import com.lanvebex.collaborative.rest.services.v1.ENOCollabModeler;
import com.lanvebex.enovia.accessRightServices.ENOAccessRightServicesModeler;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

/**
 * Serves the REST modelers, each at its @ApplicationPath, on 127.0.0.1 and the port given as
 * argument (8080 by default).
 */
public class ServicesLauncher {

	public static Server start(int port) throws Exception {
		final Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		final ServletContextHandler handler = new ServletContextHandler("/");
		for (final ModelerBase modeler : new ModelerBase[] { new ENOCollabModeler(), new ENOAccessRightServicesModeler() }) {
			// Each modeler class must carry @ApplicationPath; without it, getAnnotation returns
			// null and value() throws.
			final String path = modeler.getClass().getAnnotation(ApplicationPath.class).value();
			handler.addServlet(new ServletHolder(new ServletContainer(ResourceConfig.forApplication(modeler))), path + "/*");
		}
		server.setHandler(handler);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// A non-numeric argument makes parseInt throw before any server starts.
		final Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("REST services on " + server.getURI());
		server.join();
	}
}
