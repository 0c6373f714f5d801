/*
 * Starts the eye HTTP server. The delete handler is mounted under both /api and /cosmiceye/api,
 * and the metrics query only under /api. start returns the running server so callers can read the
 * port it bound.
 */
package kd.bos.eye.httpserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import kd.bos.eye.api.dashboard.DeleteDashboardHandler;
import kd.bos.eye.api.dashboard.metrics.QueryMetricsHandler;

public class EyeHttpServer {

    public static HttpServer start(int port) throws IOException {
        // Port 0 binds any free port, as the tests use; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        DeleteDashboardHandler deleteHandler = new DeleteDashboardHandler();
        server.createContext("/api/dashboard/delete", deleteHandler);
        server.createContext("/cosmiceye/api/dashboard/delete", deleteHandler);
        server.createContext("/api/dashboard/metrics/query", new QueryMetricsHandler());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.getInteger("eye.port", 8888));
        System.out.println("eye listening on http://localhost:" + server.getAddress().getPort());
    }
}
