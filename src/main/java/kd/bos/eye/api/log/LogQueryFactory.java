/*
 * Each call returns a new Elasticsearch-backed LogQuery.
 */
package kd.bos.eye.api.log;

public class LogQueryFactory {

    public static LogQuery getLogQuery() {
        return new EsLogQuery();
    }
}
