// Elasticsearch stand-in (no registry serves one): keeps documents POSTed to /{index}/_doc in memory and
// answers /{index}/_count and _search for term and range filters, with sum and cardinality aggregations.
package es;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EsStandIn {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final Map<String, List<JsonNode>> indices = new ConcurrentHashMap<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new EsStandIn()::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 9200);
        System.out.println("Elasticsearch stand-in on http://localhost:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonNode body = JSON.readTree(exchange.getRequestBody());
        ObjectNode reply = JSON.createObjectNode();
        int status = 200;
        if ("_doc".equals(path[2])) {
            indices.computeIfAbsent(path[1], k -> new CopyOnWriteArrayList<>()).add(body);
            reply.put("result", "created");
            status = 201;
        } else {
            // A missing index gives no hits here, so counts and sums read 0, whereas Elasticsearch
            // answers 404 index_not_found.
            List<JsonNode> hits = indices.getOrDefault(path[1], List.of()).stream().filter(doc -> matches(doc, body)).toList();
            if ("_count".equals(path[2])) {
                reply.put("count", hits.size());
            }
            // Unlike Elasticsearch, _search replies here carry no hits, and every reply, _count
            // included, gets an aggregations object.
            ObjectNode aggregations = reply.putObject("aggregations");
            body.path("aggs").properties().forEach(agg -> aggregations.putObject(agg.getKey()).put("value", aggregate(hits, agg.getValue())));
        }
        byte[] out = JSON.writeValueAsBytes(reply);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static boolean matches(JsonNode doc, JsonNode body) {
        for (JsonNode clause : body.path("query").path("bool").path("filter")) {
            for (Map.Entry<String, JsonNode> term : clause.path("term").properties()) {
                if (!doc.has(term.getKey()) || !doc.get(term.getKey()).asText().equals(term.getValue().asText())) {
                    return false;
                }
            }
            for (Map.Entry<String, JsonNode> range : clause.path("range").properties()) {
                JsonNode bounds = range.getValue();
                double value = doc.path(range.getKey()).asDouble();
                if (!doc.has(range.getKey()) || bounds.has("gte") && value < bounds.get("gte").asDouble()
                        || bounds.has("lte") && value > bounds.get("lte").asDouble()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static double aggregate(List<JsonNode> hits, JsonNode agg) {
        if (agg.has("sum")) {
            String field = agg.get("sum").path("field").asText();
            return hits.stream().mapToDouble(doc -> doc.path(field).asDouble()).sum();
        }
        String field = agg.path("cardinality").path("field").asText();
        // Distinct values are counted exactly here, whereas the Elasticsearch cardinality
        // aggregation gives an approximate count.
        return hits.stream().filter(doc -> doc.has(field)).map(doc -> doc.get(field).asText()).distinct().count();
    }
}
