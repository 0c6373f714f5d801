/*
 * Sends one Elasticsearch query and returns the parsed reply. The body is a bool filter of exact
 * term clauses plus a time range inclusive at both ends. When aggregations are given, size 0 is
 * added so that only aggregation results come back, not hits. A non-200 status or an I/O failure
 * becomes an IllegalStateException.
 */
package kd.bos.eye.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.JSONUtils;

public class EsUtils {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /** POSTs to es.url + path a filter of one term per entry and a range on time, with aggs if any. */
    public static JsonNode query(String path, Map<String, String> terms, Date start, Date end, Map<String, Object> aggs) {
        List<Object> filter = new ArrayList<>();
        terms.forEach((field, value) -> filter.add(Map.of("term", Map.of(field, value))));
        filter.add(Map.of("range", Map.of("time", Map.of("gte", start.getTime(), "lte", end.getTime()))));
        // Copied into a HashMap because Map.of results are immutable, and size and aggs may be put
        // next.
        Map<String, Object> body = new HashMap<>(Map.of("query", Map.of("bool", Map.of("filter", filter))));
        if (aggs != null) {
            body.put("size", 0);
            body.put("aggs", aggs);
        }
        try {
            // Base URL comes from es.url, read on every call, else localhost:9200; path already
            // begins with the index, as in /armor/_count.
            HttpRequest request = HttpRequest.newBuilder(URI.create(System.getProperty("es.url", "http://localhost:9200") + path))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(JSONUtils.toString(body))).build();
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IllegalStateException(response.body());
            }
            return JSONUtils.cast(response.body(), JsonNode.class);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
