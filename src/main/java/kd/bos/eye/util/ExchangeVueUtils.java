package kd.bos.eye.util;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import kd.bos.util.JSONUtils;

public class ExchangeVueUtils {

    /** Reads the POSTed JSON body as the given type; a blank body gives null. */
    public static <T> T parseJsonFromPost(HttpExchange exchange, Class<T> type) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return body.isBlank() ? null : JSONUtils.cast(body, type);
    }
}
