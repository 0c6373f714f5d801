/*
 * Dashboard endpoints implement handle1, which handle0 calls unchanged; isFromCosmiceye checks for
 * the /cosmiceye/ path prefix, under which EyeHttpServer also mounts the delete handler.
 */
package kd.bos.eye.api.dashboard;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import kd.bos.eye.httpserver.AbstractHttpHandler;

public abstract class AbstractDashboardHandler extends AbstractHttpHandler {

    @Override
    protected void handle0(HttpExchange exchange) throws IOException {
        handle1(exchange);
    }

    protected abstract void handle1(HttpExchange exchange) throws IOException;

    protected boolean isFromCosmiceye(HttpExchange exchange) {
        return exchange.getRequestURI().getPath().startsWith("/cosmiceye/");
    }
}
