/*
 * Base of the server's handlers: handle passes straight to handle0, and writeJson sends a UTF-8
 * JSON reply with status 200, then closes the exchange.
 */
package kd.bos.eye.httpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class AbstractHttpHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        handle0(exchange);
    }

    protected abstract void handle0(HttpExchange exchange) throws IOException;

    protected void writeJson(String json, HttpExchange exchange) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        // The length is that of the encoded bytes, not the chars (é is one char but two bytes),
        // and headers must be sent before the body is written.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
