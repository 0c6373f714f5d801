package kd.bos.eye.httpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.EsStandIn;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import kd.bos.util.NetAddressUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EyeHttpServerTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so rows inserted
     * here are seen by the server's own connections.
     */
    static final String DB = "jdbc:h2:mem:eye;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
    static final String IP = NetAddressUtils.getLocalIpAddress();
    static final String DELETE = "/api/dashboard/delete";
    /**
     * es and eye hold base URLs set once in start; documents and rows persist across tests, since
     * nothing clears them.
     */
    static String es, eye;

    @BeforeAll
    static void start() throws Exception {
        // EsUtils and the database access read these properties on each call, so setting them
        // before the first request covers every test.
        System.setProperty("metadata.db.url", DB);
        System.setProperty("instance.id", "node1");
        es = "http://localhost:" + EsStandIn.start(0).getAddress().getPort();
        System.setProperty("es.url", es);
        eye = "http://localhost:" + EyeHttpServer.start(0).getAddress().getPort();
    }

    static String post(String url, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    static void assertChart(String metrics, String names, String values) throws Exception {
        // The extra closing brace ends the outer envelope, because data is the last field of the
        // expected reply.
        String chart = "{\"names\":[" + names + "],\"values\":[" + values + "]}}";
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":" + chart, post(eye + "/api/dashboard/metrics/query", "{\"metrics\":\"" + metrics + "\"}"));
    }

    static void addDocs(String index, String ip, long age, String... docs) throws Exception {
        for (String doc : docs) {
            // Builds, for example, {"ip":"...","time":<now - 1000>,"rt":20}; each doc fragment
            // begins with a comma so it can be spliced after time.
            post(es + "/" + index + "/_doc", "{\"ip\":\"" + ip + "\",\"time\":" + (System.currentTimeMillis() - age) + doc + "}");
        }
    }

    /**
     * Runs an update and returns its row count, or, for a select, returns the first column of the
     * first row.
     */
    static int sql(String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(DB)) {
            if (!sql.startsWith("select")) {
                return connection.createStatement().executeUpdate(sql);
            }
            ResultSet rs = connection.createStatement().executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void deleteDashboard() throws Exception {
        // Dashboard a has no relation row and b has one, so only b counts as in use; the cosmiceye
        // table holds its own a.
        sql("insert into t_monitor_dashboard values ('a'), ('b'); insert into t_monitor_cosmiceye_dashboard values ('a');"
                + "insert into t_monitor_dashboard_relation values ('r', 'b')");
        String unused = "{\"code\":0,\"msg\":\"success\",\"data\":{\"isUsed\":\"false\"}}";
        assertEquals(unused, post(eye + DELETE, "{\"id\":\"a\"}"));
        assertEquals(0, sql("select count(*) from t_monitor_dashboard where fid = 'a'"));
        assertEquals(1, sql("select count(*) from t_monitor_cosmiceye_dashboard"));

        assertTrue(post(eye + DELETE, "{\"id\":\"b\"}").contains("\"isUsed\":\"true\""));
        assertEquals(1, sql("select count(*) from t_monitor_dashboard where fid = 'b'"));

        sql("insert into t_monitor_dashboard_relation values ('r', 'a')");
        // Through /cosmiceye, id a is deleted from the cosmiceye table even though a relation row
        // now names it.
        assertEquals(unused, post(eye + "/cosmiceye" + DELETE, "{\"id\":\"a\"}"));
        assertEquals(0, sql("select count(*) from t_monitor_cosmiceye_dashboard"));
    }

    @Test
    void deleteDashboardWithoutId() throws Exception {
        String fail = "{\"code\":-1,\"msg\":\"Fail. The parameter of id is necessary\",\"data\":null}";
        assertEquals(fail, post(eye + DELETE, ""));
        assertEquals(fail, post(eye + DELETE, "{\"id\":\"\"}"));
    }

    @Test
    void unknownMetrics() throws Exception {
        for (String body : new String[] {"{\"metrics\":\"nosuch\"}", ""}) {
            String reply = post(eye + "/api/dashboard/metrics/query", body);
            assertTrue(reply.startsWith("{\"code\":0,\"msg\":\"query error:"), reply);
            assertTrue(reply.endsWith("\"data\":{\"names\":[],\"values\":[]}}"), reply);
        }
    }

    @Test
    void apiMetrics() throws Exception {
        for (int i = 0; i < 8; i++) {
            // 8 rounds of 20, 30 and 40 ms give 24 requests and a total rt of 8 × 90 = 720, so
            // avgRt = 720 / 24 = 30.
            addDocs("armor", IP, 1000, ",\"rt\":20", ",\"rt\":30", ",\"rt\":40");
        }
        addDocs("armor", "10.0.0.9", 1000, ",\"rt\":500");
        addDocs("armor", IP, 60_000, ",\"rt\":500");
        assertChart("api", "\"avgRt\",\"qps\",\"totalRequest\",\"totalRt\"", "30,2,24,720");
    }

    @Test
    void slowQueryMetrics() throws Exception {
        String slow = ",\"className\":\"kd.bos.slowlog.SlowLogger\",\"slowQueryType\":\"SlowLogger-";
        // Two WEB and one JDBC entry from SlowLogger count, as web 2 and sql 1. The RPC entry with
        // className x, the other host's entry and the minute-old entry do not, so rpc is 0.
        addDocs("log", IP, 1000, slow + "WEB\"", slow + "WEB\"", slow + "JDBC\"", ",\"className\":\"x\",\"slowQueryType\":\"SlowLogger-RPC\"");
        addDocs("log", "10.0.0.9", 1000, slow + "RPC\"");
        addDocs("log", IP, 60_000, slow + "RPC\"");
        assertChart("slowQuery", "\"count.rpc\",\"count.sql\",\"count.web\"", "0,1,2");
    }

    @Test
    void alarmMetricsAreCachedFor2Seconds() throws Exception {
        // For node1 with status ALARM there are one LOW and two SERIOUS rows; the CLEARED row and
        // the node2 row are not counted.
        sql("insert into t_monitor_alarm_record values ('ALARM', 'LOW', 'node1'), ('ALARM', 'SERIOUS', 'node1'),"
                + "('ALARM', 'SERIOUS', 'node1'), ('CLEARED', 'LOW', 'node1'), ('ALARM', 'LOW', 'node2')");
        String names = "\"count.disaster\",\"count.low\",\"count.serious\"";
        assertChart("alarm", names, "0,1,2");
        sql("insert into t_monitor_alarm_record values ('ALARM', 'DISASTER', 'node1')");
        // At 1.2 s the cached result still shows no disaster; at about 2.2 s it has refreshed and
        // shows 1.
        Thread.sleep(1200);
        assertChart("alarm", names, "0,1,2");
        Thread.sleep(1000);
        assertChart("alarm", names, "1,1,2");
    }

    @Test
    void onlineSessions() throws Exception {
        // s1 (twice) and s2 from this host a minute ago count as 2; s3 comes from another ip, and
        // s4, at 600000 ms old, falls outside the five-minute window.
        addDocs("armor", IP, 60_000, ",\"sessionId\":\"s1\"", ",\"sessionId\":\"s1\"", ",\"sessionId\":\"s2\"");
        addDocs("armor", "10.0.0.9", 60_000, ",\"sessionId\":\"s3\"");
        addDocs("armor", IP, 600_000, ",\"sessionId\":\"s4\"");
        assertChart("session", "\"online\"", "2");
    }
}
